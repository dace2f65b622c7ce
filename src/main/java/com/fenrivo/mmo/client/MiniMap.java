package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.HashMap;

/**
 * A button showing the map's picture inside its border, with one coloured point per tracked
 * entity where the entity stands on the map.
 */
public class MiniMap extends Button {
    private final HashMap<EntityView, Icon> points = new HashMap<>();
    private Icon map;
    private V2d mapPixels = ConstantV2d.V0;
    private int borderSize;

    public MiniMap(GameContext ctx, TextureInfo texture) {
        super(ctx, texture);
    }

    /**
     * mapSize is in tiles; the picture is the "maps/" texture of the map, when it is included.
     */
    public void init(V2d mapSize, String mapName, boolean includeMap, int borderSize) {
        playables.clear();
        points.clear();
        this.borderSize = borderSize;
        mapPixels = V2d.mul(mapSize, ClientGS.settings.TILE_SIZE);
        map = includeMap ? new Icon(ctx, new TextureInfo(TexturePack.getTexture("maps/" + mapName))) : null;
        if (map != null) {
            playables.add(map);
        }
        update();
    }

    public V2d getSize() {
        return spriteModel.getRequestedSize();
    }

    @Override
    public void setSize(V2d size) {
        setSize(size, borderSize);
    }

    public void setSize(V2d size, int borderSize) {
        this.borderSize = borderSize;
        super.setSize(size);
    }

    /**
     * Lays the picture and the points out again after a resize.
     */
    public void update() {
        if (map != null) {
            map.getSpriteModel().setRequestedSize(getInternalSize());
        }
        for (EntityView entity : points.keySet()) {
            onEntityPositionChanged(entity);
        }
    }

    public void onEntityCreated(EntityView entity, int color) {
        Icon point = new Icon(ctx, new TextureInfo(CommonPack.POINTS, color));
        points.put(entity, point);
        playables.add(point);
        onEntityPositionChanged(entity);
    }

    /**
     * Entities never passed to onEntityCreated are ignored.
     */
    public void onEntityPositionChanged(EntityView entity) {
        Icon point = points.get(entity);
        if (point != null && mapPixels.getX() > 0 && mapPixels.getY() > 0) {
            V2d size = getInternalSize();
            float x = entity.getSpriteModel().getPosition().getX() * size.getX() / mapPixels.getX();
            float y = entity.getSpriteModel().getPosition().getY() * size.getY() / mapPixels.getY();
            point.setPosition(new V2d(x - size.getX() / 2f, y - size.getY() / 2f));
        }
    }

    public void onEntityRemoved(EntityView entity) {
        playables.remove(points.remove(entity));
    }

    /**
     * The area inside the border.
     */
    private V2d getInternalSize() {
        return V2d.sub(getSize(), borderSize * 2);
    }
}
