/*
 * Registers three purchase packets with an endpoint's Kryo: a request carrying signed data and its
 * signature, and two field-less replies whose class alone signals acceptance or a duplicate. The
 * registration order must match on both ends.
 */
package com.belteza.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

public class PurchaseNetwork {
	public static void register(EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(PacketPurchase.class);
		kryo.register(PacketPurchaseAccepted.class);
		kryo.register(PacketPurchaseDuplicated.class);
	}

	public static class PacketPurchase {
		public PacketPurchase() {
		}

		public PacketPurchase(String signedData, String signature) {
			super();
			this.signedData = signedData;
			this.signature = signature;
		}

		public String signedData;
		public String signature;
	}

	public static class PacketPurchaseAccepted {

	}

	public static class PacketPurchaseDuplicated {

	}
}
