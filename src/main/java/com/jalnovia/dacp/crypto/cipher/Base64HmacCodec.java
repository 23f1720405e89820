/*
 * Reversibly scrambles text: encode XORs the UTF-8 bytes with a random mask, reverses their order,
 * appends the seed and Base64-encodes the result; decode undoes these steps in reverse.
 */
package com.jalnovia.dacp.crypto.cipher;

import com.jalnovia.dacp.crypto.cipher.base64hamc.BASE64Decoder;
import com.jalnovia.dacp.crypto.cipher.base64hamc.BASE64Encoder;

/**
 * base64自定义加密解密算法.实现加密解密
 * 
 */
public class Base64HmacCodec {
	private static String charset = "utf-8";

	public static String encode(String srcStr) {
		BASE64Encoder encoder = new BASE64Encoder();
		// Seed is 1..100 and stored as a byte; the XOR mask is seed % 32, so a seed of 37 gives 5.
		int intRnd = (int) (100 * Math.random() + 1);
		byte[] srcByteArr;
		try {
			srcByteArr = srcStr.getBytes(charset);
		} catch (Exception e) {
			// A null input also ends here, because getBytes throws inside the try, so encode
			// returns "".
			return "";
		}
		byte[] resultByteArr = new byte[srcByteArr.length + 1];
		for (int i = 0; i < resultByteArr.length - 1; i++) {
			byte tmpByte = srcByteArr[i];
			tmpByte = (byte) (tmpByte ^ (intRnd % 32));
			// Byte i goes to slot length-2-i, which reverses the order and leaves the last slot
			// for the seed.
			resultByteArr[resultByteArr.length - 2 - i] = tmpByte;
		}
		resultByteArr[resultByteArr.length - 1] = (byte) intRnd;
		return encoder.encode(resultByteArr);
	}

	public static String decode(String srcStr) {
		try {
			if (srcStr == null || "".equals(srcStr)) {
				return srcStr;
			}
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] srcByteArr = decoder.decodeBuffer(srcStr, charset);
			// The seed stays positive when widened from byte, so the same mask is rebuilt.
			int intRnd = srcByteArr[srcByteArr.length - 1];
			byte[] resultByteArr = new byte[srcByteArr.length - 1];
			for (int i = 0; i < srcByteArr.length - 1; i++) {
				byte tmpByte = srcByteArr[i];
				tmpByte = (byte) (tmpByte ^ (intRnd % 32));
				resultByteArr[resultByteArr.length - 1 - i] = tmpByte;
			}
			return new String(resultByteArr, charset);
		} catch (Exception e) {
			// Any exception, such as an empty decoded buffer, yields this fixed text.
			return "failed decrypt String";
		}
	}
}
