/*
 * Static registry of terrain kinds, read from and written to the terrain.list asset with one
 * space-separated line per terrain. A line holds the id, size and type, then optionally the
 * walking cost, the subtype and any number of obstacle masks written as digit strings. Terrains
 * live in a 256-slot array indexed by the signed byte id plus 128. getTerrainById is useful only
 * after addFromFile has filled that array, and it returns null for ids never loaded.
 */
package com.solsadex.game;

import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TerrainDefinitions
{
    /**
     * Example: id -128 goes to slot 0, id 0 to slot 128 and id 127 to slot 255.
     */
    private static SpecificTerrain allTerrain[] = new SpecificTerrain[256];

    public static void addFromFile(FilesManager filesManager)
    {
        BufferedReader br = null;
        String strLine;
        try
        {
            br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream("terrain.list")));
            while((strLine = br.readLine()) != null)
            {
                String line[] = strLine.split(" ");
                byte id = (byte)Integer.parseInt(line[0]);
                V2d size = V2d.fromString(line[1]);
                byte type = (byte)Integer.parseInt(line[2]);
                byte walkingCost = Byte.MAX_VALUE;
                byte subType = 0;
                byte[][] obstacleMask = null;
                if(line.length >= 4)
                {
                    walkingCost = (byte)Integer.parseInt(line[3]);
                    // A file cost of -1 means obstacle and becomes Byte.MAX_VALUE, matching
                    // SpecificTerrain.isObstacle. A missing cost column leaves the same default.
                    if(walkingCost == -1)
                    {
                        walkingCost = Byte.MAX_VALUE;
                    }
                }
                if(line.length >= 5)
                {
                    subType = (byte)Integer.parseInt(line[4]);
                }
                if(line.length >= 6)
                {
                    obstacleMask = new byte[line.length - 5][];
                    for(int i = 0; i < line.length - 5; i++)
                    {
                        String obs = line[i + 5];
                        obstacleMask[i] = new byte[obs.length()];
                        for(int j = 0; j < obs.length(); j++)
                        {
                            // Each character becomes its digit value, so the mask string 0110
                            // becomes the bytes 0, 1, 1, 0.
                            Byte m = (byte)(obs.charAt(j) - '0');
                            obstacleMask[i][j] = m;
                        }
                    }
                }

                // A later line with the same id replaces the earlier terrain. A malformed line
                // throws out of the loop, so loading stops there, but terrains from earlier lines
                // stay.
                allTerrain[id + 128] = new SpecificTerrain(id, size, walkingCost, type, subType, obstacleMask);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtil.closeQuietly(br);
        }

    }

    public static void saveToFile(FilesManager filesManager)
    {
        PrintWriter writer = new PrintWriter(filesManager.openOutputStream("terrain.list"));
        // Walks ids from -128 up to 127, so lines come out sorted by id and empty slots are
        // skipped.
        for(int i = Byte.MIN_VALUE; i <= Byte.MAX_VALUE; i++)
        {
            Terrain terrain = getTerrainById((byte)i);
            if(terrain != null)
            {
                String line = "";
                line += terrain.getId();
                line += " " + terrain.getSize().getX() + "." + terrain.getSize().getY();
                line += " " + terrain.getType();
                // Obstacles are written back as -1, and the cost and subtype columns are always
                // written, so a reload through addFromFile maps the cost back the same way.
                line += " " + (terrain.getWalkingCost() == Byte.MAX_VALUE ? -1 : terrain.getWalkingCost());
                line += " " + terrain.getSubType();
                for(int j = 0; j < terrain.getObstacleMaskLength(); j++)
                {
                    byte[] mask = terrain.getObstacleMask(j);
                    if(mask != null)
                    {
                        String m = "";
                        for(int w = 0; w < mask.length; w++)
                        {
                            m += mask[w];
                        }
                        line += " " + m;
                    }
                }
                writer.println(line);
            }
        }
        writer.close();
    }

    public static Terrain getTerrainById(byte id)
    {
        return allTerrain[id + 128];
    }

}
