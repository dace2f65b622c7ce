/*
 * Holds a clan's names, parallel lists of member names and rank ids, and gold, and resolves a
 * member's rank through ClanRank.
 */
package com.belteza.mmo.network;

import java.util.ArrayList;

public class ClanInfo {
	public String shortName;
	public String fullName;
	public ArrayList<String> members;
	public ArrayList<Integer> ranks;
	private int gold;

	public ClanInfo() {
	}

	public ClanInfo(String shortName, String fullName, ArrayList<String> members, ArrayList<Integer> ranks, int gold) {
		this.shortName = shortName;
		this.fullName = fullName;
		this.members = members;
		this.ranks = ranks;
		this.gold = gold;
	}

	public ClanRank getClanRank(String member) {
		int idx = members.indexOf(member);
		// The rank id at the member's index is mapped to a ClanRank; a name not in the list yields
		// REMOVE.
		return idx != -1 ? ClanRank.getClanRankById(ranks.get(idx)) : ClanRank.REMOVE;
	}

	public int getGold() {
		return gold;
	}

}
