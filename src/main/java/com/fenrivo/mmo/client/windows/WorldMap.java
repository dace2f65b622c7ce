/*
 * Draws a world map over the screen and keeps it in step with the server. PacketWorld and
 * PacketCloudedMaps are stored whenever they come and take effect at the next display.
 * PacketShowOnTheMap is drawn only while the map is on screen. display builds the shadow, the map,
 * the clouds and the current-map frame, then asks for marks with "/friends". showWorldMap and
 * close pair the listener's opened and closed calls, while refresh rebuilds the map through hide
 * and display without them.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * The world map: a square of map cells ("x.y" map names; 7 by 7 in Omega, 8 by 8 elsewhere) with
 * the current map framed and, outside Omega, the maps still under clouds covered. While it is open
 * the server marks places on it (PacketShowOnTheMap: labels, or icons inside a cell); it is asked
 * for them by "/friends". A tap toggles the grid. PacketWorld picks which world map is shown.
 */
public class WorldMap implements Window, PacketListener {
    private final GameContext ctx;
    private final UIWindowListener uiWindowListener;
    private final EntityViewListener entityViewListener;
    /**
     * Positions already given a label since the last display, used to move a label that lands on
     * an occupied spot.
     */
    private final ArrayList<V2d> worldMapPoints = new ArrayList<>();
    private ArrayList<String> cloudedMaps = new ArrayList<>();
    /**
     * 0 picks the textures "worldmap" and "worldmap_grid"; for example, 2 picks "worldmap2" and
     * "worldmap_grid2".
     */
    private int worldmapId = 0;
    /**
     * Cell coordinates of the shown world map's origin, subtracted from each map's x and y.
     */
    private V2d worldmapPos = new V2d();
    private String mapName;
    /**
     * Side of the square map in pixels, set by display. getMapPosition scales every cell from it.
     */
    private int mapSize;
    private Button worldMap;
    private Icon shadow;
    private Icon mapGrid;

    public WorldMap(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener) {
        this.ctx = ctx;
        this.uiWindowListener = uiWindowListener;
        this.entityViewListener = entityViewListener;
        entityViewListener.registerPacketListener(MMONetwork.PacketShowOnTheMap.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketCloudedMaps.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketWorld.class, this);
    }

    /**
     * Takes effect at the next display, so it must be set before showWorldMap or refresh to move
     * the frame.
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void showWorldMap() {
        uiWindowListener.onWindowOpened();
        display();
    }

    private void display() {
        // Sent on every display, refresh included, so the marks are asked for again after each
        // rebuild.
        entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/friends"));
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        V2d center = V2d.div(screenSize, 2);
        // Square, on the shorter side of the screen.
        mapSize = Math.min(screenSize.getX(), screenSize.getY());
        worldMapPoints.clear();
        worldMap = new Button(ctx, new TextureInfo(TexturePack.getTexture("worldmap" + (worldmapId > 0 ? worldmapId : ""))), center);
        worldMap.setSize(new V2d(mapSize));
        shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
        // The shadow goes in before the map, the same first-is-under order the grid relies on.
        ctx.getLayerManager().getWindowLayer().addPlayable(shadow);
        ctx.getLayerManager().getWindowLayer().addPlayable(worldMap);
        if (!GS.isOmega()) {
            for (String cloudMap : cloudedMaps) {
                V2d pos = getMapPosition(cloudMap);
                if (pos != null) {
                    // Clouds are drawn only outside Omega, where there are 8 cells, so mapSize / 4
                    // makes each cloud two cells wide, centred on its map's cell.
                    worldMap.add(new Icon(ctx, new TextureInfo(CommonPack.CLOUD, 0), pos, new V2d(mapSize / 4), false));
                }
            }
        }
        V2d pos = mapName == null ? null : getMapPosition(mapName);
        if (pos != null) {
            // The frame is one cell wide, mapSize / getCells().
            worldMap.add(new Icon(ctx, new TextureInfo(GS.isOmega() ? OmegaPack.MAP_BORDER : CommonPack.MAP_BORDER, 1), pos,
                    new V2d(mapSize / getCells()), false));
        }
        worldMap.setOnClickListener(() -> {
            if (mapGrid == null) {
                // The grid sits at the map's own centre and is as large as the map.
                mapGrid = new Icon(ctx, new TextureInfo(TexturePack.getTexture("worldmap_grid" + (worldmapId > 0 ? worldmapId : ""))),
                        ConstantV2d.V0, worldMap.getSpriteModel().getRequestedSize(), false);
                // Drawn first, under clouds, labels and icons.
                worldMap.getContainedPlayables().add(0, mapGrid);
            } else {
                worldMap.getContainedPlayables().remove(mapGrid);
                mapGrid = null;
            }
            return true;
        });
    }

    private int getCells() {
        return GS.isOmega() ? 7 : 8;
    }

    /**
     * The centre of a map's cell from the middle of the world map, or null for maps off it (x of
     * 100 and more). With 8 cells of 100, map "3.2" on world position (0, 0) is at (150, 250).
     */
    private V2d getMapPosition(String mapName) {
        // A name not in the form "x.y" throws: NumberFormatException for text that is not a
        // number, or ArrayIndexOutOfBoundsException with no dot.
        String[] coords = mapName.split("\\.");
        V2d pos = new V2d(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
        if (pos.getX() >= 100) {
            return null;
        }
        // Integer division, for example 1000 / 7 = 142. Cells can fall a few pixels short of the
        // map's edge.
        int chunkSize = mapSize / getCells();
        // In Omega with 7 cells of 100 and origin (0, 0), map "4.2" gives (-400, -200) + (400,
        // 200) = (0, 0), the centre.
        V2d v2d = GS.isOmega() ? new V2d(-4 * chunkSize, -2 * chunkSize) : new V2d(-1.5 * chunkSize, 0.5 * chunkSize);
        v2d.add((pos.getX() - worldmapPos.getX()) * chunkSize, (pos.getY() - worldmapPos.getY()) * chunkSize);
        return v2d;
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketWorld) {
            MMONetwork.PacketWorld world = (MMONetwork.PacketWorld) packet;
            // Stored only; the shown map keeps its old texture and offsets until the next display.
            worldmapId = world.idx;
            worldmapPos = world.position;
        } else if (packet instanceof MMONetwork.PacketCloudedMaps) {
            cloudedMaps = ((MMONetwork.PacketCloudedMaps) packet).maps;
        } else if (packet instanceof MMONetwork.PacketShowOnTheMap && isShown()) {
            showOnTheMap((MMONetwork.PacketShowOnTheMap) packet);
        }
    }

