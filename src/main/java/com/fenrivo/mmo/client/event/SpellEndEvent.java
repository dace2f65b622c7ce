package com.fenrivo.mmo.client.event;

import com.fenrivo.mmo.client.ui.Icon;

/**
 * The time of a state animation shown over an entity is up; the entity takes the icon away.
 */
public class SpellEndEvent extends GameEvent {
    private final Icon animation;

    public SpellEndEvent(Icon animation) {
        super(SPELL_END);
        this.animation = animation;
    }

    public Icon getAnimation() {
        return animation;
    }
}
