/*
 * Fixed set of texture packs, each enum constant naming an asset and its size, plus load-time
 * state that texture code fills in: width, height, loaded state, last use time and an int of
 * private data. Enum constants are single shared instances, so that state is global per pack and
 * lasts for the whole run. Only WALLS is built with nearest rendering, and no pack supplies a
 * color matrix.
 */
package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;

public enum SpecificPack implements Pack
{
    POINTS("points", new V2d(4, 4)),
    DEFEATED("defeated", V2d.V256),
    BUILDINGS("buildings", V2d.V192),
    SIGNS("signs", V2d.V64),
    MAP_BORDER("map_border", new V2d(100, 100)),
    SAVE_SLOTS("saveslots", new V2d(128, 64)),
    WATERMILL("buildings/watermill", V2d.V256),
    CHESTS("chests", V2d.V64),
    OBJECTS("objects", V2d.V64),
    TORCH_FLAME("torch_flame", new V2d(48, 48)),
    WORLDMAP("worldmap", new V2d(1024, 1024)),
    WORLDMAP_GRID("worldmap_grid", new V2d(1024, 1024)),
    CACTUS_PLANT("cactus_plant", V2d.V96),
    TREE("tree", V2d.V128),
    JOYSTICK_FIRE("joystick_fire", V2d.V128),
    DISCONNECTED("disconnected", V2d.V128),
    CHESTS_BIG("chests_big", V2d.V96),
    CLAN_BUILDINGS("clan_buildings", V2d.V128),
    FRIENDS_CLANS("friends_clans", V2d.V64),
    RANKS("ranks", V2d.V128),
    SKILLS("skills", V2d.V64),
    SKILLS2("skills2", V2d.V64),
    RESOURCES("resources", V2d.V64),
    ITEMS2("items2", V2d.V64),
    ITEMS3("items3", V2d.V64),
    ITEMS4("items4", V2d.V64),
    BUILD_FIELD("build_field", V2d.V64),
    CONTEXT_BUTTONS("context_buttons", V2d.V64),
    MAIN_BUTTONS("main_buttons", V2d.V64),
    JOYSTICK("joystick", V2d.V64),
    BUILDING_ANIMATION("building_animation", V2d.V96),
    RANGE("range", new V2d(64, 32)),
    WALLS("tiles/54", V2d.V128, true),
    SKILLS_ICONS("skills_icons", V2d.V64),
    BACKGROUND("background.jpg", new V2d(512, 976)),
    TAB_BUTTONS("tab_buttons", new V2d(84, 54)),
    TAB_ICONS("tab_icons", V2d.V64),
    STATE_ICONS("state_icons", V2d.V64),
    CLOUD("cloud", V2d.V256);

    /**
     * Asset name, which may include a subfolder or a file extension, as in buildings/watermill or
     * background.jpg.
     */
    private String name;
    private V2d size;
    private int privateData = 0;
    /**
     * width and height stay 0 until setWidth and setHeight are called, while size is the fixed
     * value from the constant.
     */
    private int width;
    private int height;
    /**
     * Stays -1 until setLastUseTime is first called.
     */
    private long lastUseTime = -1;
    /**
     * Starts UNLOADED. setLoaded() with no argument moves it straight to LOADED, and the other
     * setLoaded accepts any state.
     */
    private TextureState loaded = TextureState.UNLOADED;
    private boolean nearestRendering = false;

    private SpecificPack(String name, V2d size)
    {
        this.name = name;
        this.size = size;
    }

    private SpecificPack(String name, V2d size, boolean nearestRendering)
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
        // Height and loaded state are left out of this text.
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

    public TextureState isLoaded()
    {
        return loaded;
    }

    public void setLoaded()
    {
        loaded = TextureState.LOADED;
    }

    public void setLoaded(TextureState loaded)
    {
        this.loaded = loaded;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public boolean isNearestRendering()
    {
        return nearestRendering;
    }

    @Override
    public float[] getColorMatrix()
    {
        // Null for every constant, so these packs carry no color matrix.
        return null;
    }

}
