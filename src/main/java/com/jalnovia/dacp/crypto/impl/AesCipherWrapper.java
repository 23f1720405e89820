/*
 * Exposes AesCipher's static methods through Crypto under the name "aes". Each method forwards its
 * arguments unchanged, so key defaults, output format and failure handling all come from
 * AesCipher.
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.AesCipher;

/**
 * @describe AES加密算法
 */
@CryptoInst( "aes" )
public class AesCipherWrapper implements Crypto {

	@Override
	public String encrypt( String message ) {
		return AesCipher.encrypt( message );
	}

	@Override
	public String encrypt( String message, String key ) {
		return AesCipher.encrypt( message, key );
	}

	@Override
	public String decrypt( String encryptedData ) {
		return AesCipher.decrypt( encryptedData );
	}

	@Override
	public String decrypt( String encryptedData, String key ) {
		return AesCipher.decrypt( encryptedData, key );
	}

}
