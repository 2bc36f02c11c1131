package com.ralvivan.support.util;

/**
 * Debug log of the support library, written to standard output. It is off unless the system
 * property com.ralvivan.log2 is "true".
 */
public final class Log2 {
	public static boolean isEnabled() {
		return Boolean.getBoolean("com.ralvivan.log2");
	}

	public static void debug(String tag, String msg) {
		System.out.println("D/" + tag + ": " + msg);
	}
}
