/*
 * Draws a minimap button made of an optional map image and one overlay of coloured dots, one dot
 * per tracked entity. The onEntity callbacks add, move or remove a dot sprite in the points map.
 * Each dot's position is the entity's position divided by ratio. updateTexture bakes all dots into
 * one MixedPack texture on pointsOnMap. The callbacks use pointsOnMap and ratio, which init sets
 * up, so init comes first.
 */
package com.solsadex.game.model.ui.impl;

import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.GameContext;
import com.solsadex.game.MixedPack;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MiniMap extends Button {
	private Icon map;
	private Icon pointsOnMap;

	private V2d internalSize;
	/**
	 * Divides world positions into minimap positions. It stays 1,1 if init's computation throws
	 * before assigning it.
	 */
	private V2d ratio = new V2d(1, 1);
	private HashMap<EntityView, SpriteModel> points = new HashMap<EntityView, SpriteModel>();
	/**
	 * The time of the last overlay rebuild, used to space out redraws that are not forced.
	 */
	private long lastUpdateTime = 0;

	public MiniMap(GameContext gameContext, TextureInfo texture) {
		super(gameContext, texture);
	}

	public void init(V2d mapSize, String mapName, boolean includeMap, int borderSize) {
		// Clearing both collections lets init be called again for a new map without old layers or
		// dots.
		playables.clear();
		points.clear();
		// The inner size is the requested size minus the border on each side, for example 200 −
		// 2×10 = 180.
		internalSize = V2d.sub(getSpriteModel().getRequestedSize(), borderSize * 2);
		// An exception while loading the map or computing the ratio is swallowed. The dot overlay
		// is still created below.
		try {
			if (includeMap) {
				map = new Icon(
						ctx,
						new TextureInfo(TexturePack.getTexture("maps/"
								+ mapName, V2d.V100), 0), V2d.V0, false);
				map.getSpriteModel().setRequestedSize(internalSize);
				playables.add(map);
			}
			int t = 32;
			ratio = V2d
					.div(V2d.mul(mapSize,
							t),
							V2d.V64);
		} catch (Exception e1) {
		}
		
		
		pointsOnMap = new Icon(ctx, new TextureInfo(RpgPack.NULL), V2d.V0, false);
		pointsOnMap.getSpriteModel().setRequestedSize(internalSize);
		playables.add(pointsOnMap);
		
		updateTexture(true);
	}

	private void updateTexture(boolean forceRedraw) {
		long currentTime = System.currentTimeMillis();
		// Redraws that are not forced happen at most once every 500 ms. A move 300 ms after the
		// last rebuild is skipped, and one at 600 ms rebuilds. Dot positions are still updated, so
		// the next rebuild shows where the entities are then.
		if (forceRedraw || currentTime - lastUpdateTime >= 500) {
			lastUpdateTime = currentTime;
			pointsOnMap.getSpriteModel().setTextureInfo(new TextureInfo(new MixedPack(new ArrayList<SpriteModel>(points
					.values()), V2d.V64)));
			pointsOnMap.getSpriteModel().setRequestedSize(internalSize);
		}
	}

	@Override
	public void setPosition(V2d position) {
		spriteModel.setPosition(position);
	}

	public void onEntityPositionChanged(EntityView entity) {
		SpriteModel point = points.get(entity);
		// Moves of entities that were never added through onEntityCreated are ignored.
		if (point != null) {
			V2d pos = V2d.div(entity.getSpriteModel().getPosition(), ratio);
			point.setPosition(pos);
			updateTexture(false);
		}
	}

	public void onEntityRemoved(EntityView entity) {
		points.remove(entity);
		updateTexture(true);
	}

	public void onEntityCreated(EntityView entity, int color) {
		V2d pos = V2d.div(entity.getSpriteModel().getPosition(), ratio);
		// color selects the dot's frame in the points texture.
		SpriteModel point = new SpriteModel(new TextureInfo(SpecificPack.POINTS,
				color), pos);
		points.put(entity, point);
		updateTexture(true);
	}

	public void setScreenSize(V2d size) {
		updateTexture(true);
	}

	public V2d getSize() {
		return spriteModel.getRequestedSize();
	}

}
