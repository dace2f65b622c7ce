/*
 * Reads the first line of ip.conf under the assets path and splits it at colons; any failure,
 * including an empty file, is printed and null is returned.
 */
package com.belteza.mmo.network;

import com.fenrivo.mmo.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Read server IP address AND port from file
 */

public class ReadServerAddress {
	public static String[] read(){
		BufferedReader br = null;
		String[] data = null;
		try {
            String assetsPath = AssetsLoader.init();
            // The path is joined by plain concatenation, so assetsPath must end with a separator;
            // a null path gives the name nullip.conf.
            FileInputStream is = new FileInputStream(assetsPath + "ip.conf");

            DataInputStream in = new DataInputStream(is);
            br = new BufferedReader(new InputStreamReader(in));
            data = br.readLine().split(":");
            is.close();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
            IOUtil.closeQuietly(br);
		}
		return data;
	}
}
