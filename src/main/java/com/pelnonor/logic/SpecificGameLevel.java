/*
 * Holds a level's entity list and an index from big-tile coordinates to the ids of the NPC
 * entities on each tile. readGameLevel builds both from a binary stream of big-endian ints. addNpc
 * extends the index, turning a world position into a tile key by dividing by
 * LogicGS.BIG_TILE_SIZE.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameLevel;
import com.solsadex.game.model.EntityVO;
import com.fenrivo.mmo.common.util.V2d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SpecificGameLevel extends GameLevel {

	private ArrayList<EntityVO> entities = new ArrayList<EntityVO>();
	private HashMap<V2d, ArrayList<Integer>> npcs = new HashMap<V2d, ArrayList<Integer>>();

	public void setEntities(ArrayList<EntityVO> entities) {
		this.entities = entities;
	}

	public ArrayList<EntityVO> getEntities() {
		return entities;
	}

	public ArrayList<Integer> getNpcs(V2d position) {
		// Returns null, not an empty list, for a tile with no NPCs.
		return npcs.get(position);
	}

	public HashMap<V2d, ArrayList<Integer>> getNpcs() {
		return npcs;
	}

	public void addNpc(EntityVO entity) {
		V2d position = V2d.div(entity.getPosition(), LogicGS.BIG_TILE_SIZE);
		if (!npcs.containsKey(position)) {
			npcs.put(position, new ArrayList<Integer>());
		}
		npcs.get(position).add(entity.getEntityId());
	}

	/**
	 * Layout: a tile count, then for each tile its id count, x, y and that many ids; then an
	 * entity count, then id, x and y for each entity. A tile with a count of 0 adds no key.
	 */
	public static SpecificGameLevel readGameLevel(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		SpecificGameLevel gameLevel = new SpecificGameLevel();
		int npcBigTilesCount = in.readInt();
		for (int i = 0; i < npcBigTilesCount; i++) {
			int count = in.readInt();
			int posX = in.readInt();
			int posY = in.readInt();
			V2d pos = new V2d(posX, posY);
			pos.setXY(posX, posY);
			for (int j = 0; j < count; j++) {
				int entityId = in.readInt();
				if (!gameLevel.npcs.containsKey(pos)) {
					gameLevel.npcs.put(pos, new ArrayList<Integer>());
				}
				gameLevel.npcs.get(pos).add(entityId);
			}
		}
		int entitiesCount = in.readInt();
		ArrayList<EntityVO> entities = new ArrayList<EntityVO>(entitiesCount);
		for (int i = 0; i < entitiesCount; i++) {
			// Arguments are evaluated left to right, so the reads come in id, x, y order.
			entities.add(new EntityVO(in.readInt(), new V2d(in.readInt(), in.readInt())));
		}
		gameLevel.setEntities(entities);
		return gameLevel;
	}
}
