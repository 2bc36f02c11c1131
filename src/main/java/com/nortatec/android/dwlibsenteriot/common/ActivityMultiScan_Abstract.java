/*
 * Base screen for a multi-scan activity: onCreate inflates the scan layout and builds Views, which
 * wires the stop button and the manual-entry button to the subclass's uiOnInventoryButton and
 * uiOnManualEntryButton. Views keeps the running flag, the two buttons and the wristband count
 * label, and each of its changes is posted to the UI thread. setStateStarted also re-enables
 * manual entry, and updateNumWristbands shows the count App reports. The protected helpers read
 * the views field and so work only after onCreate.
 */
package com.nortatec.android.dwlibsenteriot.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.android.dwlibsenteriot.R;
import com.nortatec.android.dwlibsenteriot.senter.App;

public abstract class ActivityMultiScan_Abstract extends Activity_Abstract {
	public final static String TAG = "ActivityMultiScan_Abstract";
	
	private void trigTagAccompainiment() {
		
	}
	
	private Views views;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanmulti);
		// Built after setContentView because the Views field initializers look up both buttons and
		// the label in the inflated layout.
		views = new Views();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected final class Views {
	/**
	 * Written only inside posted Runnables, so isStateInventoring returns the old value until the
	 * posted change has run.
	 */
	private boolean m_bIsStateInventorying = false;
	private final Button btnInventoryOrStop = (Button) findViewById(R.id.btnStopScan);
	private final Button btnManualEntry = (Button) findViewById(R.id.btnManualEntry);
	private final TextView lblNumWristbands = (TextView) findViewById(R.id.lblNumWristbands);
	
	private final View.OnClickListener mBtnInventoryClickLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uiOnInventoryButton();
		}
	};
	
	private final View.OnClickListener mBtnManualEntryClickLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uiOnManualEntryButton();
		}
	};
	
	public Views() {
		btnInventoryOrStop.setOnClickListener(mBtnInventoryClickLisener);
		btnManualEntry.setOnClickListener(mBtnManualEntryClickLisener);
	}
	
	public final void setStateStoped() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				m_bIsStateInventorying = false;
			}
		});
	}
	
	public final void enableInventoryButton(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnInventoryOrStop.setEnabled(enable);
			}
		});
	}
	
	public final void enableManualEntryButton(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnManualEntry.setEnabled(enable);
			}
		});
	}
	
	public final void setStateStarted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				m_bIsStateInventorying = true;
				// Starting a scan turns the manual-entry button back on, going through the
				// activity's views field rather than this instance.
				views.enableManualEntryButton(true);
			}
		});
	}
	
	public final boolean isStateInventoring() {
		return m_bIsStateInventorying;
	}
	
	public final void updateNumWristbands() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// The count is read from App when the runnable runs, not when the update was
				// requested; a count of 3 becomes the label text "3".
				int iNumWristbands = App.getUHFScanCount();	
				String sNumWristbands = Integer.toString(iNumWristbands);
				views.lblNumWristbands.setText(sNumWristbands);
			}
		});
	}
	} // Views
	
	protected abstract void uiOnInventoryButton();
	protected abstract void uiOnManualEntryButton(); 
	
	protected final void enableBtnInventory(final boolean enable) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				views.btnInventoryOrStop.setEnabled(enable);
			}
		});
	}
	
	protected final void enableBtnManualEntry(final boolean enable) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				views.btnManualEntry.setEnabled(enable);
			}
		});
	}
		
	
	protected final Views getViews()
	{
		return views;
	}
	
	/**
	 * Lets subclasses refresh the count without calling getViews first.
	 */
	protected final void updateNumWristbands(){
		views.updateNumWristbands();
	}
}
