/*
 * A level and its xp, set only by the two-argument constructor; the empty one leaves both at zero.
 */
package com.fenrivo.mmo.common;

public class SkillLevel {
    private int level;
    private int xp;

    public SkillLevel() {
    }

    public SkillLevel(int level, int xp) {
        this.level = level;
        this.xp = xp;
    }

    public int getLevel() {
        return level;
    }

    public int getXp() {
        return xp;
    }
}
