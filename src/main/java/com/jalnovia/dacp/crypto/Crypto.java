/*
 * Contract for reversible string transforms, each available either with the implementation's own
 * default key or with a key supplied by the caller.
 */
package com.jalnovia.dacp.crypto;

public interface Crypto {

	public static final String DEFAULT_SECRET_KEY = "CHANGE_ME_KEY_16";

	public static final String DEFAULT_AES_IV_KEY = "CHANGE_ME_IV_16B";

	public String encrypt( String message );

	public String encrypt( String message, String key );

	public String decrypt( String encryptedData );

	public String decrypt( String encryptedData, String key );
}
