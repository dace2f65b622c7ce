/*
 * Single-method callback handed each received packet, returning a boolean result.
 */
package com.solsadex.game;

public interface PacketListener {
	boolean onReceivePacket(Object packet);
}
