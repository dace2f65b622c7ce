package com.solsadex.game.model;

import com.fenrivo.mmo.common.tiles.Tile;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Texture;

import java.util.ArrayList;

/**
 * A square piece of the map background, drawn by the engine into one texture from its ground type
 * and its tiles; the parts of tiles that stand in front of units go to a second, foreground
 * texture.
 */
public class BigTile implements Texture {
    private final int size;
    private ArrayList<Tile> tiles = new ArrayList<Tile>();
    private final V2d position = new V2d();
    private V2d mapPos;
    private byte groundType;
    private byte terrainType;
    private boolean visible;
    private int foregroundTextureId;
    private int privateData;
    private TextureState loaded = TextureState.UNLOADED;

    public BigTile(int size) {
        this.size = size;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    public void setTiles(ArrayList<Tile> tiles) {
        this.tiles = tiles;
    }

    /**
     * The live position on the screen, in pixels; the map moves it as it scrolls.
     */
    public V2d getPosition() {
        return position;
    }

    /**
     * Which big tile of the map this is.
     */
    public void setMapPos(V2d mapPos) {
        this.mapPos = mapPos;
    }

    public byte getGroundType() {
        return groundType;
    }

    public void setGroundType(byte groundType) {
        this.groundType = groundType;
    }

    public byte getTerrainType() {
        return terrainType;
    }

    public void setTerrainType(byte terrainType) {
        this.terrainType = terrainType;
    }

    /**
     * With fog on, only big tiles the player has seen are drawn.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasForeground() {
        return foregroundTextureId != 0;
    }

    public int getForegroundTextureId() {
        return foregroundTextureId;
    }

    public void setForegroundTextureId(int foregroundTextureId) {
        this.foregroundTextureId = foregroundTextureId;
    }

    public void removeForeground() {
        foregroundTextureId = 0;
    }

    @Override
    public int getPrivateData() {
        return privateData;
    }

    @Override
    public void setPrivateData(int data) {
        privateData = data;
    }

    @Override
    public TextureState isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(TextureState state) {
        loaded = state;
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return size;
    }
}
