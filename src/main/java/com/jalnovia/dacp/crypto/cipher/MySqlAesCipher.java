/*
 * Encrypts text to uppercase hexadecimal and back with AES in ECB mode, deriving the key from a
 * key string through AesMysqlCipherWrapper with UTF-8. A failed encryption gives null; a failed
 * decryption returns the input unchanged.
 */
package com.jalnovia.dacp.crypto.cipher;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.impl.AesMysqlCipherWrapper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * AES as MySQL's AES_ENCRYPT/AES_DECRYPT do it (key folded into 16 bytes, ECB), as hexadecimal
 * text: HEX(AES_ENCRYPT(text, key)). Without a key the setting
 * com.jalnovia.dacp.crypto.cipher.MySqlAesCipher.key is used. Text that does not decrypt is
 * returned as it is.
 */
public class MySqlAesCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String message) {
		return encrypt(message, defaultKey());
	}

	public static String encrypt(String message, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, AesMysqlCipherWrapper.generateMySqlAesKey(key, "utf-8"));
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two uppercase digits. PKCS5 padding makes the output a multiple of
			// 16 bytes, so "abc" gives 16 bytes and 32 hex characters.
			for (byte b : cipher.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String encryptedData) {
		return decrypt(encryptedData, defaultKey());
	}

	public static String decrypt(String encryptedData, String key) {
		try {
			// Each pair of characters becomes one byte; for example, "FF" parses to 255, which the
			// cast turns into byte -1. An odd length drops the last character. A non-hex pair
			// throws NumberFormatException, and the catch then returns the input.
			byte[] data = new byte[encryptedData.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(encryptedData.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, AesMysqlCipherWrapper.generateMySqlAesKey(key, "utf-8"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return encryptedData;
		}
	}

	private static String defaultKey() {
		String key = Configuration.getInstance().getProperty("com.jalnovia.dacp.crypto.cipher.MySqlAesCipher.key");
		// This runs outside the caller's try, so a missing key reaches the caller as an exception
		// instead of giving null or the input back.
		if (key == null) {
			throw new IllegalStateException("Setting com.jalnovia.dacp.crypto.cipher.MySqlAesCipher.key is not set");
		}
		return key;
	}
}
