package com.jalnovia.dacp.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.crypto.impl.AesCipherWrapper;
import com.jalnovia.dacp.crypto.impl.AesMysqlCipherWrapper;
import com.jalnovia.dacp.crypto.impl.Base64CodecWrapper;
import com.jalnovia.dacp.crypto.impl.Base64HamcCodecWrapper;
import com.jalnovia.dacp.crypto.impl.MySqlAesCipherWrapper;
import com.jalnovia.dacp.crypto.impl.ShiftCipherWrapper;

import org.junit.Test;

public class CryptoTest extends AbstractAppTest {

	@Test
	public void everyCipherRoundTrips() {
		String text = "select * from t where id='5'";
		for (Crypto crypto : new Crypto[] { new AesCipherWrapper(), new AesMysqlCipherWrapper(), new MySqlAesCipherWrapper(),
				new Base64CodecWrapper(), new Base64HamcCodecWrapper(), new ShiftCipherWrapper() }) {
			String name = crypto.getClass().getAnnotation(CryptoInst.class).value()[0];
			assertNotEquals(name, text, crypto.encrypt(text));
			assertEquals(name, text, crypto.decrypt(crypto.encrypt(text)));
			assertEquals(name, text, crypto.decrypt(crypto.encrypt(text, "k1"), "k1"));
		}
	}

	@Test
	public void aesMysqlAgreesWithTheDatabase() {
		assertEquals(db.queryForObject("select to_base64(aes_encrypt('abc', 'k1'))", String.class),
				new AesMysqlCipherWrapper().encrypt("abc", "k1"));
	}
}
