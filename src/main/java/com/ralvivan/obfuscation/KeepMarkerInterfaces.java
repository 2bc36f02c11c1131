package com.ralvivan.obfuscation;

/**
 * Marker interfaces that tell the obfuscator what to keep.
 */
public final class KeepMarkerInterfaces {
	/**
	 * Keeps the implementing class and its member names (native code reads them by name).
	 */
	public interface KeepJustThisClass {
	}
}
