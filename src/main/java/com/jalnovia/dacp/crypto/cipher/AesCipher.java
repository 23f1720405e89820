/*
 * Encrypts and decrypts UTF-8 text as Base64 through two general methods that take any algorithm,
 * key and optional IV. The short overloads supply AES/CBC/PKCS5Padding, a 16-byte key made from a
 * key string, and a fixed IV. A failed encryption gives null; a failed decryption hands the input
 * back.
 */
package com.jalnovia.dacp.crypto.cipher;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.Crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with Base64 text. A key is used as its UTF-8 bytes, cut or zero-padded to 16; without a key
 * the setting com.jalnovia.dacp.crypto.cipher.AesCipher.key is used. Text that does not decrypt
 * is returned as it is.
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * defaultKey is read on every call, and its IllegalStateException reaches the caller because
	 * it is thrown outside any catch.
	 */
	public static String encrypt(String message) {
		return encrypt(message, defaultKey());
	}

	public static String encrypt(String message, String key) {
		return encrypt(message, TRANSFORMATION, keySpec(key), iv());
	}

	public static String decrypt(String encryptedData) {
		return decrypt(encryptedData, defaultKey());
	}

	public static String decrypt(String encryptedData, String key) {
		return decrypt(encryptedData, TRANSFORMATION, keySpec(key), iv());
	}

	/**
	 * @param iv null for an algorithm without one
	 */
	public static String encrypt(String message, String algorithm, SecretKeySpec key, IvParameterSpec iv) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			if (iv == null) {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			}
			return Base64.getEncoder().encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String encryptedData, String algorithm, SecretKeySpec key, IvParameterSpec iv) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			if (iv == null) {
				cipher.init(Cipher.DECRYPT_MODE, key);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key, iv);
			}
			// Whitespace around the text is trimmed before Base64 decoding. Bad Base64, a wrong
			// key and bad padding all land in the catch, which returns the input unchanged, so the
			// caller gets the same result for plain text and for a failed decryption.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return encryptedData;
		}
	}

	static SecretKeySpec keySpec(String key) {
		// Arrays.copyOf cuts or zero-pads the UTF-8 bytes to 16. For example, key "abc" becomes 3
		// bytes plus 13 zero bytes, and a 20-byte key keeps its first 16, giving AES-128.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	private static IvParameterSpec iv() {
		// The IV is the same on every call, so one message under one key always encrypts to the
		// same text.
		return new IvParameterSpec(Arrays.copyOf(Crypto.DEFAULT_AES_IV_KEY.getBytes(StandardCharsets.UTF_8), 16));
	}

	private static String defaultKey() {
		String key = Configuration.getInstance().getProperty("com.jalnovia.dacp.crypto.cipher.AesCipher.key");
		if (key == null) {
			throw new IllegalStateException("com.jalnovia.dacp.crypto.cipher.AesCipher.key is not set");
		}
		return key;
	}
}
