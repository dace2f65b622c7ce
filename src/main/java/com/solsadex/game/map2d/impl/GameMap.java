/*
 * Keeps a grid of small map tiles built from a tiled background of big tiles, and answers terrain,
 * occupancy, build and cost questions for movers, the A* path finder and placement code. Per-tile
 * arrays hold terrain, tiles, visible tiles, entity occupancy and build flags, while a coarser
 * big-tile terrain array is used wherever a small tile has no terrain of its own. Entity callbacks
 * stamp footprints into the occupancy and build grids and clear them again. Path requests are
 * passed to a background path-finding thread started in the constructor, which reports results as
 * events. In the masks, values 1 and 3 mark an occupied cell and 4 marks a cell that is not drawn.
 */
package com.solsadex.game.map2d.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.TerrainDefinitions;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.map2d.TileBasedMap;
import com.solsadex.game.model.BigTile;
import com.solsadex.game.model.EntitiesListener;
import com.solsadex.game.model.Entity;
import com.solsadex.game.model.EntityAction;
import com.fenrivo.mmo.common.tiles.Tile;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.RandomGenerator;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class GameMap implements TileBasedMap, EntitiesListener {

	/** size of a map tile in pixels */
	private static final int TILE_SIZE = 32;

	/**
	 * All per-tile grids are indexed [x][y] in small tiles; bigTerrain is indexed in big tiles, so
	 * a small tile (x, y) maps to bigTerrain[x / bigTileSize][y / bigTileSize].
	 */
	private int mapWidth, mapHeight;
	private int bigTileSize;
	private FindPathThread findPathThread;
	private Terrain[][] terrain;
	private Tile[][] tiles;
	private Tile[][] visibleTiles;
	private boolean[][] buildMask;
	private Entity[][] entities;
	private byte[][] bigTerrain;

	public GameMap(TiledBackground tiledBackground, GameContext ctx, int maxSearchPath, boolean diagonalMoving)
	{
		ctx.setGameMap(this);

		// Size in small tiles is big-tile count times big-tile pixel size over TILE_SIZE; e.g. 10
		// big tiles of 256 px give 10*256/32 = 80 tiles, and bigTileSize becomes 256/32 = 8.
		mapWidth = (tiledBackground.getMapTilesSize().getX() * tiledBackground.getBigTileSize()) / TILE_SIZE;
		mapHeight = (tiledBackground.getMapTilesSize().getY() * tiledBackground.getBigTileSize()) / TILE_SIZE;

		bigTileSize = (tiledBackground.getBigTileSize()) / TILE_SIZE;

		AStarPathFinder pathFinder = new AStarPathFinder(this, maxSearchPath, diagonalMoving);
		findPathThread = new FindPathThread(ctx, pathFinder);

		findPathThread.start();

		terrain = new Terrain[mapWidth][mapHeight];
		tiles = new Tile[mapWidth][mapHeight];
		visibleTiles = new Tile[mapWidth][mapHeight];

		buildMask = new boolean[mapWidth][mapHeight];
		entities = new Entity[mapWidth][mapHeight];
		bigTerrain = new byte[tiledBackground.getMapTilesSize().getX()][tiledBackground.getMapTilesSize().getY()];

		// Gives each big tile its grid coordinates, then fills the small-tile grids and bigTerrain
		// from it.
		for (int x=0; x<tiledBackground.getMapTilesSize().getX(); x++) {
			for (int y=0; y<tiledBackground.getMapTilesSize().getY(); y++) {
				tiledBackground.getBigTile(x, y).getPosition().setXY(x, y);
				updateBigTile(tiledBackground, x, y);
			}
		}
	}

	/** reset a big tile */
	public void eraseBigTile(TiledBackground tiledBackground, int x, int y) {
		// Clears terrain and tiles for the size-by-size block of a big tile; e.g. x=2 with size 8
		// clears columns 16..23. visibleTiles and bigTerrain keep their values.
		int size = tiledBackground.getBigTileSize() / TILE_SIZE;
		int xx = x * size;
		int yy = y * size;

		for (int ty=0; ty<size; ty++) {
			for (int tx=0; tx<size; tx++) {
				terrain[xx+tx][yy+ty] = null;
				tiles[xx + tx][yy + ty] = null;
			}
		}
	}

	/**update a big tile*/
	public void updateBigTile(TiledBackground tiledBackground, int x, int y) {
		BigTile superTile = tiledBackground.getBigTile(x, y);
		bigTerrain[x][y] = superTile.getTerrainType();

		int xx, yy;

		for (Tile tile : superTile.getTiles()) {
			// Small-tile origin of the big tile plus the tile's offset inside it; e.g. big tile
			// (1,0) of 256 px with a tile at (3,2) gives xx = 8+3 = 11, yy = 2.
			xx = (tiledBackground.getBigTileSize() * x) / TILE_SIZE + tile.getPosition().getX();
			yy = (tiledBackground.getBigTileSize() * y) / TILE_SIZE + tile.getPosition().getY();
			Terrain t = TerrainDefinitions.getTerrainById(tile.getTerrain());
			V2d tileSize = t.getSize();

			if (t.hasObstacleMask()) {
				byte[] mask = t.getObstacleMask(tile.getSubtype());
				if (mask != null) {
					int c=0;
					for (int ty=0; ty<tileSize.getY(); ty++) {
						for (int tx=0; tx<tileSize.getX(); tx++) {
							try {
								// The mask is row-major with width tileSize.x, so c advances
								// across a row before moving down; out-of-range cells are skipped
								// by the empty catch while c still advances.
								if (mask[c] == 1
									|| mask[c] == 3
								) {
									terrain[xx+tx][yy+ty] = t;
									tiles[xx + tx][yy + ty] = tile;
								}
								if (mask[c] != 4) {
									visibleTiles[xx + tx][yy + ty] = tile;
								}
							} catch(Exception e) {}
							c++;
						}
					}
				}
			} else {
				// Without a mask the whole terrain footprint is filled; cells beyond the grid are
				// dropped by the catch.
				for (int tx=0; tx<tileSize.getX(); tx++) {
					for (int ty=0; ty<tileSize.getY(); ty++) {
						try {
							terrain[xx+tx][yy+ty] = t;
							tiles[xx + tx][yy + ty] = tile;
						} catch(Exception e) {}
					}
				}
			}
		}
	}

	/**
	 * Stops the path-finding thread; findPath must not be called afterwards, since it dereferences
	 * findPathThread.
	 */
	public void release() {
		findPathThread.release();
		findPathThread = null;
		terrain = null;
		entities = null;
	}

	public int getWidthInTiles() {
		return mapWidth;
	}

	public int getHeightInTiles() {
		return mapHeight;
	}

	public void pathFinderVisited(int x, int y) {

	}

	/**
	 * Checks every cell of the mover's footprint with (x, y) as its top-left corner; e.g. a 2x2
	 * mover at (5,5) checks (5..6, 5..6). Any exception, such as a cell off the map, counts as
	 * blocked.
	 */
	public boolean blocked(Mover entity, int x, int y) {
		try {
			for (int xh=0; xh<entity.getSize().getX(); xh++) {
				for (int yh=0; yh<entity.getSize().getY(); yh++) {
					Entity o = entities[x + xh][y + yh];
					// an occupant blocks unless it is an enemy of the mover and the mover is not right next to it
					if (o != null && o != entity && !(o.getEnemyType().contains(((Entity) entity).getType()) && !(Calculator.calcDistance(entity.getPosition(), x, y) < 2.)))
						return true;
					Terrain t = terrain[x + xh][y + yh];
					if (t != null) {
						if (t.getType() != entity.getValidTerrain())
							return true;
					} else {
						if (bigTerrain[(x + xh) / bigTileSize][(y + yh) / bigTileSize] != entity.getValidTerrain())
							return true;
					}
				}
			}
		} catch(Exception e) {
            return true;
		}

		return false;
	}

	/**
	 * Single-cell terrain test that ignores entities, with the same big-terrain fallback and
	 * off-map rule as blocked.
	 */
	public boolean isTerrainBlocked(Mover entity, int x, int y) {
		try {
			Terrain t = terrain[x][y];
			if (t != null) {
				if (t.getType() != entity.getValidTerrain())
					return true;
			} else {
				if (bigTerrain[x / bigTileSize][y / bigTileSize] != entity.getValidTerrain())
					return true;
			}
		} catch(Exception e) {
			return true;
		}
		return false;
	}
        
	public boolean blocked(Mover entity, V2d nextPosition) {
		return blocked(entity, nextPosition.getX(), nextPosition.getY());
	}

	/**
	 * Only terrains with an obstacle mask can fail: each cell marked 1 or 3 must have neither
	 * terrain nor an entity, and a cell off the map fails too.
	 */
	public boolean isTileEmpty(V2d pos, Tile tile) {

		Terrain t = TerrainDefinitions.getTerrainById(tile.getTerrain());
		V2d tileSize = t.getSize();

		if (t.hasObstacleMask()) {
			byte[] mask = t.getObstacleMask(tile.getSubtype());
			if (mask != null) {
				int c=0;
				for (int ty=0; ty<tileSize.getY(); ty++) {
					for (int tx=0; tx<tileSize.getX(); tx++) {
						try {
							if (mask[c] == 1
								|| mask[c] == 3
							) {
								if (terrain[pos.getX()+tx][pos.getY()+ty] != null)
									return false;
								if (entities[pos.getX()+tx][pos.getY()+ty] != null)
									return false;
							}
							c++;
						} catch(Exception e) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Occupancy is checked first; a valid terrain of -1 skips the terrain test, so such a mover
	 * accepts any free cell. Off-map positions return false.
	 */
	public boolean isEmpty(V2d pos, Mover entity) {
		try {
			if (entities[pos.getX()][pos.getY()] != null)
				return false;

			if (entity.getValidTerrain() != -1) {

				if (terrain[pos.getX()][pos.getY()] == null) {
					if (bigTerrain[pos.getX()/bigTileSize][pos.getY()/bigTileSize] != entity.getValidTerrain()) {
						return false;
					}
				} else if (terrain[pos.getX()][pos.getY()].getType() != entity.getValidTerrain()) {
					return false;
				}

			}
		} catch(Exception e) {
			return false;
		}

		return true;
	}

	/** return true if 'entity' can build at position 'position' */
	public boolean canBuild(V2d position, Entity entity) {

		// With an obstacle mask only cells marked 1 or 3 are checked for terrain and occupancy,
		// and cells set in the entity's build mask must not already be flagged in the map's
		// buildMask. Without one, every footprint cell is checked and the build mask is not
		// consulted.
		byte[] mask = entity.getObstacleMask();
		boolean[] entityBuildMask = entity.getBuildMask();

		if (mask != null) {
			int c=0;
			for (int ty=0; ty<entity.getSize().getY(); ty++) {
				for (int tx=0; tx<entity.getSize().getX(); tx++) {
					try {
						if (mask[c] == 1
							|| mask[c] == 3
						) {
							V2d pos = V2d.add(position, new V2d(tx, ty));
							if (!canBuildAtPos(pos, entity)) {
								return false;
							}
						}
						if (entityBuildMask != null && entityBuildMask[c]) {
							if (buildMask[position.getX()+tx][position.getY()+ty]) {
								return false;
							}
						}
						c++;
					} catch(Exception e) {
						return false;
					}
				}
			}
		} else {
			for (int x=0; x<entity.getSize().getX(); x++) {
				for (int y=0; y<entity.getSize().getY(); y++) {
					V2d pos = V2d.add(position, new V2d(x, y));
					if (!canBuildAtPos(pos, entity)) {
						return false;
					}
				}
			}
		}

		return true;
	}


	/**
	 * A cell holding the same entity passes, so an entity's current spot does not block itself.
	 * Unlike isEmpty, a valid terrain of -1 gets no special treatment here.
	 */
	private boolean canBuildAtPos(V2d pos, Mover entity) {
		int x = pos.getX(),
			y = pos.getY();
		try {
			if (entities[x][y] != null) {
				if (entities[x][y] != entity)
					return false;
			}

			if (terrain[x][y] == null) {
				if (bigTerrain[pos.getX()/bigTileSize][pos.getY()/bigTileSize] != entity.getValidTerrain()) {
					return false;
				}
			} else if (terrain[pos.getX()][pos.getY()].getType() != entity.getValidTerrain()) {
				return false;
			}
		} catch(Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * No bounds check: an off-map position throws, unlike getVisibleTile, which returns null.
	 */
	public Terrain getTerrain(V2d pos) {
		return terrain[pos.getX()][pos.getY()];
	}

	public Tile getTile(V2d pos) {
		return tiles[pos.getX()][pos.getY()];
	}

	public Tile getVisibleTile(V2d pos) {
		return isInMap(pos) ? visibleTiles[pos.getX()][pos.getY()] : null;
	}

	public byte getTerrainType(V2d pos) {
		Terrain t = terrain[pos.getX()][pos.getY()];
		return (t != null) ? t.getType() : bigTerrain[pos.getX() / bigTileSize][pos.getY() / bigTileSize];
	}

	/**
	 * Cost depends only on the target cell: its terrain's walking cost, or 5.0 where only big-tile
	 * terrain exists.
	 */
	public float getCost(Mover entity, int sx, int sy, int tx, int ty) {
		Terrain t = terrain[tx][ty];
		return (t != null) ? t.getWalkingCost() : 5.0f;
	}

	/**
	 * Returns at once; the path thread later delivers a FoundPathEvent to the mover, with a null
	 * path when its queue is full.
	 */
	public void findPath(final Mover mover, final V2d from, final V2d to) {
		findPathThread.findPath(mover, from, to);
	}

	/**
	 * Off-map coordinates yield null instead of throwing.
	 */
	public Entity getEntity(final int x, final int y) {
		Entity entity = null;
		try {
			entity = entities[x][y];
		} catch(Exception e) {}
		return entity;
	}

	public Entity getEntity(V2d p) {
		return getEntity(p.getX(), p.getY());
	}

	public V2d getSizeInTiles() {
		return new V2d(getWidthInTiles(), getHeightInTiles());
	}

	@Override
	public void onEntityCreated(Entity entity) {
		// Stamps the entity into every occupied footprint cell, overwriting any previous occupant,
		// then flags its build-mask cells; cells off the map are ignored.
		byte[] mask = entity.getObstacleMask();
		if (mask != null) {
			int c=0;
			for (int ty=0; ty<entity.getSize().getY(); ty++) {
				for (int tx=0; tx<entity.getSize().getX(); tx++) {
					try {
						if (mask[c] == 1
								|| mask[c] == 3
						) {
							entities[entity.getPosition().getX() + tx][entity.getPosition().getY() + ty] = entity;
						}
					} catch(Exception e) {}
					c++;
				}
			}
		} else {
			for (int x=0; x<entity.getSize().getX(); x++) {
				for (int y=0; y<entity.getSize().getY(); y++) {
					try {
						entities[entity.getPosition().getX()+x][entity.getPosition().getY()+y] = entity;
					} catch(Exception e) {}
				}
			}
		}

		boolean[] entityBuildMask = entity.getBuildMask();
		if (entityBuildMask != null) {
			int c=0;
			for (int ty=0; ty<entity.getSize().getY(); ty++) {
				for (int tx=0; tx<entity.getSize().getX(); tx++) {
					try {
						if (entityBuildMask[c]) {
							buildMask[entity.getPosition().getX()+tx][entity.getPosition().getY()+ty] = true;
						}
					} catch(Exception e) {}
					c++;
				}
			}
		}
	}

	/**
	 * Removal must come first: if the new footprint overlaps the old one, clearing afterwards
	 * would erase cells just stamped.
	 */
	@Override
	public void onEntityPositionChanged(Entity entity, V2d previousPosition) {
		removeEntity(entity, previousPosition);
		onEntityCreated(entity);
	}

	@Override
	public void onEntityRemoved(Entity entity) {
		removeEntity(entity, entity.getPosition());
	}

	/**
	 * Clears using the entity's current size and masks at the given position, so these must match
	 * what was in force when it was stamped.
	 */
	private void removeEntity(Entity entity, V2d position) {
		byte[] mask = entity.getObstacleMask();
		if (mask != null) {
			int c=0;
			for (int ty=0; ty<entity.getSize().getY(); ty++) {
				for (int tx=0; tx<entity.getSize().getX(); tx++) {
					try {
						if (mask[c] == 1
							|| mask[c] == 3
						)
							entities[position.getX()+tx][position.getY()+ty] = null;
					} catch(Exception e) {}
					c++;
				}
			}
		} else {
			for (int x=0; x<entity.getSize().getX(); x++) {
				for (int y=0; y<entity.getSize().getY(); y++) {
					try {
						entities[position.getX()+x][position.getY()+y] = null;
					} catch(Exception e) {}
				}
			}
		}

		boolean[] entityBuildMask = entity.getBuildMask();
		if (entityBuildMask != null) {
			int c=0;
			for (int ty=0; ty<entity.getSize().getY(); ty++) {
				for (int tx=0; tx<entity.getSize().getX(); tx++) {
					try {
						if (entityBuildMask[c]) {
							buildMask[position.getX()+tx][position.getY()+ty] = false;
						}
					} catch(Exception e) {}
					c++;
				}
			}
		}
	}

	@Override
	public void onEntitySelected(ArrayList<Entity> selectedEntities) { }

	@Override
	public void onEntityAction(EntityAction action, Entity entity) { }

	/** return an empty nearest position */
	public V2d getEmptyPosition(V2d position, Mover mover) {
		V2d pos = null;

		// An entity on the left or right edge column is searched along that column, alternating
		// below and above: e.g. from (0,10) it tests 10, 11, 9, 12, 8 until both ends leave the
		// map. Corners take this branch because x is tested first.
		if (position.getX() == 0 || position.getX() == getWidthInTiles()-1) {
			for (int y=0; ; y++) {
				int testY1 = position.getY() + y;
				int testY2 = position.getY() - y;
				if ((testY1 >= getHeightInTiles()) && (testY2 < 0)) {
					break;
				}
				if (testY1 < getHeightInTiles()) {
					pos = new V2d(position.getX(), testY1);
					if (isEmpty(pos, mover))
						return pos;
				}
				if (testY2 >= 0) {
					pos = new V2d(position.getX(), testY2);
					if (isEmpty(pos, mover))
						return pos;
				}
			}
		} else if (position.getY() == 0 || position.getY() == getHeightInTiles()-1) {
			// On the top or bottom row the same alternating scan runs along the row.
			for (int x=0; ; x++) {
				int testX1 = position.getX() + x;
				int testX2 = position.getX() - x;
				if ((testX1 >= getWidthInTiles()) && (testX2 < 0)) {
					break;
				}
				if (testX1 < getWidthInTiles()) {
					pos = new V2d(testX1, position.getY());
					if (isEmpty(pos, mover))
						return pos;
				}
				if (testX2 >= 0) {
					pos = new V2d(testX2, position.getY());
					if (isEmpty(pos, mover))
						return pos;
				}
			}
		} else {
			pos = new V2d();
			// Inner positions are searched in square rings of radius 1 to 49 around the start,
			// which itself is never tested; radius 1 covers the 8 neighbours.
			for (int radius=1; radius<50; radius++) {
				for (int x=-radius; x<=radius; x++) {
					for (int y=-radius; y<=radius; y++) {
						if (x == radius || x == -radius
								|| y == radius || y == -radius) {
							pos.setXY(position.getX() + x, position.getY() + y);
							if (isEmpty(pos, mover)) {
								//the position also needs enough passable neighbouring tiles
								int validPos = 0;
								V2d testPos = new V2d();
								for (int xx=-1; xx<=1; xx++) {
									for (int yy=-1; yy<=1; yy++) {
										testPos.setXY(pos.getX() + xx, pos.getY() + yy);
										if (!isTerrainBlocked(mover, testPos.getX(), testPos.getY()))
											validPos++;
									}
								}

								// At least 4 of the 9 cells in the candidate's 3x3 block, itself
								// included, must be passable terrain for the mover.
								if (validPos > 3)
									return pos;
							}
						}
					}
				}
			}
		}

		//search random position...
		for (int i=0; i<10000; i++) {
			// Fallback tries up to 10000 random cells kept 2 tiles away from every edge, checked
			// by isEmpty alone, and returns null if none is free.
			pos = new V2d(RandomGenerator.nextInt(getWidthInTiles()-4)+2, RandomGenerator.nextInt(getHeightInTiles()-4)+2);
			if (isEmpty(pos, mover))
				return pos;
		}

		return null;
	}

	public boolean isInMap(V2d position) {
        return position.getX() >= 0
			&& position.getX() < getWidthInTiles()
			&& position.getY() >= 0
			&& position.getY() < getHeightInTiles();
    }
}
