/*
 * Encodes bytes as Base64 ASCII text in lines of 76 characters separated by '\n', with no
 * separator after the last line.
 */
package com.jalnovia.dacp.crypto.cipher.base64hamc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 in lines of 76 characters.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return new String(Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data), StandardCharsets.US_ASCII);
	}
}
