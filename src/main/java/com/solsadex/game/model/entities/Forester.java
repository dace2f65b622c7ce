/*
 * Building that adds no behaviour of its own.
 */
package com.solsadex.game.model.entities;

import com.solsadex.game.GameContext;

public class Forester extends Building {

    public Forester(GameContext gameContext) {
        super(gameContext);
    }
   
}
