/*
 * Fixed item parameters, each bound to the value type its text is read as. fromString ignores the
 * constant it is called on and scans all twelve values with a case-insensitive name match. It
 * returns null for an unknown name, and getName gives back the constant's exact upper-case name.
 */
package com.fenrivo.mmo.common.items;

/**
 * The parameters every game knows. In items.list they are written by name, in any case
 * ("LEVEL:3" or "level:3").
 */
public enum CommonItemParam implements ItemParam {
    AMMO_TYPE(ItemValueType.INTEGER),
    BONUS(ItemValueType.MODIFIERS),
    CAN_USE(ItemValueType.INTEGER),
    DESCRIPTION(ItemValueType.STRING),
    DISPLAY_VALUE(ItemValueType.INTEGER),
    DROP(ItemValueType.STRING),
    LEVEL(ItemValueType.INTEGER),
    PLAYER_SLOT(ItemValueType.INTEGER),
    SOUND(ItemValueType.STRING),
    STACKABLE(ItemValueType.INTEGER),
    SUBTYPE(ItemValueType.STRING),
    TWOHAND(ItemValueType.BOOLEAN);

    private final ItemValueType valueType;

    CommonItemParam(ItemValueType valueType) {
        this.valueType = valueType;
    }

    @Override
    public ItemParam fromString(String name) {
        for (CommonItemParam param : values()) {
            if (param.name().equalsIgnoreCase(name)) {
                return param;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public ItemValueType getValueType() {
        return valueType;
    }
}
