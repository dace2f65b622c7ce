package com.fenrivo.mmo;

/**
 * Base64 text of bytes, as purchase receipts are sent to the server.
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
