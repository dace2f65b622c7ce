package com.fenrivo.mmo.common.network;

/**
 * What PacketItemAction does with an item; its ordinal() is sent.
 */
public enum ItemAction {
    INSPECT, STORE, TAKE, USE, WEAR, WEAR2
}
