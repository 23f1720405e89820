package com.jalnovia.dacp.crypto.cipher;

import com.jalnovia.dacp.core.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with Base64 text, for the passwords stored in the data-source tables. The key is the
 * setting com.jalnovia.dacp.crypto.cipher.DesCipher.key (8 bytes used). Text that does not
 * decrypt is returned as it is.
 */
public class DesCipher {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String message) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String encryptedData) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return encryptedData;
		}
	}

	private static SecretKeySpec key() {
		String key = Configuration.getInstance().getProperty("com.jalnovia.dacp.crypto.cipher.DesCipher.key");
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}
}
