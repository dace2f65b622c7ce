package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.util.V2d;

/**
 * The textures every game type uses. Each constant is one texture sheet, by its asset name and
 * frame size.
 */
public enum CommonPack implements FixedPack {
    FRAME("frame", 384, 288),
    UI_CONTROLLS("ui_controlls", 64, 64),
    ITEMS1("items/1", 96, 96),
    BACKPACK("backpack.jpg", 576, 976),
    MAN_CHARACTER_ITEMS("man_character_items", 288, 384),
    WOMAN_CHARACTER_ITEMS("woman_character_items", 288, 384),
    ITEM_FRAME("item_frame", 96, 96),
    CHAT_FRAME("chat_frame", 320, 192),
    BRACKET("bracket", 48, 32),
    BAR("bar", 256, 16),
    NULL("null", 64, 64),
    ACTION_BUTTONS("action_buttons", 64, 64),
    FACTORS("factors", 64, 32),
    UI_ICONS("ui_icons", 32, 32),
    MANA("mana", 32, 4),
    LIFE("life", 32, 4),
    PAGE_BUTTONS("page_buttons", 128, 128),
    TEXT_BUTTONS("text_buttons", 128, 64),
    UNIT_FRAME("unit_frame", 196, 207),
    ARROWS("arrows", 16, 16),
    FRAMES("frames", 64, 64),
    TOWER_RANGE("tower_range", 512, 512),
    COW("cow", 96, 96),
    CONTEXT_BUTTONS("context_buttons", 64, 64),
    SEPARATOR("separator", 512, 4),
    VSEPARATOR("vseparator", 4, 512),
    CLAN_TABS("clan_tabs", 64, 64),
    LIST_ICONS("list_icons", 32, 32),
    FRAME_B("frame_b", 384, 352),
    POINTS("points", 4, 4),
    DEFEATED("defeated", 256, 256),
    MAP_BORDER("map_border", 100, 100),
    JOYSTICK_FIRE("joystick_fire", 128, 128),
    DISCONNECTED("disconnected", 128, 128),
    CLAN_BUILDINGS("clan_buildings", 128, 128),
    RANKS("ranks", 128, 128),
    SKILLS("skills", 64, 64),
    BUILD_FIELD("build_field", 64, 64),
    MAIN_BUTTONS("main_buttons", 64, 64),
    JOYSTICK("joystick", 64, 64),
    SKILLS_ICONS("skills_icons", 64, 64),
    SKILLS_ACTIVE("skills_active", 64, 64),
    QUEST_ICONS("quest_icons", 64, 64),
    SIMPLEST_BACK("simplest_back", 256, 16),
    SIMPLEST_BAR("simplest_bar", 256, 16);

    private final TexturePack pack;

    CommonPack(String name, int width, int height) {
        pack = new TexturePack(name, new V2d(width, height), null);
    }

    @Override
    public TexturePack getTexturePack() {
        return pack;
    }
}
