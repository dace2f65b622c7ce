/*
 * A server's host address and port, as public fields with a no-argument and a full constructor.
 */
package com.fenrivo.mmo.common.network;

public class ServerAddress {
    public String address;
    public int port;

    public ServerAddress() {
    }

    public ServerAddress(String address, int port) {
        this.address = address;
        this.port = port;
    }
}
