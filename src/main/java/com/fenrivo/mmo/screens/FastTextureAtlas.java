/*
 * Loads a texture together with a binary region file and indexes its regions by name. The
 * constructor picks each file from local storage first, then from internal assets, creates the
 * texture, then reads records until the stream runs out. Each record gives a name and a list of
 * FastAtlasRegion entries that share the one texture. Lookups read the map directly, and dispose
 * empties it and frees the texture, which leaves every region already handed out pointing at a
 * disposed texture.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.fenrivo.mmo.common.GS;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * Faster version of {@link com.badlogic.gdx.graphics.g2d.TextureAtlas}.
 */
public class FastTextureAtlas {

    /**
     * Maps a region name to its regions in the order they appear in the file; a name read a second
     * time replaces the earlier list.
     */
    private final HashMap<String, Array<FastAtlasRegion>> allRegions = new HashMap<String, Array<FastAtlasRegion>>();

    private final Texture texture;
    private final String fileName;

    public FastTextureAtlas(String path, boolean isLinear) {

        // texture file: .png for the MMORTS objects atlas, .zktx otherwise (local file first, then internal)
        FileHandle textureFile;
        // Only this atlas path in MMORTS mode uses a .png; every other path uses the .zktx
        // texture.
        if (GS.isMMORTS() && path.equals("atlases/objects.atlas")) {
            textureFile = Gdx.files.local(path.replaceAll(".atlas", ".png"));
            if (!textureFile.exists())
                textureFile = Gdx.files.internal(path.replaceAll(".atlas", ".png"));
        } else {
            textureFile = Gdx.files.local(path.replaceAll(".atlas", ".zktx"));
            if (!textureFile.exists()) textureFile = Gdx.files.internal(path.replaceAll(".atlas", ".zktx"));
        }

        // region data file
        FileHandle binFile = Gdx.files.local(path.replaceAll(".atlas", ".bin"));
        if (!binFile.exists()) binFile = Gdx.files.internal(path.replaceAll(".atlas", ".bin"));

        fileName = path;

        // create texture
        texture = new Texture(textureFile, Pixmap.Format.RGBA8888, false);
        texture.setFilter(isLinear ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest,
                isLinear ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

        // load texture regions
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(binFile.read(), 128 * 1024));
            // Reading stops when the buffered stream reports no more bytes. An exception is
            // printed and swallowed, keeping the regions read before it, and the stream is closed
            // in either case.
            while (in.available() > 0) {
                String key = in.readUTF();
                // Each record is a UTF name, a short count, then count groups of eight signed
                // shorts, so every size, coordinate and offset lies in -32768..32767.
                short length = in.readShort();
                Array<FastAtlasRegion> regions = new Array<FastAtlasRegion>(length);
                for (int i = 0; i < length; ++i) {
                    int originalWidth = in.readShort();
                    int originalHeight = in.readShort();
                    int x = in.readShort();
                    int y = in.readShort();
                    int packedWidth = in.readShort();
                    int packedHeight = in.readShort();
                    // Offsets are stored as whole numbers and widened to float.
                    float offsetX = in.readShort();
                    float offsetY = in.readShort();
                    regions.add(new FastAtlasRegion(texture, x, y,
                            originalWidth, originalHeight,
                            packedWidth, packedHeight,
                            offsetX, offsetY));
                }
                allRegions.put(key, regions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void dispose() {
        allRegions.clear();
        texture.dispose();
    }

    public Array<FastAtlasRegion> findRegions(String name) {
        return allRegions.get(name);
    }

    /**
     * Returns index 0 of the list for the name; the name must be a key in the map.
     */
    public FastAtlasRegion findRegion(String name) {
        return allRegions.get(name).get(0);
    }

    public Set<String> getRegions() {
        return allRegions.keySet();
    }

    public FastAtlasRegion findRegion(String name, int regionIndex) {
        Array<FastAtlasRegion> regions = findRegions(name);
        // An unknown name gives null, while an index past the end of a known list is left to
        // Array.get.
        return regions != null ? regions.get(regionIndex) : null;
    }

    /**
     * Atlas region with original and packed sizes and offset.
     */
    public static class FastAtlasRegion extends TextureRegion {

        // sizes
        public final int originalWidth;
        public final int originalHeight;
        public final int packedWidth;
        public final int packedHeight;

        // offset
        public final float offsetX;
        public final float offsetY;

        /**
         * Normal constructor (for reading .bin file).
         */
        FastAtlasRegion(Texture texture, int x, int y,
                        int originalWidth, int originalHeight,
                        int packedWidth, int packedHeight,
                        float offsetX, float offsetY) {
            // The region covers only the packed pixels; the original size and offsets are kept
            // separately for drawing it in place.
            super(texture, x, y, packedWidth, packedHeight);

            this.originalWidth = originalWidth;
            this.originalHeight = originalHeight;
            this.packedWidth = packedWidth;
            this.packedHeight = packedHeight;

            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /**
         * Copy constructor.
         */
        public FastAtlasRegion(FastAtlasRegion other) {
            // Takes the texture and coordinates through setRegion, then copies the size and offset
            // fields one by one.
            setRegion(other);

            offsetX = other.offsetX;
            offsetY = other.offsetY;
            packedWidth = other.packedWidth;
            packedHeight = other.packedHeight;
            originalWidth = other.originalWidth;
            originalHeight = other.originalHeight;
        }
    }
}
