/*
 * A clan rank with a name, privileges and priority, ordered by priority.
 */
package com.fenrivo.mmo.client;

import java.util.ArrayList;

public class ClientClanRank implements Comparable<ClientClanRank> {

    String name;
    int priority;
    ArrayList<String> privileges;

    public String getName() {
        return name;
    }

    public ArrayList<String> getPrivileges() {
        return privileges;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Ranks sort by ascending priority: priority 1 comes before priority 3, since 1 - 3 is
     * negative.
     */
    @Override
    public int compareTo(ClientClanRank o) {
        return priority - o.getPriority();
    }
}
