/*
 * Horizontal alignment choices for text, stored in TextInfo and passed to labels.
 */
package com.fenrivo.mmo.client.view.texture;

public enum TextAlign {
    LEFT, CENTER, RIGHT
}
