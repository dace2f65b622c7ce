package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.common.util.V2d;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A texture pack found by name in an atlas: GameScreen keeps the atlas regions as its private data
 * and sets the size and frame count from them. getTexture shares one pack per name, colour matrix
 * and unit spec (whose atlas holds it) until release.
 */
public class TexturePack implements Pack {
    private static final HashMap<String, TexturePack> textures = new HashMap<>();

    private final String name;
    private final V2d size;
    private final float[] colorMatrix;
    private int length;
    private Object privateData;

    public TexturePack(String name, V2d size, float[] colorMatrix) {
        this.name = name;
        this.size = size;
        this.colorMatrix = colorMatrix;
    }

    public static TexturePack getTexture(String name) {
        return getTexture(name, null, null);
    }

    public static TexturePack getTexture(String name, float[] colorMatrix) {
        return getTexture(name, colorMatrix, null);
    }

    public static synchronized TexturePack getTexture(String name, float[] colorMatrix, String spec) {
        String id = name + "|" + spec + "|" + Arrays.toString(colorMatrix);
        TexturePack texturePack = textures.get(id);
        if (texturePack == null) {
            texturePack = new TexturePack(name, new V2d(), colorMatrix);
            textures.put(id, texturePack);
        }
        return texturePack;
    }

    /**
     * Forgets every shared pack, with the atlas regions it held.
     */
    public static synchronized void release() {
        textures.clear();
    }

    /**
     * The size object is kept and updated, so sizes read from it follow the loaded texture.
     */
    @Override
    public void setSize(int width, int height, int length) {
        size.setXY(width, height);
        this.length = length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public V2d getSize() {
        return size;
    }

    @Override
    public float[] getColorMatrix() {
        return colorMatrix;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setPrivateData(Object data) {
        privateData = data;
    }

    @Override
    public Object getPrivateData() {
        return privateData;
    }

    @Override
    public String toString() {
        return "Pack(" + name + ", " + size + ", " + length + ")";
    }
}
