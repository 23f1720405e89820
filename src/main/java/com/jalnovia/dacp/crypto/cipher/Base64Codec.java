package com.jalnovia.dacp.crypto.cipher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of UTF-8 text. Text that does not decode is returned as it is.
 */
public class Base64Codec {

	public static String encode(String message) {
		return Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String encoded) {
		try {
			// The MIME decoder skips line breaks and other characters outside the alphabet, so
			// wrapped text decodes.
			return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return encoded;
		}
	}
}
