/*
 * Runs a continuous UHF tag inventory in an Android activity and hands each tag read to
 * App.addUHF, playing a sound per tag. ContinuousInventoryWorker starts one real-time inventory
 * round at a time and restarts it from the round-end callback until stopInventory clears its flag,
 * after which the listener's onFinished finishes the activity or resets the view state. The
 * hardware Scan shortcut key and the inventory button toggle the worker, while the back key stops
 * it before closing. A 6-second watchdog Handler shows a blocking error dialog if neither a tag
 * nor a round end arrives in time. In single-scan mode the first tag read ends the activity with
 * RESULT_OK.
 */
package com.nortatec.android.dwlibsenteriot.senter;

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
import com.nortatec.android.dwlibsenteriot.common.ActivityInventory_Abstract;
import com.nortatec.android.dwlibsenteriot.util.DataTransfer;
import com.nortatec.android.dwlibsenteriot.util.PartialWakeLocker;
import com.ralvivan.support.openapi.StKeyManager;
import com.ralvivan.support.openapi.StUhf;

public class UHFInventory extends ActivityInventory_Abstract {
	private static final String TAG = "UHFInventory";

	/**
	 * When true, finishing is left to onFinished, which clears mask settings and closes the wait
	 * dialog first; set by the back key and by a single-scan tag read.
	 */
	private boolean finishOnStop = false;
	private boolean m_bScanMulti = false;

	private final PartialWakeLocker mPartialWakeLocker = new PartialWakeLocker(this, TAG);

	private SoundPool m_oSoundPool; 
    private int m_iSoundId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.onCreate()");

