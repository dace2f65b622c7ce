package com.solsadex.game;

/**
 * Told by a level loader when the next map is to be loaded. This client changes maps on the
 * server's word (PacketChangeMap), so nothing registers one.
 */
public interface OnLoadNextMapListener {
}
