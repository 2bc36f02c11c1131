/*
 * Brings up the UHF reader through a static entry point: Init hands the context to App,
 * auto-detects a module, then asks App for a D1 interrogator reader, saves that model and
 * initializes the reader. Each failure path stores a message in a shared static field, and
 * GetLastError returns that field.
 */
package com.nortatec.android.dwlibsenteriot;

import android.content.Context;
import android.util.Log;

import com.nortatec.android.dwlibsenteriot.common.ExceptionForToast;
import com.nortatec.android.dwlibsenteriot.senter.App;
import com.ralvivan.support.openapi.StUhf;

public class DWLibSenterIoT {
	private static StUhf uhf;
	/**
	 * Message from the most recent failed Init; null until a failure occurs, and a later
	 * successful Init leaves it unchanged.
	 */
	private static String m_sLastError;
	
	public static boolean Init(Context context) {
	boolean bRetVal = false;

	Log.d("com.dwp.dwlibsenteriot", "Init");
	
	// Runs first so that App has the context before any detection call below.
	App.appInit(context);
	
	StUhf.InterrogatorModel interrogatorModel = StUhf.InterrogatorModel.InterrogatorModelD1;
	try {
		Log.d("com.dwp.dwlibsenteriot", "Detect UHF Module");
		uhf = App.getUhfWithAutoDetect();
	} catch (Exception e) {
		Log.e("com.dwp.dwlibsenteriot", "Error detecting UHF module");
		// Falls back to a fixed text because an exception's message may be null.
		m_sLastError = (e.getMessage() == null) ? "Error auto-detecting UHF module" : e.getMessage();
		e.printStackTrace();
		return bRetVal;
	}
	if (uhf == null) {
		Log.e("com.dwp.dwlibsenteriot", "UHF module detection failed");
		m_sLastError = "UHF auto detection failed";
	} else {
		Log.d("com.dwp.dwlibsenteriot", "Get UHF for InterrogatorModelD1");

		// A detected module is not enough: the D1 model must also yield a reader before it is
		// saved and initialized.
		if (null != App.getUhf(interrogatorModel)) {
			Log.d("com.dwp.dwlibsenteriot", "Save UHF InterrogatorModelD1");
			App.appCfgSaveModel(interrogatorModel);
			try {
				// init uhf
				
				Log.d("com.dwp.dwlibsenteriot", "Initialize UHF");
				App.uhfInit();
			} catch (ExceptionForToast ee2) {
				ee2.printStackTrace();
				// On init failure both the reader and the saved model are cleared, so the failed
				// attempt leaves no model recorded.
				App.uhfClear();
				App.appCfgSaveModelClear();
				Log.e("com.dwp.dwlibsenteriot", "Initialize UHF failed");
				m_sLastError = "UHF Initialization failed: " + ee2.getMessage().toString();
				return bRetVal;
			}

			// Reached only when detection, the D1 lookup and initialization have all succeeded.
			bRetVal = true;
		} else {
			m_sLastError = "unable to detect uhf module";
		}
	}
	
	return bRetVal;
	
	}
	
	public static String GetLastError() {
		return m_sLastError;
	}
}
