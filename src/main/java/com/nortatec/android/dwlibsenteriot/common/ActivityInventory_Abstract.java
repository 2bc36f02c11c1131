/*
 * Base screen for an inventory activity: onCreate inflates the inventory layout and then builds
 * Views, which finds the start/stop button and routes its clicks to the subclass's
 * uiOnInventoryButton. Views also holds the running flag; its setters post the change to the UI
 * thread, so isStateInventoring reflects a call only after that post has run. Subclasses reach the
 * button and the flag through getViews or enableBtnInventory, which depend on the views field and
 * so work only after onCreate.
 */
package com.nortatec.android.dwlibsenteriot.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortatec.android.dwlibsenteriot.R;

public abstract class ActivityInventory_Abstract extends Activity_Abstract {
	public final static String TAG = "ActivityInventory_Abstract";
	
	private void trigTagAccompainiment() {
		
	}
	
	private Views views;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		// Built after setContentView because the Views field initializers look up the button in
		// the inflated layout.
		views = new Views();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected final class Views {
		private boolean m_bIsStateInventorying = false;
		private final Button btnInventoryOrStop = (Button) findViewById(R.id.idE20InventoryMain_llInvestory_btnStart);
		private final View.OnClickListener mBtnInventoryClickLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiOnInventoryButton();
			}
		};
		
		public Views() {
			btnInventoryOrStop.setOnClickListener(mBtnInventoryClickLisener);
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
		
		public final void setStateStarted() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_bIsStateInventorying = true;
				}
			});
		}
		
		public final boolean isStateInventoring() {
			return m_bIsStateInventorying;
		}
	} // Views
	
	protected abstract void uiOnInventoryButton();
	
	/**
	 * Same effect as Views.enableInventoryButton, reached from the activity instead of through
	 * getViews.
	 */
	protected final void enableBtnInventory(final boolean enable) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				views.btnInventoryOrStop.setEnabled(enable);
			}
		});
	}
	
	protected final Views getViews()
	{
		return views;
	}
}