    /**
     * Types 0 and 1 are labels (1 underground, in inverted colours); from 2 on an icon of that
     * type - 2 is placed inside the cell by the position, which spans 0..160.
     */
    private void showOnTheMap(MMONetwork.PacketShowOnTheMap packet) {
        V2d pos = getMapPosition(packet.mapName);
        if (pos == null) {
            return;
        }
        int iconSize = UIHelper.getIconSize().getX();
        if (packet.type < 2) {
            // A second label on the same place goes a quarter icon lower.
            if (worldMapPoints.contains(pos)) {
                // For example, with 64-pixel icons a second label lands 16 pixels lower.
                pos.add(new V2d(0, iconSize / 4));
            }
            worldMapPoints.add(pos);
            boolean underground = packet.type == 1;
            TextInfo textInfo;
            if (GS.isOmega()) {
                // -1 is 0xFFFFFFFF, opaque white in ARGB. In Omega an underground label is black
                // text, and any other is white text in the default font.
                textInfo = new TextInfo(packet.label, iconSize / 4, underground ? 0xFF000000 : -1, ClientGS.settings.DEFAULT_FONT);
            } else {
                textInfo = new TextInfo(packet.label, iconSize / 4, underground ? -1 : 0xFF000000);
                // Outside Omega an underground label is white on black, and any other is black on
                // white.
                textInfo.setBackgroundColor(underground ? 0xFF000000 : -1);
            }
            textInfo.setAlign(TextAlign.CENTER);
            TextLabel textLabel = new TextLabel(ctx, textInfo, pos);
            textLabel.getSpriteModel().setContainsRelativePositioning(true);
            worldMap.add(textLabel);
        } else {
            int cell = mapSize / getCells();
            // Moves from the cell's centre to its corner. For example, with a 100-pixel cell, the
            // centre (150, 250) becomes (100, 200), and position (80, 40) then adds (50, 25) to
            // reach (150, 225).
            pos.sub(cell / 2);
            V2d shift = V2d.mul(new V2d(cell), packet.position);
            shift.div(160);
            pos.add(shift);
            // An icon is half an icon wide, and type 5 uses icon 3 of the sheet.
            worldMap.add(new Icon(ctx, new TextureInfo(CommonPack.UI_ICONS, packet.type - 2), pos, new V2d(iconSize / 2), false));
        }
    }

    private boolean isShown() {
        // Before the first display worldMap is null, and after hide it is off the layer; either
        // way the map counts as not shown.
        return worldMap != null && ctx.getLayerManager().getWindowLayer().getContainedPlayables().contains(worldMap);
    }

    private void hide() {
        ctx.getLayerManager().getWindowLayer().remove(shadow);
        ctx.getLayerManager().getWindowLayer().remove(worldMap);
        // The grid is forgotten, so a rebuilt map always starts without it.
        mapGrid = null;
    }

    @Override
    public void close() {
        hide();
        uiWindowListener.onWindowClosed();
    }

    @Override
    public void refresh() {
        // Nothing is rebuilt while the map is closed.
        if (isShown()) {
            hide();
            display();
        }
    }

    @Override
    public void fling(V2d speed, V2d position) {
    }
}
