package com.fenrivo.mmo.common.tiles;

import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Map made of big tiles, each bigTileSize tiles of tileSize pixels square, indexed [x][y]. The
 * refresh flag tells the renderer that tiles changed since it last built its caches.
 */
public class TiledBackground {
    private final V2d mapTilesSize; // in big tiles
    private final int bigTilePixelsSize;
    private final V2d mapPixelSize;
    private final BigTile[][] bigTiles; // [x][y]
    private boolean refresh;

    public TiledBackground(V2d mapTilesSize, int tileSize, int bigTileSize) {
        this.mapTilesSize = mapTilesSize;
        this.bigTilePixelsSize = tileSize * bigTileSize;
        // Map size in pixels, e.g. 10x8 big tiles of 512 pixels give 5120x4096.
        mapPixelSize = new ConstantV2d(mapTilesSize.getX() * bigTilePixelsSize, mapTilesSize.getY() * bigTilePixelsSize);
        bigTiles = new BigTile[mapTilesSize.getX()][mapTilesSize.getY()];
        for (int x = 0; x < mapTilesSize.getX(); x++) {
            for (int y = 0; y < mapTilesSize.getY(); y++) {
                bigTiles[x][y] = new BigTile(new V2d(x * bigTilePixelsSize, y * bigTilePixelsSize));
            }
        }
    }

    /**
     * Reads maps/<name>.tileset, the same format as half A's maps: big endian, an int (half A's
     * big-tile size, not used here, as the sizes come from the settings), int width and int
     * height in big tiles, then for each big tile, x outer and y inner, a ground-type byte, an int
     * count and per tile five bytes: x, y, terrain, subtype, transformation. Closes the stream on
     * success or failure.
     */
    public static TiledBackground readTiledBackground(InputStream inputStream, int tileSize, int bigTileSize) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        try {
            in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            TiledBackground bg = new TiledBackground(new V2d(width, height), tileSize, bigTileSize);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    BigTile bigTile = bg.getBigTile(x, y);
                    bigTile.setGroundType(in.readByte());
                    int tilesCount = in.readInt();
                    ArrayList<Tile> tiles = new ArrayList<>(tilesCount);
                    for (int i = 0; i < tilesCount; i++) {
                        V2d pos = new V2d(in.readByte(), in.readByte());
                        tiles.add(new Tile(pos, in.readByte(), in.readByte(), in.readByte()));
                    }
                    bigTile.setTiles(tiles);
                }
            }
            return bg;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside the map.
     */
    public BigTile getBigTile(int x, int y) {
        return bigTiles[x][y];
    }

    public V2d getMapTilesSize() {
        return mapTilesSize;
    }

    public V2d getMapPixelSize() {
        return mapPixelSize;
    }

    public int getBigTilePixelsSize() {
        return bigTilePixelsSize;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Replaces the tiles of the big tile at that position in map pixels (a BigTile's own
     * position) and asks for a refresh.
     */
    public void updateBigTile(V2d position, ArrayList<Tile> tiles) {
        bigTileAt(position).setTiles(tiles);
        refresh = true;
    }

    public void updateBigTile(V2d position, byte groundType) {
        bigTileAt(position).setGroundType(groundType);
        refresh = true;
    }

    private BigTile bigTileAt(V2d position) {
        return getBigTile(position.getX() / bigTilePixelsSize, position.getY() / bigTilePixelsSize);
    }
}
