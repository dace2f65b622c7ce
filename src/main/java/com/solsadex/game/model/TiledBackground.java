/*
 * Holds a map as a grid of square big tiles and works out which of them lie under the screen for
 * the current scroll offset. The constructor or readTiledBackground builds the grid.
 * setScreenSize, addOffset, setCenter, showTile and update then each clamp the shared offset and
 * rebuild visibleBigTiles, giving each big tile in view its screen position. With fog on, big
 * tiles stay out of that list until showTile marks them. updateSurroundingTiles copies tiles that
 * overflow into the right and lower neighbours so that each big tile can draw them itself.
 */
package com.solsadex.game.model;

import com.fenrivo.mmo.common.tiles.Tile;
import com.solsadex.game.TerrainDefinitions;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class TiledBackground {
    protected String mapName = "";
    protected V2d mapTilesSize; // in big tiles
    protected int bigTileSize;
    protected V2d offset = new V2d(0, 0);
    protected V2d mapPixelSize;
    /**
     * Negative until setScreenSize is called. With 32 px big tiles and offset 0, setOffset gets a
     * width of ceil(-100 / 32) = -3 big tiles, so it lists none.
     */
    protected V2d screenSize = new V2d(-100, -100);
    protected BigTile[][] bigTiles; // [x][y]
    /**
     * Rebuilt by setOffset. It holds the big tiles the screen overlaps, minus those still hidden
     * when fog is on.
     */
    protected ArrayList<BigTile> visibleBigTiles = new ArrayList<BigTile>();
    /**
     * When set, update re-centres the view on this playable's sprite position on each call.
     */
    private Playable movablePlayable;
    private boolean drawForeground = false;
    private boolean fog;

    public TiledBackground(V2d mapTilesSize, int bigTileSize) {
        this.mapTilesSize = mapTilesSize;
        this.bigTileSize = bigTileSize;
        // Fixed at grid size times big tile size, so 10 x 8 big tiles of 32 px give 320 x 256.
        mapPixelSize = new ConstantV2d(mapTilesSize.getX() * bigTileSize, mapTilesSize.getY() * bigTileSize);

        int[] dimensions = {mapTilesSize.getX(), mapTilesSize.getY()};
        // Passing both dimensions to Array.newInstance creates a rectangular [width][height]
        // array.
        bigTiles = (BigTile[][]) Array.newInstance(BigTile.class, dimensions);
        for (int x = 0; x < mapTilesSize.getX(); x++) {
            for (int y = 0; y < mapTilesSize.getY(); y++) {
                bigTiles[x][y] = new BigTile(bigTileSize);
                // Each big tile keeps its own grid coordinates.
                bigTiles[x][y].setMapPos(new V2d(x, y));
            }
        }
    }

    /**
     * Leaves mapTilesSize, bigTileSize, mapPixelSize and bigTiles unset, so a caller must set them
     * before anything reaches setOffset.
     */
    protected TiledBackground() {
    }

    public void setFog(boolean fog) {
        this.fog = fog;
    }

    public void showTile(V2d visible) {
        L.d(this, "visible=" + visible.toString());
        // Marks the big tile as seen, then reruns setOffset on the current offset so that under
        // fog it joins visibleBigTiles at once.
        bigTiles[visible.getX()][visible.getY()].setVisible(true);
        setOffset(offset);
    }

    public ArrayList<BigTile> getVisibleBigTiles() {
        return visibleBigTiles;
    }

    /**
     * Treats position as a centre and size as the full extent; the box counts as visible if it
     * touches [0, screen] on both axes, edges included. For example, on an 800 px screen, x 820
     * with width 50 has its left edge at 795, which is at most 800, so it is visible.
     */
    public boolean isVisible(V2d position, V2d size) {
        return (screenSize != null)
                && position.getX() - size.getX() / 2 <= screenSize.getX()
                && position.getY() - size.getY() / 2 <= screenSize.getY()
                && position.getX() + size.getX() / 2 >= 0
                && position.getY() + size.getY() / 2 >= 0;
    }

    public void addOffset(V2d deltaOffset) {
        // offset is changed in place, and getOffset returns this same object, so anyone holding it
        // sees the new value.
        offset.add(deltaOffset);
        setOffset(offset);
    }

    /**
     * Clamps the offset field so the screen stays inside the map, then lists the big tiles the
     * screen overlaps and sets each one's screen position.
     */
    private void setOffset(V2d offset2) {
        // The scroll range is zero or negative when the map is no larger than the screen, and then
        // the offset is pinned to 0. For example, a 320 px map on an 800 px screen gives -480, so
        // x stays 0.
        int xScreenDelta = mapPixelSize.getX() - screenSize.getX();
        int yScreenDelta = mapPixelSize.getY() - screenSize.getY();

        if (offset.getX() > xScreenDelta) {
            offset.setX((xScreenDelta <= 0) ? 0 : xScreenDelta);
        } else if (offset.getX() < 0) {
            offset.setX(0);
        }
        // fix vertical
        if (offset.getY() > yScreenDelta) {
            offset.setY((yScreenDelta <= 0) ? 0 : yScreenDelta);
        } else if (offset.getY() < 0) {
            offset.setY(0);
        }

        visibleBigTiles.clear();

        // The first big tile in view and how far into it the screen edge sits. An offset of 70
        // with 32 px tiles gives start 2 and delta 6.
        int startx = offset.getX() / bigTileSize;
        int starty = offset.getY() / bigTileSize;

        int deltax = offset.getX() % bigTileSize; // offset within cells
        int deltay = offset.getY() % bigTileSize;

        // Counts the partial first tile. A 100 px screen with delta 6 spans ceil(106 / 32) = 4 big
        // tiles (2 to 5), and the loops also stop at the map edge.
        int xwidth = (int) Math.ceil((double) (screenSize.getX() + deltax) / bigTileSize);
        int ywidth = (int) Math.ceil((double) (screenSize.getY() + deltay) / bigTileSize);
        for (int x = startx; (x < startx + xwidth) && (x < mapTilesSize.getX()); x++) {
            for (int y = starty; (y < starty + ywidth) && (y < mapTilesSize.getY()); y++) {
                BigTile bigTile = bigTiles[x][y];
                // The screen position is set for every big tile in range, even one that fog then
                // keeps out of the list.
                bigTile.getPosition().setXY(bigTileSize * x - offset.getX(), bigTileSize * y - offset.getY());
                if (!fog || bigTile.isVisible())
                    visibleBigTiles.add(bigTile);
            }
        }
    }

    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
        // Adding a zero offset re-clamps and recomputes the visible tiles for the new screen size.
        addOffset(new V2d(0, 0));
    }

    public V2d getScreenSize() {
        return screenSize;
    }

    public V2d getMapTilesSize() {
        return mapTilesSize;
    }

    public BigTile getBigTile(int x, int y) {
        return bigTiles[x][y];
    }

    public V2d getOffset() {
        return offset;
    }

    public int getBigTileSize() {
        return bigTileSize;
    }

    public V2d getMapPixelSize() {
        return mapPixelSize;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }

    /**
     * Reads in order: tile size, width and height as ints, then for each big tile (x outer, y
     * inner) a ground-type byte, a tile count int and five bytes per tile (x, y, terrain, subtype,
     * transformation). A stream that ends early makes DataInputStream throw EOFException.
     */
    public static TiledBackground readTiledBackground(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        try {
            int bigTileSize = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            TiledBackground bg = new TiledBackground(new V2d(width, height), bigTileSize);

            for (int x = 0; x < bg.getMapTilesSize().getX(); x++) {
                for (int y = 0; y < bg.getMapTilesSize().getY(); y++) {
                    BigTile bgt = bg.getBigTile(x, y);
                    byte type = in.readByte();
                    bgt.setGroundType(type);
                    int tilesCount = in.readInt();
                    ArrayList<Tile> tiles = new ArrayList<Tile>(tilesCount);
                    for (int i = 0; i < tilesCount; i++) {
                        V2d pos = new V2d(in.readByte(), in.readByte());
                        byte terrain = in.readByte();
                        byte subtype = in.readByte();
                        byte transformation = in.readByte();
                        tiles.add(new Tile(pos, terrain, subtype, transformation));
                    }
                    bgt.setTiles(tiles);
                }
            }
            return bg;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Tiles should be drawn in left top big tile then in right top but some of the tiles are partially within a big tile
     * so after loading of tiles we will duplicate these partially tiles
     */
    public void updateSurroundingTiles() {
        for (int x = 0; x < getMapTilesSize().getX(); x++) {
            for (int y = 0; y < getMapTilesSize().getY(); y++) {
                BigTile bigTile = getBigTile(x, y);

                // Neighbours to the left and above are already done, so their lists hold copies
                // they received, and a corner tile can arrive by both the top path and the
                // diagonal path; contains, using Tile's equals, stops a second copy.
                if (x > 0) {
                    ArrayList<Tile> leftTiles = getBigTile(x - 1, y).getTiles();
                    for (Tile tile : leftTiles) {
                        // A tile whose x plus its terrain width exceeds 16 is copied here shifted
                        // 16 to the left. For example, x 14 with width 4 gives 18, so the copy
                        // sits at x -2.
                        if (tile.getPosition().getX() + TerrainDefinitions.getTerrainById(tile.getTerrain()).getSize().getX() > 16) {
                            V2d pos = new V2d(tile.getPosition().getX() - 16, tile.getPosition().getY());
                            Tile nearTile = new Tile(pos, tile.getTerrain(), tile.getSubtype(), tile.getTransformation());
                            if (!bigTile.getTiles().contains(nearTile))
                                bigTile.getTiles().add(nearTile);
                        }
                    }
                }
                if (y > 0) {
                    ArrayList<Tile> topTiles = getBigTile(x, y - 1).getTiles();
                    for (Tile tile : topTiles) {
                        if (tile.getPosition().getY() + TerrainDefinitions.getTerrainById(tile.getTerrain()).getSize().getY() > 16) {
                            V2d pos = new V2d(tile.getPosition().getX(), tile.getPosition().getY() - 16);
                            Tile nearTile = new Tile(pos, tile.getTerrain(), tile.getSubtype(), tile.getTransformation());
                            if (!bigTile.getTiles().contains(nearTile))
                                bigTile.getTiles().add(nearTile);
                        }
                    }
                }
                if (x > 0 && y > 0) {
                    ArrayList<Tile> leftTopTiles = getBigTile(x - 1, y - 1).getTiles();
                    for (Tile tile : leftTopTiles) {
                        // This uses OR, so a tile that spills on only one axis still gets a
                        // diagonal copy shifted on both axes. For example, (14, 2) with size 4 x 2
                        // is copied to (-2, -14).
                        if (tile.getPosition().getX() + TerrainDefinitions.getTerrainById(tile.getTerrain()).getSize().getX() > 16
                                || tile.getPosition().getY() + TerrainDefinitions.getTerrainById(tile.getTerrain()).getSize().getY() > 16) {
                            V2d pos = new V2d(tile.getPosition().getX() - 16, tile.getPosition().getY() - 16);
                            Tile nearTile = new Tile(pos, tile.getTerrain(), tile.getSubtype(), tile.getTransformation());
                            if (!bigTile.getTiles().contains(nearTile))
                                bigTile.getTiles().add(nearTile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Aims to centre the screen on the playable's sprite. Since setOffset clamps the offset, near
     * a map edge the raw target differs from the offset on every call, so setOffset reruns each
     * time.
     */
    public void update() {
        if (movablePlayable != null) {
            int x = movablePlayable.getSpriteModel().getPosition().getX() - screenSize.getX() / 2;
            int y = movablePlayable.getSpriteModel().getPosition().getY() - screenSize.getY() / 2;
            if (x != offset.getX() || y != offset.getY()) {
                offset.setXY(x, y);
                setOffset(offset);
            }
        }
    }

    /**
     * Subtracts half the screen so pos lands at the centre. For example, pos (500, 400) on an 800
     * x 600 screen gives offset (100, 100) before clamping.
     */
    public void setCenter(V2d pos) {
        offset.setXY(pos);
        offset.setX(offset.getX() - screenSize.getX() / 2);
        offset.setY(offset.getY() - screenSize.getY() / 2);
        setOffset(offset);
    }

    public void setMovablePlayable(Playable movablePlayable) {
        this.movablePlayable = movablePlayable;
    }

    public boolean isDrawForeground() {
        return drawForeground;
    }

    public void setDrawForeground(boolean drawForeground) {
        this.drawForeground = drawForeground;
    }

    public void updateBigTile(V2d pos, ArrayList<Tile> tiles) {
        BigTile bigTile = getBigTile(pos.getX(), pos.getY());
        // Only this big tile changes, and visibleBigTiles is not rebuilt here.
        bigTile.setTiles(tiles);
        bigTile.setLoaded(TextureState.RELOAD);
    }

}
