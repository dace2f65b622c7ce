/*
 * Holds one scavenge row as filled by Scavenging: item id, base chance, a chance per named table,
 * and an integer-to-integer element map.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public class ScavengedItem {

    public int id;
    public int chance;
    public HashMap<String, Integer> chances = new HashMap<String, Integer>();
    public HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();
}
