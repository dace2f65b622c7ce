/*
 * Reads a TiledBackground from a hand-written DataOutputStream map and checks its sizes, big tiles
 * and tiles. It then updates one big tile's tiles and ground type and checks the refresh flag. A
 * second test cuts three bytes off the end and expects readTiledBackground to throw IOException.
 */
package com.fenrivo.mmo.common.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TiledBackgroundTest {

    /**
     * A 2x1 map: the first big tile has ground 3 and one tile, the second ground 5 and none.
     */
    private static byte[] tileset() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // As the assertions read it, the header gives a big tile size of 512 px, then a width of 2
        // and a height of 1 in big tiles, making a 1024x512 map.
        out.writeInt(512);
        out.writeInt(2);
        out.writeInt(1);
        // The first big tile has ground byte 3 and a tile count of 1. Five bytes follow for the
        // tile: position (4, 15), terrain -7, subtype 2 and transformation 1.
        out.writeByte(3);
        out.writeInt(1);
        out.write(new byte[]{4, 15, -7, 2, 1});
        // The second big tile has ground 5 and zero tiles, and it is placed at x = 1 * 512 = 512.
        out.writeByte(5);
        out.writeInt(0);
        return bytes.toByteArray();
    }

    @Test
    public void readsATilesetAndUpdatesItsBigTiles() throws IOException {
        TiledBackground bg = TiledBackground.readTiledBackground(new ByteArrayInputStream(tileset()), 32, 16);
        assertEquals(new V2d(2, 1), bg.getMapTilesSize());
        assertEquals(512, bg.getBigTilePixelsSize());
        assertEquals(new V2d(1024, 512), bg.getMapPixelSize());

        BigTile first = bg.getBigTile(0, 0);
        assertEquals(3, first.getGroundType());
        Tile tile = first.getTiles().get(0);
        assertEquals(new V2d(4, 15), tile.getPosition());
        assertEquals(-7, tile.getTerrain());
        assertEquals(2, tile.getSubtype());
        assertEquals(1, tile.getTransformation());
        BigTile second = bg.getBigTile(1, 0);
        assertEquals(new V2d(512, 0), second.getPosition());
        assertEquals(5, second.getGroundType());
        assertTrue(second.getTiles().isEmpty());
        // A fresh read has nothing to refresh, and after the updates below the flag is set.
        assertFalse(bg.isRefresh());

        ArrayList<Tile> tiles = new ArrayList<>();
        tiles.add(tile);
        // Both update forms find the big tile by its pixel position (512, 0). One replaces the
        // tile list, the other the ground type.
        bg.updateBigTile(second.getPosition(), tiles);
        bg.updateBigTile(second.getPosition(), (byte) 7);
        assertEquals(tiles, bg.getBigTile(1, 0).getTiles());
        assertEquals(7, bg.getBigTile(1, 0).getGroundType());
        assertTrue(bg.isRefresh());
    }

    @Test(expected = IOException.class)
    public void aTruncatedTilesetFails() throws IOException {
        byte[] whole = tileset();
        // The last five bytes are the second tile's ground byte and its int count. Cutting three
        // bytes ends the input inside that count.
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        TiledBackground.readTiledBackground(new ByteArrayInputStream(cut), 32, 16);
    }
}
