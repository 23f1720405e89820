package com.jalnovia.dacp.crypto.cipher;

import java.io.UnsupportedEncodingException;

/** 
 * 一种简单的位移加密方法
 *
 */
public class ShiftCipher {
	/**
	 * Indexes run 0..63, so this table needs 64 distinct chars below 128, and decrypt depends on
	 * their order.
	 */
	private static final char[] CODE_TABLE = "MEI-KeFuNVdlt19HPT3DnvOWm2bjrz7s08LGBQYgow4UckCSiaqy6JRZhpx5XfA/"
			.toCharArray();
	/**
	 * Reverse lookup from a table char to its index; -1 marks chars not in the table.
	 */
	private static final byte[] CONVERT_CODE_TABLE = new byte[128];

	static {
		for( int i = 0; i < 128; i++ ) {
			CONVERT_CODE_TABLE[i] = -1;
		}

		for( int i = 0; i < CODE_TABLE.length; i++ ) {
			CONVERT_CODE_TABLE[CODE_TABLE[i]] = (byte) i;
		}
	}

	public static String encrypt(String message) {
		try {
			byte[] bytes = message.getBytes("utf-8");
			int length = message.length();
			// Each char is packed as 7 bits, so input whose UTF-8 length differs from its char
			// count is returned unchanged.
			if( bytes.length != length ) {
				// can not encrypt
				return message;
			}
			// Every 6 input chars become 7 output chars, and a last group of k chars becomes k+1:
			// 8 chars give 7 + 3 = 10.
			char[] arr = message.toCharArray();
			// Builds the new array.
			char[] newArr = new char[arr.length + ((arr.length % 6) == 0 ? 0
					: 1) + (arr.length / 6)];

			int newCharIdx = 0;

			for( int i = 0; i < arr.length; i += 6 ) {
				{
					// Finds this character's code in the table.
					int ch = arr[i];
					// The first output char holds the top 6 bits of the first 7-bit char.
					int code = ch >> 1;
					newArr[newCharIdx++] = CODE_TABLE[code];
				}

				// Determines how much bytes to process.
				int len = 6;

				if( ((arr.length - i) < 6) && ((arr.length - i) > 0)) {
					// Only the last group can be short, and its size is length % 6.
					len = (arr.length % 6);
				}

				// Build the second character.
				if( len > 0 ) {
					int cur = arr[i];
					int nxt = (len == 1 ? 0 : arr[i + 1]);

					// The lower 1 bit of the first character and the higher 5 bit of
					// the second character.
					int hi = (cur & 1) << 5;
					int lo = nxt >> 2;
					newArr[newCharIdx++] = CODE_TABLE[hi | lo];
				}

				// Build the third character.
				if( len > 1 ) {
					int cur = arr[i + 1];
					int nxt = (len == 2 ? 0 : arr[i + 2]);

					// The lower 2 bits of the second character and the higher 4 bits of
					// the third character.
					int hi = (cur & 3) << 4;
					int lo = nxt >> 3;
					newArr[newCharIdx++] = CODE_TABLE[hi | lo];
				}

				// Build the 4th character.
				if( len > 2 ) {
					int cur = arr[i + 2];
					int nxt = (len == 3 ? 0 : arr[i + 3]);

					// The lower 3 bits of the third character and the higher 3 bits of
					// the fourth character.
					int hi = (cur & 7) << 3;
					int lo = nxt >> 4;
					newArr[newCharIdx++] = CODE_TABLE[hi | lo];
				}

				// Build the 5th character.
				if( len > 3 ) {
					int cur = arr[i + 3];
					int nxt = (len == 4 ? 0 : arr[i + 4]);

					// The lower 4 bits of the fourth character and the higher 2 bits of
					// the fifth character.
					int hi = (cur & 0xF) << 2;
					int lo = nxt >> 5;
					newArr[newCharIdx++] = CODE_TABLE[hi | lo];
				}

				// Build the 6th character.
				if( len > 4 ) {
					int cur = arr[i + 4];
					int nxt = (len == 5 ? 0 : arr[i + 5]);

					// The lower 5 bits of the fifth character and the higher 1 bit of
					// the sixth character.
					int hi = (cur & 0x1F) << 1;
					int lo = nxt >> 6;
					newArr[newCharIdx++] = CODE_TABLE[hi | lo];
				}

				// Build the 7th character.
				if( len > 5 ) {
					int cur = arr[i + 5];

					// The lower 6 bits of the sixth character.
					int hi = cur & 0x3F;
					newArr[newCharIdx++] = CODE_TABLE[hi];
				}

			}
			return new String(newArr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return message;
	}

	public static String decrypt(String encryptedData) {
		try {
			byte[] bytes = encryptedData.getBytes("utf-8");
			int length = encryptedData.length();
			if( bytes.length != length ) {
				// can not decrypt
				return encryptedData;
			}

			char[] arr = encryptedData.toCharArray();

			// This inverts encrypt's sizing: 7 chars give back 6, and a last group of k chars
			// gives k-1, so 10 chars give 6 + 2 = 8.
			char[] newArr = new char[arr.length - ((arr.length % 7) == 0 ? 0
					: 1) - (arr.length / 7)];
			int newCharIdx = 0;

			for( int i = 0; i < arr.length; i += 7 ) {

				// Determines how much bytes to process.
				int len = 7;

				if( ((arr.length - i) < 7) && ((arr.length - i) > 0)) {
					len = (arr.length % 7);
				}

				// Build the first character.
				if( len > 1 ) {
					int hi = CONVERT_CODE_TABLE[arr[i]];
					int lo = CONVERT_CODE_TABLE[arr[i + 1]];
					hi = hi << 1;
					// The top bit of the second 6-bit code supplies the low bit of the first char.
					lo = lo >> 5;
					newArr[newCharIdx++] = (char) (hi | lo);
				}

				// Build the second character.
				if( len > 2 ) {
					int hi = CONVERT_CODE_TABLE[arr[i + 1]];
					int lo = CONVERT_CODE_TABLE[arr[i + 2]];
					hi = (hi & 0x1F) << 2;
					lo = lo >> 4;
					newArr[newCharIdx++] = (char) (hi | lo);
				}

				// Build the third character
				if( len > 3 ) {
					int hi = CONVERT_CODE_TABLE[arr[i + 2]];
					int lo = CONVERT_CODE_TABLE[arr[i + 3]];
					hi = (hi & 0xF) << 3;
					lo = lo >> 3;
					newArr[newCharIdx++] = (char) (hi | lo);
				}

				// Build the 4th character.
				if( len > 4 ) {
					int hi = CONVERT_CODE_TABLE[arr[i + 3]];
					int lo = CONVERT_CODE_TABLE[arr[i + 4]];
					hi = (hi & 0x07) << 4;
					lo = lo >> 2;
					newArr[newCharIdx++] = (char) (hi | lo);
				}

				// Build the 5th character.
				if( len > 5 ) {
					int hi = CONVERT_CODE_TABLE[arr[i + 4]];
					int lo = CONVERT_CODE_TABLE[arr[i + 5]];
					hi = (hi & 0x3) << 5;
					lo = lo >> 1;
					newArr[newCharIdx++] = (char) (hi | lo);
				}

				// Build the 6th character.
				if( len > 6 ) {
					int hi = CONVERT_CODE_TABLE[arr[i + 5]];
					int lo = CONVERT_CODE_TABLE[arr[i + 6]];
					hi = (hi & 0x1) << 6;
					// The sixth char takes the whole last 6-bit code as its low bits, so lo is not
					// shifted.
					newArr[newCharIdx++] = (char) (hi | lo);
				}

			}
			return new String(newArr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	/**
	 * The non-ASCII sample is returned unchanged by both calls, so the check prints true.
	 */
	public static void main(String[] args) {
		String text = "12835748953950932";
		text = "中国";
		System.out.println(encrypt(text));
		System.out.println(decrypt(encrypt(text)));
		System.out.println(text.equals(decrypt(encrypt(text))));
	}
}
