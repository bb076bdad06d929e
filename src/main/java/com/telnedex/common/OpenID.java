package com.telnedex.common;

import java.security.MessageDigest;

public class OpenID {

	/**
	 * Hex MD5 of the text's bytes in the given charset.
	 */
	public static String genMD5(String text, String charsetName) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x keeps each byte's leading zero, so the result is always 32 lowercase hex
			// digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
