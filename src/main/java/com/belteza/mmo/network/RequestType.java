/*
 * Five kinds of information request, one per constant.
 */
package com.belteza.mmo.network;

public enum RequestType{
	GET_FRIENDS,GET_CLAN_ALLIES,GET_CLAN_MEMEBERS,GET_INFORMATIONS,GET_CLAN_ANNOUNCEMENT;
}
