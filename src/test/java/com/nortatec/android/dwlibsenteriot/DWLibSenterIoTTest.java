/*
 * Checks Init's four outcomes: success with a detected D1 reader, no module, a module that does
 * not answer, and a reader that fails to start. setUp turns every StUhf flag on, and each failure
 * test turns off one of them.
 */
package com.nortatec.android.dwlibsenteriot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortatec.android.dwlibsenteriot.senter.App;
import com.ralvivan.support.openapi.StUhf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DWLibSenterIoTTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// These flags are static, so they are reset before every test to stop one test's setting
		// from leaking into the next.
		StUhf.modulePresent = true;
		StUhf.initSucceeds = true;
		StUhf.answers = true;
	}

	private String savedModel() {
		// The preferences are read by the same name and key that App writes, so this shows what
		// Init left saved.
		SharedPreferences cfg = context.getSharedPreferences(App.CFG_NAME, Context.MODE_PRIVATE);
		return cfg.getString(App.CFG_MODEL, null);
	}

	@Test
	public void initDetectsD1SavesItAndInitsTheReader() {
		assertTrue(DWLibSenterIoT.Init(context));
		// The model is saved by its enum name.
		assertEquals("InterrogatorModelD1", savedModel());
		assertEquals(StUhf.InterrogatorModel.InterrogatorModelD1, App.uhf().getInterrogatorModel());
	}

	@Test
	public void initFailsWithoutModule() {
		StUhf.modulePresent = false;
		assertFalse(DWLibSenterIoT.Init(context));
		assertEquals("UHF auto detection failed", DWLibSenterIoT.GetLastError());
		// When detection fails, nothing is saved.
		assertNull(savedModel());
	}

	@Test
	public void initFailsWhenDetectionThrows() {
		StUhf.answers = false;
		assertFalse(DWLibSenterIoT.Init(context));
		assertEquals("UHF module does not answer", DWLibSenterIoT.GetLastError());
	}

	@Test
	public void failedReaderInitClearsTheSavedModel() {
		StUhf.initSucceeds = false;
		assertFalse(DWLibSenterIoT.Init(context));
		assertTrue(DWLibSenterIoT.GetLastError().startsWith("UHF Initialization failed: "));
		// A reader that fails to start removes the model that Init had already saved and drops
		// App's reader.
		assertNull(savedModel());
		assertNull(App.uhf());
	}
}
