/*
 * Adapts ShiftCipher to Crypto under the name "shift". ShiftCipher returns its input unchanged
 * when the UTF-8 byte count differs from the char count, as with any non-ASCII text.
 */
package com.jalnovia.dacp.crypto.impl;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;
import com.jalnovia.dacp.crypto.cipher.ShiftCipher;

/**
 * @describe ShiftCipher算法
 */
@CryptoInst( "shift" )
public class ShiftCipherWrapper implements Crypto {

    @Override
    public String encrypt(String message) {
        return ShiftCipher.encrypt( message );
    }

    /**
     * ShiftCipher takes no key, so the key is dropped and this overload equals encrypt(message).
     */
    @Override
    public String encrypt(String message , String key) {
        return ShiftCipher.encrypt( message );
    }

    @Override
    public String decrypt(String encryptedData) {
        return ShiftCipher.decrypt( encryptedData );
    }

    /**
     * Likewise the key is discarded for decryption.
     */
    @Override
    public String decrypt(String encryptedData , String key) {
        return ShiftCipher.decrypt( encryptedData );
    }

}
