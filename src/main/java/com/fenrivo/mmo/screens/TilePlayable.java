/*
 * Wraps one atlas region as a drawable at a fixed position, giving the renderer a depth-sort key,
 * a fixed transformation code and an optional color matrix.
 */
package com.fenrivo.mmo.screens;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.common.tiles.SortPlayable;
import com.fenrivo.mmo.common.util.V2d;

public class TilePlayable extends Playable implements SortPlayable
{
    private FastTextureAtlas.FastAtlasRegion atlasRegion;

    private final Integer yPos;

    public TilePlayable(GameContext context, FastTextureAtlas.FastAtlasRegion atlasRegion, V2d position, Integer yPos, int transformation)
    {
        super(context);
        // spriteModel is inherited; building it here gives getYPos the position it adds to.
        this.spriteModel = new SpriteModel(position);
        this.atlasRegion = atlasRegion;
        this.yPos = yPos;
        this.transformation = transformation;
    }

    public FastTextureAtlas.FastAtlasRegion getAtlasRegion()
    {
        return atlasRegion;
    }

    // Sort position: the explicit y offset if given, otherwise half the region height
    @Override
    public float getYPos()
    {
        // Integer division truncates first: with y 100 and region height 33, the key is 100 + 16 =
        // 116.
        return spriteModel.getPosition().getY() + (yPos == null ? (atlasRegion.getRegionHeight()/2):yPos);
    }

    /**
     * Null until setColorMatrix is called; the caller's array is kept by reference.
     */
    private float[] colorMatrix;
    private final int transformation;

    public float[] getColorMatrix()
    {
        return colorMatrix;
    }

    public void setColorMatrix(float[] colorMatrix)
    {
        this.colorMatrix = colorMatrix;
    }

    public int getTransformation() {
        return transformation;
    }
}
