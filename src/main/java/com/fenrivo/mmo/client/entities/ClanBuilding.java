/*
 * Building subtype that only passes the context to its parent.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.GameContext;

public class ClanBuilding extends Building {
    public ClanBuilding(GameContext ctx) {
        super(ctx);
    }
}
