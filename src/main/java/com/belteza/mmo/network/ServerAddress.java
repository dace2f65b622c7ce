package com.belteza.mmo.network;

/**
 * A game server's host and port. Sent over the network, so it keeps a no-arg constructor.
 */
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
