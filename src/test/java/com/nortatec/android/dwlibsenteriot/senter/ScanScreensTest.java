/*
 * Drives the UHFInventory and UHFMultiScan screens through Robolectric and checks the tags
 * counted, the beeps, the result extras, cancellation with its wait dialog, scan-key toggling, the
 * watchdog warning and the wake lock. setUp starts each test with a reader that answers and has
 * tags A and B in its field, then runs Init. Time advances by idling the main looper in whole
 * reader rounds. Helpers use reflection to read each screen's private sound pool and inventory
 * state.
 */
package com.nortatec.android.dwlibsenteriot.senter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nortatec.android.dwlibsenteriot.DWLibSenterIoT;
import com.nortatec.android.dwlibsenteriot.R;
import com.ralvivan.support.openapi.StKeyManager;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StUhf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
	/**
	 * The three tag ids differ only in their last byte, so each counts as a distinct tag.
	 */
	private static final byte[] A = { 0x30, 0x00, 0x0A };
	private static final byte[] B = { 0x30, 0x00, 0x0B };
	private static final byte[] C = { 0x30, 0x00, 0x0C };
	private static final String SCAN_MULTI = "com.dwp.dwlibsenteriot.INTENT.PARAMETER.SCAN.MULTI";
	private static final String SCAN_MANUAL = "com.dwp.dwlibsenteriot.RESULT.SCAN_MANUAL";
	private static final String SCAN_CANCEL = "com.dwp.dwlibsenteriot.RESULT.SCAN_CANCEL";

	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() {
		StUhf.modulePresent = true;
		StUhf.initSucceeds = true;
		StUhf.answers = true;
		StUhf.setTagsInField(A, B);
		assertTrue(DWLibSenterIoT.Init(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		// Each test leaves its last screen in controller, and tearDown takes it through pause,
		// stop and destroy.
		controller.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> screen, Boolean scanMulti) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (scanMulti != null) {
			intent.putExtra(SCAN_MULTI, scanMulti.booleanValue());
		}
		// setup takes the screen through create, start and resume, so it is already scanning when
		// it is returned.
		controller = Robolectric.buildActivity(screen, intent).setup();
		return screen.cast(controller.get());
	}

	private static void rounds(int n) {
		// Idling for n times ROUND_MS lets exactly n reader rounds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StUhf.ROUND_MS * n));
	}

	private static int beeps(Activity screen) throws Exception {
		// The sound pool is a private field, so reflection is used to count playbacks of the
		// scan_uhf sound.
		Field f = screen.getClass().getDeclaredField("m_oSoundPool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(screen)).getResourcePlaybacks(R.raw.scan_uhf).size();
	}

	private static boolean inventorying(Activity screen) throws Exception {
		// getViews is declared on the screen's superclass, not on the screen class, hence
		// getSuperclass.
		Method getViews = screen.getClass().getSuperclass().getDeclaredMethod("getViews");
		getViews.setAccessible(true);
		Object views = getViews.invoke(screen);
		Method state = views.getClass().getMethod("isStateInventoring");
		state.setAccessible(true);
		return (Boolean) state.invoke(views);
	}

	private static boolean wakeLockHeld() {
		// This reads the latest wake lock created, which is the one the screen's PartialWakeLocker
		// makes on its first acquire.
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	private static void assertResult(Activity screen, boolean manual) {
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(manual, shadowOf(screen).getResultIntent().getBooleanExtra(SCAN_MANUAL, !manual));
	}

	private static void backKey(Activity screen) {
		// onKeyDown must return true, meaning the screen consumed the back key.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void singleScanStoresTheFirstTagBeepsAndReturns() throws Exception {
		UHFInventory screen = start(UHFInventory.class, false);
		assertEquals(0, App.getUHFScanCount());
		rounds(1);
		// After one round at least one tag is counted, the screen beeps, and it finishes with no
		// manual flag and no cancel.
		assertTrue(App.getUHFScanCount() >= 1);
		assertTrue(beeps(screen) >= 1);
		assertResult(screen, false);
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra(SCAN_CANCEL, true));
	}

	@Test
	public void multiInventoryStoresTagsUntilItsButtonStopsIt() throws Exception {
		UHFInventory screen = start(UHFInventory.class, true);
		rounds(3);
		// Three rounds with A and B in the field still count 2, because repeated reads are not
		// counted again.
		assertEquals(2, App.getUHFScanCount());
		assertFalse(screen.isFinishing());
		assertTrue(inventorying(screen));
		screen.findViewById(R.id.idE20InventoryMain_llInvestory_btnStart).performClick();
		// Stopping the multi inventory with its button returns manual entry as true.
		assertResult(screen, true);
	}

	@Test
	public void backKeyWhileARoundRunsWaitsForItThenCancels() {
		UHFInventory screen = start(UHFInventory.class, true);
		// Back pressed during a round sets the cancel flag and shows the wait dialog. The screen
		// finishes only once the round ends.
		backKey(screen);
		assertTrue(App.getCancelScan());
		assertFalse(screen.isFinishing());
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(screen.getString(R.string.strWait4Close), shadowOf(wait).getMessage().toString());
		rounds(1);
		assertFalse(wait.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backKeyWhenNotScanningDropsTheMaskSettingsAndFinishes() {
		UHFInventory screen = start(UHFInventory.class, true);
		// Once the scan is stopped and its round has run, back shows no dialog. It removes the
		// mask keys but keeps the saved model.
		screen.findViewById(R.id.idE20InventoryMain_llInvestory_btnStart).performClick();
		rounds(1);
		SharedPreferences cfg = screen.getSharedPreferences(App.CFG_NAME, Context.MODE_PRIVATE);
		cfg.edit().putString(App.CFG_MASK_PREFIX + "bank", "EPC").commit();
		backKey(screen);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(cfg.contains(App.CFG_MASK_PREFIX + "bank"));
		assertTrue(cfg.contains(App.CFG_MODEL));
		assertTrue(App.getCancelScan());
	}

	@Test
	public void multiScanCountsAndBeepsOncePerDistinctTag() throws Exception {
		UHFMultiScan screen = start(UHFMultiScan.class, null);
		rounds(1);
		// Round 1 counts A and B. Then A and C are in the field, and only C is new, so the count
		// and the beep count reach 3, not 4.
		StUhf.setTagsInField(A, C);
		rounds(2);
		assertEquals("3", ((TextView) screen.findViewById(R.id.lblNumWristbands)).getText().toString());
		assertEquals(3, beeps(screen));
		screen.findViewById(R.id.btnStopScan).performClick();
		assertResult(screen, false);
	}

	@Test
	public void multiScanManualEntryAndBackKey() {
		UHFMultiScan screen = start(UHFMultiScan.class, null);
		screen.findViewById(R.id.btnManualEntry).performClick();
		assertResult(screen, true);
		// The first screen is closed here because controller is about to be replaced, and tearDown
		// only closes the second one.
		controller.pause().stop().destroy();

		screen = start(UHFMultiScan.class, null);
		backKey(screen);
		assertTrue(App.getCancelScan());
		assertFalse(screen.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		rounds(1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void scanKeyTogglesOncePerPressAndOnlyWhileResumed() {
		UHFMultiScan screen = start(UHFMultiScan.class, null);
		// A scan key pressed while paused is ignored.
		controller.pause();
		StKeyManager.pressKey(ShortcutKey.Scan);
		StKeyManager.releaseKey(ShortcutKey.Scan);
		assertFalse(screen.isFinishing());
		controller.resume();

		// After resume, a press stops the scan and finishes the screen. Holding the key does not
		// toggle again, but a release followed by a new press starts scanning and takes the wake
		// lock.
		StKeyManager.pressKey(ShortcutKey.Scan);
		assertResult(screen, false);
		rounds(1);
		assertFalse(wakeLockHeld());
		StKeyManager.holdKey(ShortcutKey.Scan);
		assertFalse(wakeLockHeld());
		StKeyManager.releaseKey(ShortcutKey.Scan);
		StKeyManager.pressKey(ShortcutKey.Scan);
		assertTrue(wakeLockHeld());
		StKeyManager.releaseKey(ShortcutKey.Scan);
	}

	@Test
	public void scanKeyStopsTheInventoryScreenAsManualEntry() {
		UHFInventory screen = start(UHFInventory.class, true);
		StKeyManager.pressKey(ShortcutKey.Scan);
		StKeyManager.releaseKey(ShortcutKey.Scan);
		assertResult(screen, true);
	}

	@Test
	public void watchdogWarnsWhenTheReaderStopsAnswering() {
		StUhf.answers = false;
		UHFMultiScan screen = start(UHFMultiScan.class, null);
		// With the reader silent, no warning exists at 5.9 s, and one is showing by 6.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(screen.getString(R.string.strWarning), shadowOf(warning).getTitle().toString());
		assertEquals(screen.getString(R.string.strSomethingWrongHasBeenDetected_ExitThisAppAndRetryPlease), shadowOf(warning).getMessage().toString());
		assertEquals(screen.getString(R.string.Yes), warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void wakeLockIsHeldWhileScanningAndReleasedOnFinish() throws Exception {
		UHFMultiScan screen = start(UHFMultiScan.class, null);
		rounds(2);
		// The wake lock is held while scanning. Stop and pause release it, and inventorying ends
		// after the next round.
		assertTrue(wakeLockHeld());
		assertTrue(inventorying(screen));
		screen.findViewById(R.id.btnStopScan).performClick();
		controller.pause();
		assertFalse(wakeLockHeld());
		rounds(1);
		assertFalse(inventorying(screen));
	}
}
