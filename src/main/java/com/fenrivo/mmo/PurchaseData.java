/*
 * Holds a signed purchase payload and its signature as two public strings.
 */
package com.fenrivo.mmo;

public class PurchaseData {
    public String signedData;
    public String signature;

    public PurchaseData(String signedData, String signature) {
        this.signedData = signedData;
        this.signature = signature;
    }

    public PurchaseData() {
    }
}
