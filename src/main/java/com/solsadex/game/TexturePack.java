/*
 * Texture pack descriptor plus a process-wide cache that hands out one instance per name and size,
 * or per name, color matrix contents and size. Callers get packs through getTexture, so repeated
 * requests share one object. That object's load state, width, height and last use time are set by
 * texture code after loading. The constructor bypasses the cache.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;

import java.util.Arrays;
import java.util.HashMap;

public class TexturePack implements Pack
{
    private String name;
    private V2d size;
    private int privateData = 0;
    private int width;
    private int height;
    /**
     * Stays -1 until setLastUseTime is first called.
     */
    private long lastUseTime = -1;
    private TextureState loaded = TextureState.UNLOADED;
    /**
     * Keyed by the name followed by size.toString(). Tinted packs are keyed by the name,
     * Arrays.toString of the matrix and the size, so plain and tinted lookups use separate
     * entries.
     */
    private static HashMap<String, TexturePack> textures = new HashMap<String, TexturePack>();
    private float[] colorMatrix = null;

    public TexturePack(String name, V2d size)
    {
        this.name = name;
        this.size = size;
    }
    
    public static TexturePack getTexture(String name, V2d size)
    {
        // Looks up the pack, or creates and stores it, so the same name and size return the same
        // instance on every later call.
        String id = name + size.toString();
        TexturePack texturePack = textures.get(id);
        if(texturePack == null)
        {
            texturePack = new TexturePack(name, size);
            textures.put(id, texturePack);
        }
        
        return texturePack;
    }

    public static TexturePack getTexture(String name, V2d size, float[] colorMatrix)
    {
        TexturePack texturePack;
        // A null matrix falls back to the plain cache and shares the untinted pack.
        if(colorMatrix != null)
        {
            // The key is built from the matrix contents and the size, so equal matrices share a
            // pack and each size gets its own.
            String id = Arrays.toString(colorMatrix) + size.toString();
            texturePack = textures.get(name + id);
            if(texturePack == null)
            {
                texturePack = new TexturePack(name, size);
                // The array is stored by reference, so changing its contents later alters this
                // pack's matrix but not the key it is cached under.
                texturePack.setColorMatrix(colorMatrix);
                textures.put(name + id, texturePack);
            }
        }
        else
        {
            texturePack = getTexture(name, size);
        }
        
        return texturePack;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public V2d getSize()
    {
        return size;
    }

    public void setPrivateData(int data)
    {
        privateData = data;
    }

    @Override
    public int getPrivateData()
    {
        return privateData;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setLastUseTime(long lastUseTime)
    {
        this.lastUseTime = lastUseTime;
    }

    public long getLastUseTime()
    {
        return lastUseTime;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("Pack(")
                .append(name)
                .append(", ")
                .append(size)
                .append(", ")
                .append(privateData)
                .append(", ")
                .append(width)
                .append(", ")
                .append(lastUseTime)
                .append(")")
                .toString();
    }

    @Override
    public TextureState isLoaded()
    {
        return loaded;
    }

    public synchronized void setLoaded()
    {
        loaded = TextureState.LOADED;
    }

    public void setLoaded(TextureState loaded)
    {
        this.loaded = loaded;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public void setHeight(int height)
    {
        this.height = height;
    }

    @Override
    public boolean isNearestRendering()
    {
        // Always false: packs from this class never request nearest rendering.
        return false;
    }

    @Override
    public float[] getColorMatrix()
    {
        return colorMatrix;
    }

    public void setColorMatrix(float[] colorMatrix)
    {
        this.colorMatrix = colorMatrix;
    }
}
