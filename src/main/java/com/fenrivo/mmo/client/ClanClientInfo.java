/*
 * Clan data with members and ranks kept as parallel lists, index for index.
 */
package com.fenrivo.mmo.client;

import java.util.ArrayList;

public class ClanClientInfo {
    public String shortName;
    public String fullName;
    public ArrayList<String> members;
    public ArrayList<Integer> ranks;
    public long gold;

    /**
     * Returns the rank stored at the member's index, or -1 when the name is absent or members is
     * null.
     */
    public int getClanRank(String name) {
        int index = members != null ? members.indexOf(name) : -1;
        if (index != -1) {
            return ranks.get(index);
        }
        return -1;
    }

    public long getGold() {
        return gold;
    }

    public boolean exists() {
        return members != null;
    }
}
