package com.jalnovia.dacp.crypto.cipher;

import com.jalnovia.dacp.core.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * DES with Base64 text, for the passwords stored in the data-source tables, through AesCipher's
 * cipher work. The key is the setting com.jalnovia.dacp.crypto.cipher.DesCipher.key (8 bytes
 * used). Text that does not decrypt is returned as it is.
 */
public class DesCipher {

	/**
	 * ECB takes no IV, which is why null is passed as the IV.
	 */
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String message) {
		return AesCipher.encrypt(message, TRANSFORMATION, key(), null);
	}

	public static String decrypt(String encryptedData) {
		return AesCipher.decrypt(encryptedData, TRANSFORMATION, key(), null);
	}

	private static SecretKeySpec key() {
		String key = Configuration.getInstance().getProperty("com.jalnovia.dacp.crypto.cipher.DesCipher.key");
		// Example: a 10-byte setting keeps its first 8 bytes, and a 5-byte one gains 3 zero bytes.
		// Without the setting the key is null, so encrypt returns null and decrypt returns its
		// input.
		return key == null ? null : new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}
}
