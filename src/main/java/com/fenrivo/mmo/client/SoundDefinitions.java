package com.fenrivo.mmo.client;

/**
 * Sounds the client plays by itself; the name is the sound file's.
 */
public enum SoundDefinitions {
    COW("cow"),
    OPEN("open"),
    PUNCH("punch"),
    SHOT1("shot1");

    private final String name;

    SoundDefinitions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
