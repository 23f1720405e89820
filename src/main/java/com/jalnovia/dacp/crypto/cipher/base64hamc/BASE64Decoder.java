/*
 * Decodes Base64 text, read in the given charset, with the MIME decoder. That decoder ignores line
 * breaks and other characters outside the Base64 alphabet, and bad input is reported as
 * CEFormatException.
 */
package com.jalnovia.dacp.crypto.cipher.base64hamc;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes Base64, line breaks allowed.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String data, String charset) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data.getBytes(charset));
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}
