/*
 * Checked exception whose constructor also logs its message at error level under the library's
 * tag.
 */
package com.nortatec.android.dwlibsenteriot.common;

import android.util.Log;

public class ExceptionForToast  extends Exception {

	private static final long serialVersionUID = 4753428475775989796L;

	public ExceptionForToast(String msg) {
		super(msg);
		Log.e("com.dwp.dwlibsenteriot", "ExceptionForToast - " + msg);
	}
}
