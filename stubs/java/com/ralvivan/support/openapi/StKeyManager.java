/*
 * STAND-IN for the handheld's hardware shortcut keys (a device that can't be had here). A screen
 * gets a monitor for a key, resets it with its listener and starts or stops it; pressKey, holdKey
 * and releaseKey stand for a person's finger on the key in the example and the tests, and reach
 * every started monitor of that key on the calling thread.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class StKeyManager {
	public enum ShortcutKey {
		Scan
	}

	private static final List<ShortcutKeyMonitor> started = new ArrayList<ShortcutKeyMonitor>();
	private static int repeats = -1;
	private static long downAt;

	public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(ShortcutKey key) {
		return new ShortcutKeyMonitor(key);
	}

	/** The key goes down. */
	public static void pressKey(ShortcutKey key) {
		repeats = 0;
		downAt = System.currentTimeMillis();
		deliver(key, true);
	}

	/** The key, still down, repeats its key-down. */
	public static void holdKey(ShortcutKey key) {
		repeats++;
		deliver(key, true);
	}

	/** The key comes up. */
	public static void releaseKey(ShortcutKey key) {
		deliver(key, false);
		repeats = -1;
	}

	private static void deliver(ShortcutKey key, boolean down) {
		int held = (int) (System.currentTimeMillis() - downAt);
		for (ShortcutKeyMonitor monitor : new ArrayList<ShortcutKeyMonitor>(started)) {
			if (monitor.key == key && monitor.listener != null) {
				ShortcutKeyMonitor.ShortcutKeyEvent event = new ShortcutKeyMonitor.ShortcutKeyEvent(key, down);
				if (down) {
					monitor.listener.onKeyDown(repeats, held, event);
				} else {
					monitor.listener.onKeyUp(repeats, held, event);
				}
			}
		}
	}

	public static class ShortcutKeyMonitor {
		private final ShortcutKey key;
		private ShortcutKeyListener listener;

		private ShortcutKeyMonitor(ShortcutKey key) {
			this.key = key;
		}

		/** Every key of ShortcutKey is fitted on the handheld. */
		public static boolean isShortcutKeyAvailable(ShortcutKey key) {
			return key != null;
		}

		public void reset(Context context, ShortcutKeyListener listener, Handler handler) {
			this.listener = listener;
		}

		public void startMonitor() {
			if (!started.contains(this)) {
				started.add(this);
			}
		}

		public void stopMonitor() {
			started.remove(this);
		}

		public static final class ShortcutKeyEvent {
			public final ShortcutKey key;
			public final boolean down;

			ShortcutKeyEvent(ShortcutKey key, boolean down) {
				this.key = key;
				this.down = down;
			}
		}

		public interface ShortcutKeyListener {
			void onKeyDown(int currentRepeatTimes, int firstTimeDownDurationInMs, ShortcutKeyEvent currentEvent);

			void onKeyUp(int currentRepeatTimes, int firstTimeDownDurationInMs, ShortcutKeyEvent currentEvent);
		}
	}
}
