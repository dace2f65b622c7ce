package com.fenrivo.mmo.common.network;

/**
 * The purchase server's protocol: the client sends a store's signed purchase and the server
 * answers accepted or duplicated.
 */
public class PurchaseNetwork {

    /**
     * Kryo gives ids in registration order, so both ends must register this array in this order.
     */
    public static Class[] packetTypes = {
        PacketPurchaseV2.class,
        PacketPurchaseAccepted.class,
        PacketPurchaseDuplicated.class
    };

    public static class PacketPurchaseV2 {
        public String signedData;
        public String signature;
        public String login;

        public PacketPurchaseV2() {
        }

        public PacketPurchaseV2(String signedData, String signature, String login) {
            this.signedData = signedData;
            this.signature = signature;
            this.login = login;
        }
    }

    public static class PacketPurchaseAccepted {
    }

    public static class PacketPurchaseDuplicated {
    }
}
