/*
 * Describes one terrain kind: its id, size, type, subtype, walking cost, and a set of obstacle
 * masks chosen by index.
 */
package com.solsadex.game;

import com.solsadex.game.map2d.impl.Terrain;
import com.fenrivo.mmo.common.util.V2d;

public class SpecificTerrain implements Terrain
{
    private V2d size;
    private byte id;
    private byte walkingCost;
    private byte type;
    private byte subType;
    private byte[][] obstacleMask;

    public SpecificTerrain(byte id, V2d size, byte walkingCost, byte type, byte subType, byte[][] obstacleMasks)
    {
        this.id = id;
        this.size = size;
        this.walkingCost = walkingCost;
        this.type = type;
        this.subType = subType;
        this.obstacleMask = obstacleMasks;
    }

    @Override
    public V2d getSize()
    {
        return size;
    }

    @Override
    public byte getId()
    {
        return id;
    }

    @Override
    public byte getType()
    {
        return type;
    }

    public byte getSubType()
    {
        return subType;
    }

    public boolean isObstacle()
    {
        // Byte.MAX_VALUE marks impassable terrain. TerrainDefinitions stores a file cost of -1, or
        // a missing cost, as this value.
        return walkingCost == Byte.MAX_VALUE;
    }

    public byte getWalkingCost()
    {
        return walkingCost;
    }

    @Override
    public byte[] getObstacleMask(int obstacleMask)
    {
        // An index at or past the end falls back to mask 0. A null mask array or a negative index
        // throws, so check hasObstacleMask first.
        return obstacleMask < this.obstacleMask.length ? this.obstacleMask[obstacleMask] : this.obstacleMask[0];
    }

    @Override
    public boolean hasObstacleMask()
    {
        return obstacleMask != null;
    }

    @Override
    public int getObstacleMaskLength()
    {
        return obstacleMask == null ? 0 : obstacleMask.length;
    }

    @Override
    public void setObstacleMask(byte[][] obstacleMask)
    {
        this.obstacleMask = obstacleMask;
    }
}
