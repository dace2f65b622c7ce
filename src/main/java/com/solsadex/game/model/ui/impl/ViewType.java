/*
 * Enumerates five view kinds: friends, clan members, clan info, build and allies.
 */
package com.solsadex.game.model.ui.impl;

public enum ViewType {
	FRIENDS,  CLAN_MEMBERS, CLAN_INFO , BUILD, CLAN_ALLIES 
}
