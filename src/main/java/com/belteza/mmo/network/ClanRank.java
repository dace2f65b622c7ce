/*
 * Clan ranks, each with a wire id (val) and a priority that orders authority; a static map turns
 * ids back into ranks, and the permission checks use rank identity or priority.
 */
package com.belteza.mmo.network;

import java.util.HashMap;

public enum ClanRank {
	DUKE(0,3), LORD(2,2), MARSHAL(3,1), MEMBER(1,0), REMOVE(-1,-1);

	/**
	 * Filled once at class initialization; an id not in the map makes getClanRankById return null.
	 */
	private static HashMap<Integer, ClanRank> clanRankById = new HashMap<Integer, ClanRank>(values().length);
	static{
		for (ClanRank clanRank : ClanRank.values()) {
			clanRankById.put(clanRank.getVal(), clanRank);
		}
	}
	private final int val;
	private final int priority;

	ClanRank(int v, int priority) {
		val = v;
		this.priority = priority;
	}

	public static ClanRank getClanRankById(int id) {
		return clanRankById.get(id);
	}

	public int getVal() {
		return val;
	}

	public boolean canBuild() {
		return this == DUKE || this == LORD;
	}

	public boolean canUpgrade() {
		return this == DUKE || this == LORD || this == MARSHAL;
	}

	public boolean canRecruit() {
		// MEMBER (priority 0) and REMOVE (-1) cannot recruit; DUKE, LORD and MARSHAL can.
		return priority > 0;
	}

	public boolean isHigher(ClanRank friendRank) {
		// Strict comparison, so LORD (2) against LORD (2) gives false.
		return this.priority > friendRank.priority;
	}
}
