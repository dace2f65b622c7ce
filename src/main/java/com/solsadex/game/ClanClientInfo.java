/*
 * Client copy of clan data: full and short names, gold, minimum level, and parallel lists of
 * member names and rank ids, checked against the local player's name.
 */
package com.solsadex.game;

import com.belteza.mmo.network.ClanRank;

import java.util.ArrayList;

public class ClanClientInfo {

	public String fullName;
	public String shortName;
	
	public ArrayList<Integer> ranks;
	public ArrayList<String> members;

	public long gold;
	public int minimumLevel;
	private String playerName;

	public ClanClientInfo() {
		
	}
	
	public ClanClientInfo(String playerName) {
		this.playerName = playerName;
	}

	/**
	 * A member's rank id sits at the same index in ranks as the name does in members. A null
	 * member list or an unknown name gives REMOVE.
	 */
	public ClanRank getClanRank(String name) {
		int pos = members != null ? members.indexOf(name) : -1;
		return pos != -1 ? ClanRank.getClanRankById(ranks.get(pos)) : ClanRank.REMOVE;
	}
	
	public long getGold() {
		return gold;
	}
	
	/**
	 * False until a member list has arrived, and false when the player is not in it.
	 */
	public boolean exists() {
		return members != null && members.contains(playerName);
	}
	
	public ClanRank getMyClanRank() {
		return getClanRank(playerName);
	}

	public String getPlayerName() {
		return playerName;
	}
	
	public int getMinimumLevel() {
		return minimumLevel;
	}

}
