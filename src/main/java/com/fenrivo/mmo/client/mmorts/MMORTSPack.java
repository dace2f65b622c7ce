package com.fenrivo.mmo.client.mmorts;

import com.fenrivo.mmo.client.FixedPack;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The textures of the MMORTS interface. Each constant is one texture sheet, by its asset name and
 * frame size.
 */
public enum MMORTSPack implements FixedPack {
    ARROW("arrow", 32, 32),
    BACK("back", 317, 416),
    DAMAGE_TYPE("damage_type", 32, 32),
    PARAMETERS("parameters", 32, 32),
    SLOTS("slots", 212, 100),
    VERTICAL_BACK("vertical_back", 16, 64),
    VERTICAL_BAR("vertical_bar", 16, 64),
    WEAPON_CHANGE("weapon_change", 64, 64);

    private final TexturePack pack;

    MMORTSPack(String name, int width, int height) {
        pack = new TexturePack(name, new V2d(width, height), null);
    }

    @Override
    public TexturePack getTexturePack() {
        return pack;
    }
}
