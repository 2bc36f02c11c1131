package com.nortatec.android.dwlibsenteriot.util;

/**
 * Conversions of raw tag data.
 */
public final class DataTransfer {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The bytes as upper-case hex, two digits a byte: {0x30, 0xA1} gives "30A1".
	 */
	public static String xGetString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
