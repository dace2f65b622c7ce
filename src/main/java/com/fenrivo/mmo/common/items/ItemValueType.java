package com.fenrivo.mmo.common.items;

/**
 * How an item parameter's text in items.list is read (see ClientItemManager.parseLine).
 */
public enum ItemValueType {
    BOOLEAN, INTEGER, LONG, STRING, MODIFIERS, MATRIX
}
