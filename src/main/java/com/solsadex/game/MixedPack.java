/*
 * Holds a list of sprite models under a fixed size and carries the bookkeeping the Pack interface
 * asks for: load state, an opaque integer, last use time, a color matrix and adjustable width and
 * height. getName returns the same constant for every instance.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;

import java.util.ArrayList;

public class MixedPack implements Pack {
    private String name;
    /**
     * An opaque integer stored for callers; it defaults to 0.
     */
    private int privateData = 0;
    /**
     * -1 means no use time has been recorded yet.
     */
    private long lastUseTime = -1;
    private TextureState loaded = TextureState.UNLOADED;
    private float[] colorMatrix = null;
    private V2d size;
    private int width;
    private int height;
    private ArrayList<SpriteModel> sprites;

    public MixedPack(ArrayList<SpriteModel> sprites, V2d size) {
        this.size = size;
        // Width and height are copied from size here; later setWidth or setHeight calls change
        // them, but getSize keeps returning the original size.
        this.width = size.getX();
        this.height = size.getY();
        this.sprites = sprites;
    }

    public ArrayList<SpriteModel> getSprites() {
        return sprites;
    }

    @Override
    public String getName() {
        return "mixed_pack";
    }

    @Override
    public V2d getSize() {
        return size;
    }

    @Override
    public void setPrivateData(int privateData) {
        this.privateData = privateData;
    }

    @Override
    public int getPrivateData() {
        return privateData;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    @Override
    public String toString() {
        return "Pack(" + name + ", " + size + ", " + privateData + ", " + width + ", " + lastUseTime + ")";
    }

    @Override
    public TextureState isLoaded() {
        return loaded;
    }

    /**
     * This no-argument overload is shorthand for setLoaded(TextureState.LOADED).
     */
    public void setLoaded() {
        this.loaded = TextureState.LOADED;
    }

    @Override
    public void setLoaded(TextureState loaded) {
        this.loaded = loaded;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean isNearestRendering() {
        // Returns false for every instance.
        return false;
    }

    @Override
    public float[] getColorMatrix() {
        // Returns the stored array itself, which is null until setColorMatrix is called.
        return colorMatrix;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
