package com.nortatec.android.dwlibsenteriot.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the library's screens. mActivityAbstract is the running activity, the context that the
 * screens' wait dialogs are built on.
 */
public abstract class Activity_Abstract extends Activity {
	protected Activity mActivityAbstract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityAbstract = this;
	}
}
