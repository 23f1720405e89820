package com.jalnovia.dacp.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random keys for row ids, tokens and file names.
 */
public class SimpleKey {

	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @return length hexadecimal characters taken from random UUIDs
	 */
	public static String genUuid(int length) {
		// Each UUID adds 32 hex characters. For example, length 40 takes two UUIDs and cuts the
		// result to 40. Length 0 gives "".
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(UUID.randomUUID().toString().replace("-", ""));
		}
		return sb.substring(0, length);
	}

	/**
	 * @return 8 random letters and digits
	 */
	public static String genShortUuid() {
		char[] key = new char[8];
		for (int i = 0; i < key.length; i++) {
			// There are 62 symbols across 8 positions, which gives 62^8, about 2.2e14, possible
			// keys.
			key[i] = CHARS[RANDOM.nextInt(CHARS.length)];
		}
		return new String(key);
	}
}
