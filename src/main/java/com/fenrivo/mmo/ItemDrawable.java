package com.fenrivo.mmo;

import com.fenrivo.mmo.client.view.texture.TextureInfo;

/**
 * An item's icon in a scene2d button: the frame of its pack, drawn as units are.
 */
public class ItemDrawable extends UnitDrawable {

    public ItemDrawable(TextureInfo textureInfo) {
        super(textureInfo);
    }
}
