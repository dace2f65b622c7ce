package com.solsadex.game;

/**
 * What a text input accepts: a line of text, a number, or text of any length.
 */
public enum TextInputType {
	TEXT, NUMBER, UNLIMITED_TEXT
}
