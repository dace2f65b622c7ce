/*
 * Reads the assets_path property from assets.properties in the working directory and returns it;
 * on any I/O failure the stack trace is printed and null is returned.
 */
package com.belteza.mmo.network;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsLoader {
    public static String init() {
    InputStream input = null;
    String assetsPath = null;

    try {

      Properties prop = new Properties();

      // open the properties file
      input = new FileInputStream("assets.properties");

      // load a properties file
      prop.load(input);

      // get the property value
      assetsPath = prop.getProperty("assets_path");

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Null when the file is missing or unreadable, or when the key is absent.
    return assetsPath;
  }

}
