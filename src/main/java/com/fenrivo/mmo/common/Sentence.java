package com.fenrivo.mmo.common;

/**
 * One line of a conversation: said by the player (my) or by the other side.
 */
public class Sentence {
    private boolean my;
    private String text;

    public Sentence() {
    }

    public Sentence(boolean my, String text) {
        this.my = my;
        this.text = text;
    }

    public boolean isMy() {
        return my;
    }

    public String getText() {
        return text;
    }
}
