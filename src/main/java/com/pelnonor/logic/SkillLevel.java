/*
 * Tracks a skill's level and the XP gathered toward its next level.
 */
package com.pelnonor.logic;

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

    public void update(int level, int xp) {
        this.level = level;
        this.xp = xp;
    }

    public void addXpPoints (int points, WorkType workType) {
        xp += points;
        // The threshold is work ratio * 5 * 2^(level+1), and surplus carries over, so one gain can
        // pass several levels. With ratio 1 at level 0, adding 25 gives level 1 with 15 XP, since
        // 15 < 20.
        int xpDelta = xp - getXpNextLevel(workType);
        if (xpDelta >= 0) {
            level++;
            xp = 0;
            addXpPoints(xpDelta, workType);
        }
    }

    public int getXpNextLevel(WorkType workType) {
        return workType.getWorkRatio() * 5 * (int) Math.pow(2, (level + 1));
    }
}
