package com.nortatec.android.dwlibsenteriot.util;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock for one activity. It is built in the activity's field initialisers, before
 * the activity has a context, so the PowerManager is asked for on the first acquire.
 */
public class PartialWakeLocker {
	private final Activity mActivity;
	private final String mTag;
	private PowerManager.WakeLock mWakeLock;

	public PartialWakeLocker(Activity activity, String tag) {
		mActivity = activity;
		mTag = tag;
	}

	public void wakeLockAcquire() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mTag);
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	public void wakeLockRelease() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
