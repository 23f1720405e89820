/*
 * Encrypts and decrypts strings with AES, deriving a 16-byte key on every call by XOR-folding the
 * UTF-8 bytes of either the configured default key or a caller-supplied key, then delegating to
 * AesCipher.
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.AesCipher;

import java.io.UnsupportedEncodingException;

import javax.crypto.spec.SecretKeySpec;

/**
 * @describe AES加密算法，mysql模式
 */
@CryptoInst( "aesMysql" )
public class AesMysqlCipherWrapper implements Crypto {

	/**
	 * Read once when the class loads, so later configuration changes are not picked up.
	 */
	private static String DEFAULT_MySQL_SECRET_KEY = Configuration.getInstance().getProperty("com.jalnovia.dacp.crypto.impl.AesMysqlCipherWrapper.key");

	private static String ALGORITHM = "AES";

	public static SecretKeySpec generateMySqlAesKey( String key, String encoding ) {
		try {
			final byte[] finalKey = new byte[16];
			int i = 0;
			// Byte n is XORed into slot n mod 16, so a 20-byte key folds bytes 16 to 19 onto slots
			// 0 to 3, and a shorter key leaves its unused slots zero.
			for( byte b : key.getBytes( encoding ) )
				finalKey[i++%16] ^= b;
			return new SecretKeySpec( finalKey, "AES" );
		} catch (UnsupportedEncodingException e) {
			// Every caller here passes "utf-8", which Java always supports, so this path is not
			// reached from this class.
			throw new RuntimeException( e );
		}
	}

	@Override
	public String encrypt( String message ) {
		return AesCipher.encrypt( message, ALGORITHM, generateMySqlAesKey( DEFAULT_MySQL_SECRET_KEY, "utf-8" ), null );
	}

	@Override
	public String encrypt( String message, String key ) {
		return AesCipher.encrypt( message, ALGORITHM, generateMySqlAesKey( key, "utf-8" ), null );
	}

	@Override
	public String decrypt( String encryptedData ) {
		return AesCipher.decrypt( encryptedData, ALGORITHM, generateMySqlAesKey( DEFAULT_MySQL_SECRET_KEY, "utf-8" ), null );
	}

	@Override
	public String decrypt( String encryptedData, String key ) {
		return AesCipher.decrypt( encryptedData, ALGORITHM, generateMySqlAesKey( key, "utf-8" ), null );
	}

}
