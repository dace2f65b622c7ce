package com.fenrivo.mmo.client;

/**
 * What a text input accepts: digits, a text up to the maximum length, or any text.
 */
public enum TextInputType {
    NUMBER, TEXT, UNLIMITED_TEXT
}
