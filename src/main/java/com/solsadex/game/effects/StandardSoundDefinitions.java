package com.solsadex.game.effects;

/**
 * The sounds of the game's own controls.
 */
public enum StandardSoundDefinitions implements Sound {
    CLICK("click");

    private final String name;

    StandardSoundDefinitions(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
