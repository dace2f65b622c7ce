package com.fenrivo.mmo.client;

/**
 * Receives the packets it was registered for.
 */
public interface PacketListener {
    void onReceivePacket(Object packet);
}
