/*
 * Runs a continuous UHF tag inventory while the screen is open, beeps and refreshes the count each
 * time a new tag is added, and hands a result back to the caller. onCreate starts the inner
 * worker, which launches one reader round at a time and starts the next from each round's finish
 * callback while its continue flag stays set. Tag reads pass through workerLisener into App's UHF
 * store. The inventory button, the hardware Scan key, manual entry and the back key all stop it
 * the same way: they clear the flag and let the round in flight end. A six second handler
 * watchdog, re-armed on every reader event, shows a fatal dialog if the reader goes silent.
 */
package com.nortatec.android.dwlibsenteriot.senter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.nortatec.android.dwlibsenteriot.R;
import com.nortatec.android.dwlibsenteriot.common.ActivityMultiScan_Abstract;
import com.nortatec.android.dwlibsenteriot.util.DataTransfer;
import com.nortatec.android.dwlibsenteriot.util.PartialWakeLocker;
import com.ralvivan.support.openapi.StKeyManager;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdErrorCode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cRealTimeInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdRssi;
import com.ralvivan.support.openapi.StUhf.UII;

public class UHFMultiScan extends ActivityMultiScan_Abstract {

	private static final String TAG = "UHFMultiScan";
    /**
     * Set only by the back key while inventorying, so that stopInventory skips its immediate
     * finish and onFinished does the cleanup and finish once the running round ends.
     */
    private boolean        finishOnStop = false;

	/**
	 * Acquired whenever a run starts; released by onFinished on a plain stop, by onPause when
	 * finishing and by onDestroy.
	 */
	private final PartialWakeLocker mPartialWakeLocker = new PartialWakeLocker(this, TAG);

	private ProgressDialog waitingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.onCreate()");

		// Resets both session flags: manualEntry is later written into the result intent, and
		// cancelScan is set by the back key.
		App.setManualEntry(false);
		App.setCancelScan(false);

		m_oSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		m_iSoundId = m_oSoundPool.load(UHFMultiScan.this, R.raw.scan_uhf,	1);

