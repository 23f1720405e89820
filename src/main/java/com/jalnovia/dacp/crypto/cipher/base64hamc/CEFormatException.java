package com.jalnovia.dacp.crypto.cipher.base64hamc;

import java.io.IOException;

/**
 * Checked IOException subtype whose only state is the message passed to its constructor.
 */
public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
