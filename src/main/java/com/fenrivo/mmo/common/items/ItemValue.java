package com.fenrivo.mmo.common.items;

import java.util.HashMap;

/**
 * The value of one item parameter: a Boolean, Integer, String, modifiers map (name to amount) or
 * colour matrix, as its ItemValueType says. A getter of another kind of value throws
 * ClassCastException.
 */
public class ItemValue {
    final Object value;

    public ItemValue(Boolean value) {
        this.value = value;
    }

    public ItemValue(int value) {
        this.value = value;
    }

    public ItemValue(String value) {
        this.value = value;
    }

    public ItemValue(HashMap<String, Integer> modifiers) {
        this.value = modifiers;
    }

    public ItemValue(float[] matrix) {
        this.value = matrix;
    }

    public String getText() {
        return (String) value;
    }

    public long getLong() {
        return ((Number) value).longValue();
    }

    public boolean isTrue() {
        return (Boolean) value;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Integer> getModifiers() {
        return (HashMap<String, Integer>) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