		// Field initializers run before onCreate, so monitorScan and listener already exist here;
		// monitorScan is null on devices without a Scan shortcut key.
		if (monitorScan != null) {
			monitorScan.reset(this, listener, null /* this is the handler */);
		}
		// A new activity owns a new worker, so this normally starts scanning as soon as the screen
		// opens.
		if(!worker.isInventorying()){
			mPartialWakeLocker.wakeLockAcquire();
			getViews().setStateStarted();
			worker.startInventory();
		}

    }

	@Override
	protected void uiOnInventoryButton() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.uiOnInventoryButton()");
		// Stopping only clears the worker's continue flag; the run ends later, when the current
		// round reports that it finished.
		if(worker.isInventorying()){
			worker.stopInventory();
		}else{
			mPartialWakeLocker.wakeLockAcquire();
			getViews().setStateStarted();
			worker.startInventory();
		}
	}

    @Override
    protected void uiOnManualEntryButton() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.uiOnManualEntryButton()");
        // Does nothing unless a run is active; the flag is set before stopping so the result
        // intent carries true.
        if( worker.isInventorying() ) {
            App.setManualEntry(true);
            worker.stopInventory();
        }
    }

    // Overrides.
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.onKeyDown()");
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            // The break sits inside this check, so a back event that is not ACTION_DOWN falls
            // through to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                App.setCancelScan(true);
                // A round is still in flight, so the screen cannot close at once; the wait dialog
                // stays up until onFinished finishes the activity.
                if(worker.isInventorying()) {
                    finishOnStop = true;
                    waitDialogShow();
                    worker.stopInventory();
                } else {
	                App.clearMaskSettings();	// Clean up.
                    finish();
                }
                break;
            }
            // other back key actions fall through to the default handling.
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.onResume()");
		super.onResume();
		// add shortcut key monitors or shortcut receivers in onResume.
		if (monitorScan != null) {
			monitorScan.startMonitor();
		}
	}

	@Override
	protected void onPause() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.onPause()");
		super.onPause();
		// stop shortcut key monitors in onPause.
		if (monitorScan != null) {
			monitorScan.stopMonitor();
		}
		// Pausing without finishing keeps the wake lock so a scan can keep running in the
		// background.
		if (isFinishing()) {
			mPartialWakeLocker.wakeLockRelease();
		}
	}

	@Override
	protected void onDestroy() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.onDestroy()");
		mPartialWakeLocker.wakeLockRelease();
		m_oSoundPool.release();
		super.onDestroy();
	}

	// ShortcutKey Monitor Part
	//--------------------------------------------------------------------------------------------
	// get the monitor objects.
	StKeyManager.ShortcutKeyMonitor monitorScan = StKeyManager.ShortcutKeyMonitor
			.isShortcutKeyAvailable(ShortcutKey.Scan) ? StKeyManager
			.getInstanceOfShortcutKeyMonitor(ShortcutKey.Scan) : null;

	// define the listener.
	StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener listener = new StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener() {

		@Override
		public void onKeyDown(
				int currentRepeatTimes,
				int firstTimeDownDurationInMs,
				ShortcutKeyEvent currentEvent) {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ShortcutKeyListener.onKeyDown()");
			if(!isScanning){
				uiOnInventoryButton();
				isScanning = true;
			}
		}

		@Override
		public void onKeyUp(
				int currentRepeatTimes,
				int firstTimeDownDurationInMs,
				ShortcutKeyEvent currentEvent) {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ShortcutKeyListener.onKeyUp()");
		    isScanning = false;
		}
	};

	private boolean isScanning;

    /**
     * Message 0 is the reader watchdog: every round start and every tag read removes it and posts
     * it again with a 6000 ms delay, so it fires only after six seconds with no reader event. Its
     * dialog cannot be cancelled; Yes shuts the reader down and exits the process.
     */
    Handler errorDetectorDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.Handler.handleMessage()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e( "com.dwp.dwlibsenteriot", "UHFMultiScan.Handler.run()");
                    waitDialogDismiss();
                    AlertDialog.Builder adb = new AlertDialog.Builder(UHFMultiScan.this);
                    adb.setCancelable(false);
                    adb.setTitle(R.string.strWarning);
                    adb.setMessage(R.string.strSomethingWrongHasBeenDetected_ExitThisAppAndRetryPlease);
                    adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.uhf().uninit();
                            Runtime.getRuntime().exit(0);
                        }
                    });
                    adb.show();
                }
            });

        }
    };

	private final ContinuousInventoryListener workerLisener = new ContinuousInventoryListener() {

		@Override
		public void onTagInventory(
				final UII uiiUii,
				final UmdFrequencyPoint umdFrequencyPoint,
				final Integer antennaId,
				final UmdRssi rssiInDbm) {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ContinuousInventoryListener.onTagInventory()");

			// The count is compared before and after adding, so a read that does not raise the
			// count plays no sound. Example: count 3 and the same tag read again stays 3 and stays
			// silent; a new tag makes it 4 and beeps.
			final String xAsciiUii = DataTransfer.xGetString(uiiUii.getBytes());
			final int previousUHFScanCount = App.getUHFScanCount();

			App.addUHF(xAsciiUii);

			final int currentUHFScanCount = App.getUHFScanCount();
			if (currentUHFScanCount > previousUHFScanCount ) {
				// play sound.
				m_oSoundPool.play(m_iSoundId, 1, 1, 1, 0, 1f);
				updateNumWristbands(); // update count.
			}

		}

		@Override
		public void onFinished() {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ContinuousInventoryListener.onFinished()");
			// Back-key path: reached only after the round ended, so the mask settings are cleared
			// and the wait dialog closed before finishing.
			if(finishOnStop){
				App.clearMaskSettings();	// Clean up.
				waitDialogDismiss();
		        finish();
			}else{
				// Plain stop: releases the lock taken at start and puts the views in the stopped
				// state.
				mPartialWakeLocker.wakeLockRelease();
				getViews().setStateStoped();
			}
		}
	};

	private final ContinuousInventoryWorker worker = new ContinuousInventoryWorker(workerLisener);

	public static interface ContinuousInventoryListener {
		public void onTagInventory(
				UII uiiUii,
				UmdFrequencyPoint umdFrequencyPoint,
				Integer antennaUsed,
				UmdRssi rssidBm);

		public void onFinished();
	}

	/**
	 * Keeps one reader round in flight at a time; isInventorying is true from startInventory until
	 * the last round's finish callback sees the continue flag cleared.
	 */
	private class ContinuousInventoryWorker {

		private boolean goOnInventorying = true;
		private ContinuousInventoryListener mListener = null;
		private boolean isInventorying = false;

		/**
		 *
		 * @param continuousInventoryListener
		 * @throws NullPointerException
		 *             if input argument is NULL
		 */
		public ContinuousInventoryWorker(ContinuousInventoryListener continuousInventoryListener) {
			if (continuousInventoryListener == null)
				throw new NullPointerException();

			this.mListener = continuousInventoryListener;
		}

		public void startInventory() {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ContinuousInventoryWorker.startInventory()");
			this.goOnInventorying = true;
			this.isInventorying = true;

			// Each call runs one round whose callbacks arrive later; the next round is started
			// only from those callbacks, never in a loop here.
			App.uhfInterfaceAsModelD1().iso18k6cRealTimeInventory(
					1,
					new UmdOnIso18k6cRealTimeInventory() {

						@Override
						public void onTagInventory(UII uiiUii, UmdFrequencyPoint umdFrequencyPoint, Integer antennaUsed, UmdRssi rssidBm) {
		                    Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.UmdOnIso18k6cRealTimeInventory.onTagInventory()");
		                    // item is detected correctly; restart the error timer
                            errorDetectorDialog.removeMessages(0);
                            errorDetectorDialog.sendEmptyMessageDelayed(0, 6000);
							mListener.onTagInventory(uiiUii, umdFrequencyPoint, antennaUsed, rssidBm);
						}

						@Override
						public void onFinishedSuccessfully(Integer remainingUsrAfterInventory, int totalRounds, int totalReaded) {
		                    Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.UmdOnIso18k6cRealTimeInventory.onFinishedSuccessfully()");
							onFinishedOnce();
						}

						@Override
						public void onFinishedWithError(UmdErrorCode umdErrorCode) {
                            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.UmdOnIso18k6cRealTimeInventory.onFinishedWithError()");
							onFinishedOnce();
						}

						// Success and error both end here, so a failed round is retried the same
						// way as a finished one while scanning continues. The watchdog is cleared
						// first, and startInventory arms it again for the new round.
						private void onFinishedOnce() {
                            errorDetectorDialog.removeMessages(0);
							if (goOnInventorying) {
								startInventory();
							}else{
								isInventorying = false;
								mListener.onFinished();
							}
						}
					});
            // show the error dialog if the reader does not answer within 6 seconds
            errorDetectorDialog.removeMessages(0);
            errorDetectorDialog.sendEmptyMessageDelayed(0, 6000);
		}

		public void stopInventory() {
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.ContinuousInventoryWorker.stopInventory()");
			// Only clears the flag; the round already running still completes, and onFinishedOnce
			// then reports onFinished instead of starting another.
			this.goOnInventorying = false;
			Intent oResultIntent = new Intent();
			setResult(Activity.RESULT_OK, oResultIntent);
			oResultIntent.putExtra("com.dwp.dwlibsenteriot.RESULT.SCAN_MANUAL", App.getManualEntry());
			// The back key's finishOnStop leaves the finish to onFinished, after the wait dialog.
	        if (!finishOnStop) finish();
		}

		public boolean isInventorying() {
			return isInventorying;
		}

	}

    private void waitDialogShow(){
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.waitDialogShow()");
        // Shows at most one dialog: a new one is built only when none exists or the last one is no
        // longer showing.
        if(waitingDialog == null || !waitingDialog.isShowing()){
            Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.waitDialogShow() - show dialog");
        	waitingDialog = new ProgressDialog(mActivityAbstract);
        	waitingDialog.setCancelable(false);
        	waitingDialog.setMessage(getResources().getText(R.string.strWait4Close));
        	waitingDialog.show();
        }
    }

    private void waitDialogDismiss() {
        Log.d( "com.dwp.dwlibsenteriot", "UHFMultiScan.waitDialogDismiss()");
    	// Posted to the UI thread so it can be called both from UI handlers and from the reader
    	// callbacks.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        if (waitingDialog != null && waitingDialog.isShowing()) {
		            waitingDialog.dismiss();
		        }
			}
		});
	}

	private int m_iNumTagsScanned = 0;
	/**
	 * Created in onCreate and released in onDestroy; the id below is the scan sound loaded into
	 * it.
	 */
	private SoundPool m_oSoundPool;
	private int m_iSoundId;
}
