/*
 * Recolours every image whose name starts with "left_" in one fixed folder by passing each pixel
 * through a 4x5 colour matrix. The constructor parses the matrix, lists the folder, decodes each
 * match into a Pixmap, hands it to applyColorMatrix and writes a PNG beside the source. Any
 * exception ends the whole run, because the catch wraps the loop.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;

import java.io.File;
import java.io.FileInputStream;

class ColorizeTextures {
    Color color = new Color();

    public ColorizeTextures() {
        try {
            // 4x5 colour matrix, rows produce the output channels in pixel order
            float[] mat = new float[5 * 4];

            // Rows one to three share the weights 0.213, 0.708 and 0.071 over the top three bytes,
            // and row four passes the lowest byte through, so the top three output bytes come out
            // equal.
            String str = "0.213,0.708,0.071,0,0,0.213,0.708,0.071,0,0,0.213,0.708,0.071,0,0,0,0,0,1,0";

            String[] sa = str.split(",");
            for (int i = 0; i < sa.length; ++i) {
                mat[i] = Float.parseFloat(sa[i]);
            }

            String folderName = "carapace";
            File folderFile = new File("/home/user/tmp/omega_units/" + folderName);
            if (folderFile.exists()) {
                for (File file : folderFile.listFiles()) {
                    // Names containing "clr" are outputs of earlier runs, so reruns skip them.
                    if (file.getName().startsWith("left_") && !file.getName().contains("clr") && !file.getName().contains("clr2")) {
                        System.out.println("colorizing: " + file.getAbsolutePath());
                        // For example, left_arm.png becomes left_clr2_arm.png.
                        File colorizedFile = new File(file.getAbsolutePath().replaceFirst("left_", "left_clr2_"));
                        FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                        try {
                            Pixmap pixmap = new Pixmap(new GdxFileHandle(fis));
                            // The nested finally blocks free the Pixmap even if writing fails and
                            // close the stream even if decoding fails.
                            try {
                                applyColorMatrix(pixmap, mat);
                                PixmapIO.writePNG(new FileHandle(colorizedFile), pixmap);
                            } finally {
                                pixmap.dispose();
                            }
                        } finally {
                            IOUtil.closeQuietly(fis);
                        }
                    }
                }
            } else {
                L.d("!!! NO FILE=" + folderName);
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Each output byte is the four input bytes, highest first, weighted by one matrix row, plus
     * that row's fifth entry times 255, then truncated and clamped to 0..255.
     */
    private void applyColorMatrix(Pixmap pixmap, float[] mat) {
        int c;
        float r, g, b, a;
        for (int x = 0; x < pixmap.getWidth(); ++x) {
            for (int y = 0; y < pixmap.getHeight(); ++y) {
                c = pixmap.getPixel(x, y);
                a = (c & 0xff000000) >>> 24;
                r = (c & 0x00ff0000) >>> 16;
                g = (c & 0x0000ff00) >>> 8;
                b = (c & 0x000000ff);
                // With the given matrix, bytes 200, 100, 50, 255 give 42.6 + 70.8 + 3.55 = 116.95,
                // cast to 116, so the output bytes are 116, 116, 116, 255.
                int R = (int) (a * mat[0] + r * mat[1] + g * mat[2] + b * mat[3] + (255) * mat[4]);
                int G = (int) (a * mat[5] + r * mat[6] + g * mat[7] + b * mat[8] + (255) * mat[9]);
                int B = (int) (a * mat[10] + r * mat[11] + g * mat[12] + b * mat[13] + (255) * mat[14]);
                int A = (int) (a * mat[15] + r * mat[16] + g * mat[17] + b * mat[18] + (255) * mat[19]);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }
                if (A < 0) {
                    A = 0;
                } else if (A > 255) {
                    A = 255;
                }
                pixmap.drawPixel(x, y, (R << 24) | (G << 16) | (B << 8) | A);
            }
        }
    }
}
