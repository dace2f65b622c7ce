package com.fenrivo.mmo;

import com.badlogic.gdx.utils.Array;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.screens.FastTextureAtlas;

/**
 * One atlas frame (an NPC's or an item's) in a scene2d button, tinted by the colour matrix that the
 * editors change while the player tries colours.
 */
public class NpcDrawable extends UnitDrawable {
    private final float[] colorMatrix;

    public NpcDrawable(FastTextureAtlas.FastAtlasRegion region) {
        this(region, new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
    }

    private NpcDrawable(FastTextureAtlas.FastAtlasRegion region, float[] colorMatrix) {
        super(frame(region, colorMatrix));
        this.colorMatrix = colorMatrix;
    }

    private static TextureInfo frame(FastTextureAtlas.FastAtlasRegion region, float[] colorMatrix) {
        TexturePack pack = new TexturePack("npc", new V2d(region.originalWidth, region.originalHeight), colorMatrix);
        pack.setPrivateData(Array.with(region));
        return new TextureInfo(pack);
    }

    /**
     * Takes the 4x5 matrix (its first 20 values) that the frame is drawn with from now on.
     */
    public void setColorMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, colorMatrix, 0, colorMatrix.length);
    }
}
