package com.nortatec.android.dwlibsenteriot.senter;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortatec.android.dwlibsenteriot.common.ExceptionForToast;
import com.ralvivan.support.openapi.StUhf;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The library's state, shared by Init and the scan screens: the UHF reader, the config (the saved
 * reader model and the tag-mask entries, in SharedPreferences), the distinct tags read and how the
 * last scan ended.
 */
public final class App {
	public static final String CFG_NAME = "com.dwp.dwlibsenteriot.App";
	public static final String CFG_MODEL = "uhf.model";
	public static final String CFG_MASK_PREFIX = "uhf.mask.";

	private static SharedPreferences cfg;
	private static StUhf uhf;
	private static final Set<String> uhfTags = new LinkedHashSet<String>();
	private static boolean manualEntry = false;
	private static boolean cancelScan = false;

	/**
	 * Opens the config and starts a new session with no tags read.
	 */
	public static void appInit(Context context) {
		cfg = context.getApplicationContext().getSharedPreferences(CFG_NAME, Context.MODE_PRIVATE);
		synchronized (uhfTags) {
			uhfTags.clear();
		}
	}

	/**
	 * The reader of the detected module, or null when no module is fitted.
	 */
	public static StUhf getUhfWithAutoDetect() {
		StUhf.InterrogatorModel model = StUhf.autoDetect();
		uhf = (model == null) ? null : StUhf.getUhfInstance(model);
		return uhf;
	}

	/**
	 * The detected reader when it is of the given model, else null.
	 */
	public static StUhf getUhf(StUhf.InterrogatorModel model) {
		return (uhf != null && uhf.getInterrogatorModel() == model) ? uhf : null;
	}

	public static void appCfgSaveModel(StUhf.InterrogatorModel model) {
		cfg.edit().putString(CFG_MODEL, model.name()).commit();
	}

	public static void appCfgSaveModelClear() {
		cfg.edit().remove(CFG_MODEL).commit();
	}

	public static void uhfInit() throws ExceptionForToast {
		if (!uhf.init()) {
			throw new ExceptionForToast("the " + uhf.getInterrogatorModel() + " module did not start");
		}
	}

	public static void uhfClear() {
		if (uhf != null) {
			uhf.uninit();
		}
		uhf = null;
	}

	public static StUhf uhf() {
		return uhf;
	}

	public static StUhf.InterrogatorModelDs uhfInterfaceAsModelD1() {
		return uhf.getInterrogatorAsModelDs();
	}

	public static void setManualEntry(boolean value) {
		manualEntry = value;
	}

	public static boolean getManualEntry() {
		return manualEntry;
	}

	public static void setCancelScan(boolean value) {
		cancelScan = value;
	}

	public static boolean getCancelScan() {
		return cancelScan;
	}

	/**
	 * Keeps a tag id once: a tag read again leaves the count as it is.
	 */
	public static void addUHF(String tag) {
		synchronized (uhfTags) {
			uhfTags.add(tag);
		}
	}

	public static int getUHFScanCount() {
		synchronized (uhfTags) {
			return uhfTags.size();
		}
	}

	/**
	 * Drops the tag-mask entries from the config.
	 */
	public static void clearMaskSettings() {
		SharedPreferences.Editor editor = cfg.edit();
		for (String key : cfg.getAll().keySet()) {
			if (key.startsWith(CFG_MASK_PREFIX)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
