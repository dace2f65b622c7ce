/*
 * Enum of fixed texture packs, each with a resource name and a V2d size handed to the Pack
 * interface. Every constant also carries mutable runtime state: private data, width, height, last
 * use time and a TextureState. That state is changed only through the setters. Enum constants are
 * single instances, so this state is shared by every piece of code that refers to the same
 * constant.
 */
package com.solsadex.game.alpha;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;

public enum AlphaPack implements Pack
{
    /**
     * Every constant uses the two-argument constructor, so nearestRendering stays false for all of
     * them.
     */
    MAP_BORDER ("map_border", V2d.V128),
    SLOTS ("slots", V2d.V128),
    FILL ("fill", new V2d (128, 64)),
    TOP ("top", new V2d (256, 32)),
    BACKPACK_GRID ("backpack_grid", new V2d (322, 259)),
    BACKGROUND ("background", new V2d (512)),
    FRAME ("frame", new V2d (159, 108)),
    TAB_BUTTONS ("tab_buttons", new V2d (42, 29)),
    TAB_ICONS ("tab_icons", V2d.V16),
    BLACK ("black", V2d.V32),
    CHARACTER_H ("character_h", new V2d(503, 247)),
    BIG_FRAME_H ("big_frame_h", new V2d (503, 247)),
    CHARACTER_V ("character_v", new V2d (317, 416)),
    BIG_FRAME_V ("big_frame_v", new V2d(317, 416)),
    BUTTONS ("buttons", V2d.V32),
    ITEMS_BACKGROUND ("items_background", V2d.V64),
    RANKS ("ranks", V2d.V32),
    CRAFT_CATEGORIES ("craft_categories", V2d.V16),
    PERK_CATEGORIES ("perk_categories", new V2d (32, 16)),
    SKILLS_STRENGTH ("skills_strength", new V2d (292, 340)),
    SKILLS_STRENGTH_H ("skills_strength_h", new V2d (340, 292)),
    SKILLS_AGILITY ("skills_agility", new V2d (292, 340)),
    SKILLS_AGILITY_H ("skills_agility_h", new V2d (340, 292)),
    SKILLS_ENDURANCE ("skills_endurance", new V2d (292, 340)),
    SKILLS_ENDURANCE_H ("skills_endurance_h", new V2d (340, 292)),
    SKILLS_PERCEPTION ("skills_perception", new V2d (292, 340)),
    SKILLS_PERCEPTION_H ("skills_perception_h", new V2d (340, 292)),
    SKILLS_INTELLIGENCE ("skills_intelligence", new V2d (292, 340)),
    SKILLS_INTELLIGENCE_H ("skills_intelligence_h", new V2d (340, 292)),
    COOLDOWN ("cooldown", V2d.V32),
    WORLDMAP ("worldmap", new V2d (896, 896)),
    WORLDMAP_GRID ("worldmap_grid", new V2d (896, 896)),
    SMALL_BUTTONS ("small_buttons", V2d.V32),
    PAGE_LABEL_FRAME ("page_label_frame", new V2d (64, 32));
    ;
    private String name;
    private V2d size;
    /**
     * privateData, width and height stay 0 until their setters are called.
     */
    private int privateData = 0;
    private int width, height;
    /**
     * Stays at -1 until setLastUseTime records a value.
     */
    private long lastUseTime = -1;
    /**
     * Starts UNLOADED and changes only through one of the two setLoaded overloads.
     */
    private TextureState loaded = TextureState.UNLOADED;
    private Object bitmap;
    
    //Used for NEAREST RENDERING
    private boolean nearestRendering = false;
    
    AlphaPack(String name, V2d size)
    {
        this.name = name;
        this.size = size;
    }
    
    /**
     * Lets a constant turn on nearestRendering, but none of the constants above pass the third
     * argument.
     */
    AlphaPack(String name, V2d size, boolean nearestRendering)
    {
        this.name = name;
        this.size = size;
        this.nearestRendering = nearestRendering;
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
    
    @Override
    public void setPrivateData(int privateData)
    {
        this.privateData = privateData;
    }
    
    @Override
    public int getPrivateData()
    {
        return privateData;
    }
    
    @Override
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
        // height, the loaded state and nearestRendering are left out of this text.
        return "Pack(" + name + ", " + size + ", " + privateData + ", " + width + ", " + lastUseTime + ")";
    }
    
    @Override
    public TextureState isLoaded()
    {
        return loaded;
    }
    
    /**
     * Shorthand for setLoaded(TextureState.LOADED).
     */
    public void setLoaded()
    {
        loaded = TextureState.LOADED;
    }
    
    @Override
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
        return nearestRendering;
    }

    @Override
    public float[] getColorMatrix()
    {
        // Returns null for every constant, because no constant carries a color matrix.
        return null;
    }
}
