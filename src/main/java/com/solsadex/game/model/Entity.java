package com.solsadex.game.model;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.map2d.impl.Path;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A thing on the game map: a unit, a building, a chest.
 */
public interface Entity extends Mover {

    int getId();

    void setId(int id);

    EntityType getType();

    /**
     * The types this entity attacks; it may pass their cells when next to them.
     */
    ArrayList<EntityType> getEnemyType();

    /**
     * Per cell of its size, row by row: 1 or 3 where it stands, else null for every cell.
     */
    byte[] getObstacleMask();

    /**
     * Per cell of its size, row by row: true where nothing else may be built; or null.
     */
    boolean[] getBuildMask();

    Path getPath();

    boolean isValidPosition(V2d position);

    HashMap<FactorType, Integer> getFactors();

    void setEntitiesListener(EntitiesListener entitiesListener);

    EntitiesListener getEntitiesListener();

    void init();

    void start();

    void remove();

    void release();

    /**
     * Takes over the settings of the template entity it was cloned from.
     */
    void copy(Entity initialEntity);
}
