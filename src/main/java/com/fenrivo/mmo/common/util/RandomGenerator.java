package com.fenrivo.mmo.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomGenerator {
    private static final Random random = new Random();

    /**
     * max must be positive, or Random.nextInt throws IllegalArgumentException.
     */
    public static int nextInt(int max) {
        return random.nextInt(max);
    }

    /**
     * Weights are out of 10: with weights 3 and 7, rolls 0-2 pick the first entry and 3-9 the
     * second, in HashMap iteration order. Returns null when the weights sum below 10 and the roll
     * misses, or when there are none (an entity without sounds for a state).
     */
    public static String getRandomString(HashMap<String, Integer> strings) {
        if (strings == null) {
            return null;
        }
        int randomInt = nextInt(10);
        int nextProb = 0;
        for (Map.Entry<String, Integer> pair : strings.entrySet()) {
            if (randomInt < nextProb + pair.getValue()) {
                return pair.getKey();
            }
            nextProb += pair.getValue();
        }
        return null;
    }
}
