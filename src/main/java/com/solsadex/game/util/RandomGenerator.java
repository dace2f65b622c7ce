/*
 * Static helpers for random choices; each call builds a fresh Random rather than sharing one.
 */
package com.solsadex.game.util;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.effects.Sound;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class RandomGenerator {
    public static boolean nextBoolean () {
        Random random = new Random();
        return random.nextBoolean();
    }

    public static int nextInt (int max) {
        Random random = new Random();
        return random.nextInt(max);
    }


    /**
     * Each coordinate is drawn from 0 to radius-1 and its sign flipped on a coin toss, so the
     * point falls in a square around the origin, not a circle.
     */
    public static V2d nextPointInRadius (int radius) {
        V2d point = new V2d(nextInt(radius), nextInt(radius));
        if (nextBoolean()) {
            point.setX(point.getX() * -1);
        }
        if (nextBoolean()) {
            point.setY(point.getY() * -1);
        }
        return point;
    }

    /**
     * Draws 0..9 and walks the entries adding up their weights: with weights 3 and 7, draws 0–2
     * pick the first entry and 3–9 the second. HashMap order is unspecified, and if the weights
     * sum below 10, the higher draws return null.
     */
    public static Sound getRandomSound (HashMap<Sound, Integer> sounds) {
        int randomInt = RandomGenerator.nextInt(10);
        int nextProb = 0;
        Iterator<Map.Entry<Sound, Integer>> it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Sound, Integer> pair = it.next();
            if(randomInt < nextProb + pair.getValue()){
                return pair.getKey();
            } else {
                nextProb += pair.getValue();
            }
        }
        return null;
    }
}
