/*
 * Composites tile layers: each image in folder 0 is drawn at the origin on top of the same-named
 * image in folder 1, and the result is written under that name to folder 3.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

class TilesMerge {
    public TilesMerge() {
        FileHandle[] fh = Gdx.files.absolute("/home/user/tmp/tiles_layers_ft/0").list();
        for (FileHandle h : fh) {
            Pixmap pixmap = new Pixmap(h);
            Pixmap pixmap1 = new Pixmap(Gdx.files.absolute("/home/user/tmp/tiles_layers_ft/1/" + h.name()));

            pixmap1.drawPixmap(pixmap, 0, 0);

            PixmapIO.writePNG(Gdx.files.absolute("/home/user/tmp/tiles_layers_ft/3/" + h.name()), pixmap1);
            pixmap.dispose();
            pixmap1.dispose();
        }
    }
}
