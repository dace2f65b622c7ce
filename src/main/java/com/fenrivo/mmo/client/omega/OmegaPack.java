/*
 * Each constant builds its TexturePack once, when the enum is loaded, and getTexturePack hands
 * back that same instance on every call.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.FixedPack;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The textures of the Omega interface. Each constant is one texture sheet, by its asset name and
 * frame size.
 */
public enum OmegaPack implements FixedPack {
    MAP_BORDER("map_border", 110, 110),
    SLOTS_H("slots_h", 256, 60),
    SLOTS_H2("slots_h2", 92, 100),
    SLOTS_V("slots_v", 212, 100),
    FILL("fill", 128, 64),
    TOP("top", 256, 32),
    BACKPACK_GRID("backpack_grid", 322, 259),
    BACKGROUND("background", 512, 512),
    FRAME("frame", 159, 108),
    /**
     * OmegaBackGUI uses frames 0 to 2 of TAB_BUTTONS and frames 0 to 15 of TAB_ICONS: index for
     * the chosen look and index + 8 for the other, across eight tabs.
     */
    TAB_BUTTONS("omega/tab_buttons", 42, 29),
    TAB_ICONS("omega/tab_icons", 40, 22),
    BLACK("black", 32, 32),
    BIG_FRAME_H("big_frame_h", 503, 247),
    BIG_FRAME_V("big_frame_v", 317, 416),
    BUTTONS("buttons", 32, 32),
    CRAFT_CATEGORIES("craft_categories", 16, 16),
    PERK_CATEGORIES("perk_categories", 32, 16),
    PERK_CATEGORIES_SEL("perk_categories_sel", 32, 16);

    private final TexturePack pack;

    OmegaPack(String name, int width, int height) {
        pack = new TexturePack(name, new V2d(width, height), null);
    }

    @Override
    public TexturePack getTexturePack() {
        return pack;
    }
}
