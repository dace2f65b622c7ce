package com.solsadex.game.effects;

/**
 * A sound the game plays; its name names the asset gamesounds/<name>.mp3.
 */
public interface Sound {
    String getName();
}
