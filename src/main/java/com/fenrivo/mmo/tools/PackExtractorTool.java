/*
 * Cuts every texture sheet listed by CommonPack and then OmegaPack into separate frame PNGs. For
 * each pack it derives the file name and extension, loads the sheet from a fixed assets folder,
 * then walks frame indices left to right and top to bottom. Each frame-sized block is copied into
 * its own Pixmap and written under tmp/omega_gui in external storage.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PackExtractorTool {
    public PackExtractorTool() {
        try {
            List<Pack> pp = new ArrayList<Pack>();
            pp.addAll(new ArrayList<Pack>(Arrays.asList(CommonPack.values())));
            pp.addAll(new ArrayList<Pack>(Arrays.asList(OmegaPack.values())));

            for (Pack pack : pp) {
                String txt = pack.getName();
                final String ext;
                // Names carrying ".jpg" lose it from the base name and keep it as the extension,
                // and every other name is read as .png.
                if (txt.contains(".jpg")) {
                    txt = txt.replaceAll(".jpg", "");
                    ext = ".jpg";
                } else {
                    ext = ".png";
                }

                L.d("aa=" + txt);
                File file = new File("/home/user/git/mmo/Omega/assets/textures/" + txt + ext);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);

                    V2d packSize = pack.getSize();
                    Pixmap pixmap = new Pixmap(new GdxFileHandle(fis));

                    L.d("wtf=" + file.getAbsolutePath() + " width=" + pixmap.getWidth() + " size=" + packSize.getX());
                    // A sheet narrower than one frame has no full column, so it is freed and
                    // skipped.
                    if (pixmap.getWidth() < packSize.getX()) {
                        L.d("fucked!");
                        pixmap.dispose();
                        IOUtil.closeQuietly(fis);
                        continue;
                    }

                    // This is the largest multiple of the frame width that fits the sheet: a
                    // 1000-pixel sheet of 64-pixel frames gives 15 columns and 960.
                    int pixmapSize = packSize.getX() * (pixmap.getWidth() / packSize.getX());
                    for (int i = 0; i < 100; ++i) {
                        // At that size, frame 20 sits at x = 1280 % 960 = 320 in row 1280 / 960 =
                        // 1. At most 100 frames are tried, and rows below the sheet are skipped by
                        // the height check.
                        int xx = ((packSize.getX() * i) % pixmapSize);
                        int yy = ((packSize.getX() * i) / pixmapSize);
                        if (yy * packSize.getY() < pixmap.getHeight()) {
                            String outputTxt = "tmp/omega_gui/" + txt + "_" + i + ".png";
                            Pixmap tmpPixmap = new Pixmap(packSize.getX(), packSize.getY(), Pixmap.Format.RGBA8888);
                            tmpPixmap.drawPixmap(pixmap, 0, 0, xx, packSize.getY() * yy, packSize.getX(), packSize.getY());
                            PixmapIO.writePNG(Gdx.files.external(outputTxt), tmpPixmap);
                            tmpPixmap.dispose();
                            IOUtil.closeQuietly(fis);
                        }
                    }
                    pixmap.dispose();
                } else {
                    L.d("!!! NO FILE=" + txt);
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
