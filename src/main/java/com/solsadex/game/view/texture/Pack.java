package com.solsadex.game.view.texture;

import com.fenrivo.mmo.common.util.V2d;

/**
 * An image file of frames of one size: textures/<name>.png (or .jpg) cut into frames.
 */
public interface Pack extends Texture {

    String getName();

    /**
     * The size of one frame.
     */
    V2d getSize();

    /**
     * The colour matrix the image is recoloured with, or null.
     */
    float[] getColorMatrix();

    boolean isNearestRendering();

    void setWidth(int width);

    void setHeight(int height);
}
