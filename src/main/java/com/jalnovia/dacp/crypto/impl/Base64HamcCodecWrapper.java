/*
 * Adapts Base64HmacCodec to Crypto under the name "base64Hamc". Encoding the same text twice can
 * give different output because of the random seed, yet decode still recovers the text.
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.Base64HmacCodec;

/**
 * @describe base64Hamc算法
 */
@CryptoInst( "base64Hamc" )
public class Base64HamcCodecWrapper implements  Crypto{

    @Override
    public String encrypt(String message) {
        return Base64HmacCodec.encode( message );
    }

    /**
     * The key is ignored, so both overloads share one code path.
     */
    @Override
    public String encrypt(String message , String key) {
        return Base64HmacCodec.encode( message );
    }

    @Override
    public String decrypt(String encryptedData) {
        return Base64HmacCodec.decode( encryptedData );
    }

    /**
     * Key unused here too.
     */
    @Override
    public String decrypt(String encryptedData , String key) {
        return Base64HmacCodec.decode( encryptedData );
    }

}
