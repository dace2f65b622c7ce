/*
 * Loads two asset lists at construction. "portals.list" maps a location key to a destination and
 * an optional level, and "overgrounds.list" maps a location to another map name. Portal lookups
 * build their key from the current level name and the entity's x and y joined by dots, so the
 * file's first column must use that same format. IOExceptions while reading either file are
 * ignored, leaving whatever entries were read before them.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Entity;
import com.fenrivo.mmo.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PortalsManager {

    private GameContext ctx;
    private HashMap<String, String> portals;
    private HashMap<String, String> overgrounds;
    private HashMap<String, Integer> portalsLevels;

    public PortalsManager(GameContext ctx) {
        this.ctx = ctx;
        portals = new HashMap<String, String>();
        overgrounds = new HashMap<String, String>();
        portalsLevels = new HashMap<String, Integer>();

        BufferedReader br = null;
        try {
            // Only IOException is caught here. A non-numeric level column throws
            // NumberFormatException out of the constructor.
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("portals.list")));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                String[] line = strLine.split("\t");
                String location = line[0];
                String newLocation = line[1];
                portals.put(location, newLocation);
                // The level column is optional, and a portal without it makes getPortalLevel
                // return -1.
                if (line.length >= 3) {
                    int level = Integer.valueOf(line[2]);
                    portalsLevels.put(location, level);
                }
            }
        } catch (IOException e) {
        } finally {
            IOUtil.closeQuietly(br);
        }

        br = null;
        try {
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("overgrounds.list")));
            String strLine;

            while ((strLine = br.readLine()) != null) {
                String[] line = strLine.split("\t");
                String location = line[0];
                String prevLocation = line[1];
                overgrounds.put(location, prevLocation);
            }
        } catch (IOException e) {
        } finally {
            IOUtil.closeQuietly(br);
        }
    }

    public String getOvergroundMap(String mapName) {
        // The text before the first dot is parsed as the map level. For example, "105.x" gives
        // 105, which is at least 100, so the overgrounds entry is returned, or null if none
        // exists. "12.x" is returned unchanged. A non-numeric prefix throws NumberFormatException.
        int mapLevel = Integer.valueOf(mapName.split("\\.")[0]);
        if (mapLevel >= 100) {
            return overgrounds.get(mapName);
        }
        return mapName;
    }

    /**
     * Returns null when no portal is registered at the entity's current level and position.
     */
    public String getPortalDestination(Entity entity) {
        String id = getId(entity);
        if (portals.containsKey(id)) {
            return portals.get(id);
        } else {
            return null;
        }
    }

    public int getPortalLevel(Entity entity) {
        String id = getId(entity);
        if (portalsLevels.containsKey(id)) {
            return portalsLevels.get(id).intValue();
        } else {
            return -1;
        }
    }

    /**
     * The key is the current level name, x and y joined with dots. A level "L" and position (3, 7)
     * give "L.3.7".
     */
    private String getId(Entity entity) {
        return ctx.getGameController().getCurrentLevelName() + "." + entity.getPosition().getX() + "." + entity.getPosition().getY();
    }

    /**
     * A portal added here overwrites any entry with the same key. It lives only in this in-memory
     * map, and its level lookup still returns -1 unless the file gave one.
     */
    public void addPortal(Entity entity, String destination) {
        String id = getId(entity);
        portals.put(id, destination);
    }
}
