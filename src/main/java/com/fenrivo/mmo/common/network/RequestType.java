package com.fenrivo.mmo.common.network;

/**
 * What PacketRequestInfo asks for; its ordinal() is sent, so both ends must keep this order.
 */
public enum RequestType {
    GET_BACKPACK, GET_BACKPACK_AND_CHARACTER, GET_CLAN_ALLIES, GET_CLAN_ANNOUNCEMENT, GET_CLAN_INFO,
    GET_FRIENDS, GET_INFORMATION, GET_QUEST_LOG, GET_RANKING, GET_WORK_RANKING
}
