package com.fenrivo.mmo.common.items;

/**
 * A named item parameter. Each one also stands for its set of parameters: fromString finds the
 * member of that set with the given name, or gives null.
 */
public interface ItemParam {

    ItemParam fromString(String name);

    String getName();

    ItemValueType getValueType();
}