		// A missing extra yields false, so the default is single-tag mode that finishes after the
		// first read.
		m_bScanMulti = getIntent().getBooleanExtra("com.dwp.dwlibsenteriot.INTENT.PARAMETER.SCAN.MULTI", false);
		App.setManualEntry(false);
		App.setCancelScan(false);
        // play sounds
        m_oSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);    //maxStream=10, streamType=music
        m_iSoundId = m_oSoundPool.load(this, R.raw.scan_uhf, 1);
		// monitorScan is null on devices without a Scan shortcut key; reset attaches the key
		// listener below.
		if (monitorScan!=null) {
			monitorScan.reset(this, listener, null);
		}
       
        if (!worker.isInventorying()) {	// don't start the worker if it's already running
            // The wake lock covers the whole inventory and is released in onFinished, in onPause
            // when finishing, and in onDestroy.
            mPartialWakeLocker.wakeLockAcquire();
            getViews().setStateStarted();
            worker.startInventory();
        }
    }
	
    @Override
	protected void uiOnInventoryButton() {
    	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.uiOnInventoryButton()");

        // The stop branch marks the entry as manual, and because finishOnStop is normally false
        // here, stopInventory finishes the activity at once.
        if (worker.isInventorying()) {
    		App.setManualEntry(true);
            worker.stopInventory();
        	
        } else {
            mPartialWakeLocker.wakeLockAcquire();
            getViews().setStateStarted();
            worker.startInventory();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.onKeyDown()");
		boolean isConsumed = true;
    	switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK:
	        	// The break sits inside this check, so a back key event with any other action
	        	// reaches the default handler.
	        	if (KeyEvent.ACTION_DOWN == event.getAction()) {
	        		App.setCancelScan(true);
	        		// While running, finishing waits for onFinished so the reader stops before the
	        		// activity closes; the wait dialog covers that gap.
	        		if (worker.isInventorying()) {
	        			finishOnStop = true;
		    			waitDialogShow();
		                worker.stopInventory();
		        	} else {
		        		App.clearMaskSettings();
		                finish();
		        	}
		        	break;
	        	}
	        	// other back-key actions fall through to the default handling
        	default:
        		isConsumed = super.onKeyDown(keyCode, event);
        		break;
    	}
    	return isConsumed;
    }
	@Override
    protected void onResume() {
		Log.d("com.dwp.dwlibsenteriot", "UHFInventory.onResume()");

		super.onResume();
        if (monitorScan !=null) {
            monitorScan.startMonitor();
        }

    }
	
    @Override
    protected void onPause() {
    	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.onPause()");
    	super.onPause();
        if (monitorScan!=null) {
        	monitorScan.stopMonitor();
        }
        // Releasing only when finishing keeps the CPU awake through an ordinary pause while
        // inventory keeps running.
        if (this.isFinishing()) {mPartialWakeLocker.wakeLockRelease();}
    }

    @Override
    protected void onDestroy() {
    	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.onDestroy()");
        mPartialWakeLocker.wakeLockRelease();
        m_oSoundPool.release();
        super.onDestroy();
    }

	/**
	 * Field initializers run when the activity is constructed, so monitorScan is already set when
	 * onCreate checks it.
	 */
	StKeyManager.ShortcutKeyMonitor monitorScan = StKeyManager.ShortcutKeyMonitor.isShortcutKeyAvailable(StKeyManager.ShortcutKey.Scan) ? StKeyManager.getInstanceOfShortcutKeyMonitor(StKeyManager.ShortcutKey.Scan) : null;

    private boolean isScanning = false;
    StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener listener = new StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener() {
        @Override
        public void onKeyDown(int keycode, int repeatCount, StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent shortcutKeyEvent) {
        	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ShortcutKeyListener.onKeyDown()");
            // A held key sends repeated key-down events; isScanning lets only the first toggle the
            // inventory until onKeyUp clears it.
            if (!isScanning) {
        		uiOnInventoryButton();
        		isScanning = true;
            }
        }

        @Override
        public void onKeyUp(int keycode, int repeatCount, StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent shortcutKeyEvent) {
        	Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ShortcutKeyListener.onKeyUp()");
        	isScanning = false;
        }
    };

	private final ContinuousInventoryListener workerLisener = new ContinuousInventoryListener() {
		@Override
		public void onFinished() {
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ContinuousInventoryListener.onFinished()");
			if (finishOnStop) {
				App.clearMaskSettings();
				waitDialogDismiss();
                finish();
			} else {
	            // Without finishOnStop the activity stays open and the view returns to its stopped
	            // state.
	            mPartialWakeLocker.wakeLockRelease();
	            getViews().setStateStoped();
			}
		}

		@Override
		public void onTagInventory(StUhf.UII uii, StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint, Integer antennaId, StUhf.InterrogatorModelDs.UmdRssi rssi) {
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ContinuousInventoryListener.onTagInventory()");

			// process the UII (tag ID)
			String sTag = DataTransfer.xGetString(uii.getBytes());
			// Every tag read is added, including repeats of the same tag, since no duplicate check
			// is made here.
			App.addUHF(sTag);		
		    m_oSoundPool.play(m_iSoundId, 1, 1, 1, 0, 1f);
			// In single-scan mode finishOnStop is set before stopInventory so that stopInventory
			// does not call finish itself; finish is called below instead.
			if (!m_bScanMulti) {
				finishOnStop = true;
				worker.stopInventory();
				
				Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ContinuousInventoryListener.onTagInventory() - return");
				Intent oResultIntent = new Intent();
			    setResult(RESULT_OK, oResultIntent);
				oResultIntent.putExtra("com.dwp.dwlibsenteriot.RESULT.SCAN_MANUAL", App.getManualEntry());
				oResultIntent.putExtra("com.dwp.dwlibsenteriot.RESULT.SCAN_CANCEL", App.getCancelScan());
			    finish();
			}
		}
	};
	
	/**
	 * workerLisener must be declared above this field, since initializers run in textual order and
	 * a null listener would make the constructor throw.
	 */
	private final ContinuousInventoryWorker worker = new ContinuousInventoryWorker(workerLisener);

	/**
	 * Watchdog for the reader: message 0 is posted 6000 ms ahead and pushed back on each tag or
	 * new round, so 6 s of silence shows this dialog.
	 */
	Handler errorDetectorDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.Handler.handleMessage()");
			runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							Log.e("com.dwp.dwlibsenteriot", "UHFInventory.Handler.run()");
							waitDialogDismiss();
							AlertDialog.Builder adb = new AlertDialog.Builder(UHFInventory.this);
							adb.setCancelable(false);
							adb.setTitle(R.string.strWarning);
							adb.setMessage(R.string.strSomethingWrongHasBeenDetected_ExitThisAppAndRetryPlease);
							adb.setPositiveButton(R.string.Yes, new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									App.uhf().uninit();
									// Choosing Yes shuts down the UHF interface and then ends the
									// whole process, not just this activity.
									java.lang.Runtime.getRuntime().exit(0);
								}
							});
							adb.show();
						}
					}
			);
		}
	};

	public interface ContinuousInventoryListener {
		public void onTagInventory(StUhf.UII uii, StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint, Integer antennaId, StUhf.InterrogatorModelDs.UmdRssi rssi);
		public void onFinished();
	}

	private class ContinuousInventoryWorker {

		/**
		 * Checked at each round end to decide between restarting and finishing; cleared only by
		 * stopInventory.
		 */
		private boolean goOnInventorying = true;

		private ContinuousInventoryListener mListener = null;

		/**
		 * Stays true across the chained rounds and turns false only when a round ends after a stop
		 * request.
		 */
		private boolean isInventorying = false;

		public ContinuousInventoryWorker(ContinuousInventoryListener listener) {
			if (listener == null) {
				throw new NullPointerException();
			}
			mListener = listener;
		}

		public void startInventory() {
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ContinuousInventoryWorker.startInventory()");
			goOnInventorying = true;
			isInventorying = true;
			// Each call covers one round; onFinishedOnce calls startInventory again, so inventory
			// loops until goOnInventorying is false.
			App.uhfInterfaceAsModelD1().iso18k6cRealTimeInventory(1, new StUhf.InterrogatorModelDs.UmdOnIso18k6cRealTimeInventory() {

				@Override
				public void onFinishedWithError(StUhf.InterrogatorModelDs.UmdErrorCode error) {
					Log.d("com.dwp.dwlibsenteriot", "UHFInventory.UmdOnIso18k6cRealTimeInventory.onFinishedWithError()");

					onFinishedOnce();
				}

				@Override
				public void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead) {
					Log.d("com.dwp.dwlibsenteriot", "UHFInventory.UmdOnIso18k6cRealTimeInventory.onFinishedSuccessfully()");

					onFinishedOnce();
				}

				private void onFinishedOnce() {
					// A round that ends in time, with or without error, cancels the pending
					// watchdog message.
					errorDetectorDialog.removeMessages(0);
					if (goOnInventorying) {
						startInventory();
					} else {
						isInventorying = false;
						mListener.onFinished();
					}
				}

				@Override
				public void onTagInventory(StUhf.UII uii, StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint, Integer antennaId, StUhf.InterrogatorModelDs.UmdRssi rssi) {
					Log.d("com.dwp.dwlibsenteriot", "UHFInventory.UmdOnIso18k6cRealTimeInventory.onTagInventory()");
					errorDetectorDialog.removeMessages(0);
					// Each tag pushes the watchdog deadline 6 s past the latest read.
					errorDetectorDialog.sendEmptyMessageDelayed(0, 6000);
					mListener.onTagInventory(uii, frequencyPoint, antennaId, rssi);
				}

			});
			// Arms the watchdog for the new round, replacing any message left from the previous
			// one.
			errorDetectorDialog.removeMessages(0);
			errorDetectorDialog.sendEmptyMessageDelayed(0, 6000);
		}

		public void stopInventory() {
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.ContinuousInventoryWorker.stopInventory()");
    		// Stopping only clears the flag; the running round still ends through its callback,
    		// which then calls onFinished.
    		goOnInventorying = false;

			// The result is set at once; the activity finishes right away too, unless finishOnStop
			// leaves that to onFinished, which closes the wait dialog first.
			Intent oResultIntent = new Intent();
		    setResult(RESULT_OK, oResultIntent);
			oResultIntent.putExtra("com.dwp.dwlibsenteriot.RESULT.SCAN_MANUAL", App.getManualEntry());
		    if (!finishOnStop) finish();
		}

		public boolean isInventorying() {
			return isInventorying;
		}
	}

	private ProgressDialog waitingDialog = null;

	private void waitDialogShow() {
		Log.d("com.dwp.dwlibsenteriot", "UHFInventory.waitDialogShow()");
		// A new dialog is made only when none is showing, so repeated back presses do not stack
		// dialogs.
		if (waitingDialog == null || !waitingDialog.isShowing()) {
			Log.d("com.dwp.dwlibsenteriot", "UHFInventory.waitDialogShow() - show dialog");
			waitingDialog = new ProgressDialog(mActivityAbstract);
			waitingDialog.setCancelable(false);
			waitingDialog.setMessage(getResources().getText(R.string.strWait4Close));
			waitingDialog.show();
		}
	}

	private void waitDialogDismiss() {
		Log.d("com.dwp.dwlibsenteriot", "UHFInventory.waitDialogDismiss()");
		// Posted with runOnUiThread so the inventory callbacks and the watchdog can call it from
		// any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			}
		});
	}
	
}
