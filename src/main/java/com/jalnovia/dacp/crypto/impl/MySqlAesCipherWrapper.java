/*
 * Adapts MySqlAesCipher's static methods to Crypto under the name "mysqlAes". Every argument is
 * forwarded unchanged, including the caller's key in the two-argument overloads, so behaviour and
 * errors come from MySqlAesCipher.
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.MySqlAesCipher;

/**
 * @describe mysql aes加密解密
 */
@CryptoInst( "mysqlAes" )
public class MySqlAesCipherWrapper implements Crypto {

	@Override
	public String encrypt( String message ) {
		return MySqlAesCipher.encrypt( message );
	}

	@Override
	public String encrypt( String message, String key ) {
		return MySqlAesCipher.encrypt( message, key );
	}

	@Override
	public String decrypt( String encryptedData ) {
		return MySqlAesCipher.decrypt( encryptedData );
	}

	@Override
	public String decrypt( String encryptedData, String key ) {
		return MySqlAesCipher.decrypt( encryptedData, key );
	}

}
