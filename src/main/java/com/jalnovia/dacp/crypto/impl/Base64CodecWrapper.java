/*
 * Adapts Base64Codec's static encode and decode to Crypto under the name "base64".
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.Base64Codec;

/**
 * @describe base64算法
 */
@CryptoInst( "base64" )
public class Base64CodecWrapper implements Crypto {

    @Override
    public String encrypt(String message) {
        return Base64Codec.encode( message );
    }

    /**
     * The key argument is ignored, so this overload returns the same result as encrypt(message).
     */
    @Override
    public String encrypt(String message , String key) {
        return Base64Codec.encode( message );
    }

    @Override
    public String decrypt(String encryptedData) {
        return Base64Codec.decode( encryptedData );
    }

    /**
     * As with encryption, the key is not used, and decoding depends only on the input.
     */
    @Override
    public String decrypt(String encryptedData , String key) {
        return Base64Codec.decode( encryptedData );
    }

}
