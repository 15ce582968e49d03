/*
 * Walks the user through making an input method whose service name contains "Sigma" the device's
 * default keyboard. onCreate checks the secure default-input-method setting: if it already
 * matches, only the pick button is shown; otherwise the step buttons are driven by
 * updateButtonStates. That method runs on every resume, when the settings screen returns, and
 * every second through InputMethodLoopHandler once the picker has been opened. Whichever step
 * comes next is enabled, and when the method becomes the default the polling stops and a socket
 * command is sent through the application.
 */
package com.zenvira.service.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.ap.activity.BaseActivity;
import com.zenvira.service.root.MaApplication;

import java.util.List;

public class InputMethodDialog extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Package-visible so InputMethodLoopHandler can log under the same tag.
	 */
	static String logTag = "InputMethodDialog";

	private Button btnCancel;
	private Button btnEnable;
	private Button btnPick;
	private Button btnSettings;
	/**
	 * Set once in onCreate; true means the method was not the default at launch, and only then
	 * does updateButtonStates touch the step buttons.
	 */
	private boolean notConfigured;
	/**
	 * Holds the live dialog so a second launch finishes itself in onCreate; cleared in onDestroy.
	 */
	private static InputMethodDialog sInstance;
	/**
	 * Makes only the first press of the enable button start the polling chain, so repeated presses
	 * do not queue extra message-1 loops.
	 */
	private boolean pickerShown = false;
	private TextView titleText;

	/**
	 * Setting this to null stops polling, because the handler reposts only while the field is
	 * non-null.
	 */
	Handler loopHandler = new InputMethodLoopHandler(this);

	/**
	 * Reads the default-input-method component string and reports true when it contains "Sigma" as
	 * a case-sensitive substring.
	 */
	private static boolean isSigmaDefault(Context ctx){    	
	    String curIps = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);  
	    Log.i(logTag, " currently inputmethod = " + curIps);
	    return (curIps.indexOf("Sigma") >= 0);
	}

	/**
	 * Returns at once when the method was already the default at launch, because the settings and
	 * enable buttons are hidden then.
	 */
	final synchronized void updateButtonStates() {
		if(!notConfigured){
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Searches only the enabled input methods, matching "Sigma" anywhere in each service class
		// name.
		List<InputMethodInfo> lim = imm.getEnabledInputMethodList();
		if (lim != null) {
			boolean found = false;
			for (InputMethodInfo li : lim) {
				if (li.getServiceName().contains("Sigma")){
					found = true;
					break;
				}
			}

			// Three outcomes: enabled and default finishes the flow; enabled but not default
			// leaves only the enable step active; not enabled leaves only the settings step
			// active.
			if (found) {
				if (isSigmaDefault(this)) {
					btnSettings.setBackgroundResource(R.drawable.sigma_step_dis);
					btnEnable.setBackgroundResource(R.drawable.sigma_step_dis);
					btnSettings.setEnabled(false);
					btnEnable.setEnabled(false);
					btnCancel.setText(R.string.btn_complete);
					// the handler is already gone when this runs again after completion
					if (loopHandler != null) {
						loopHandler.removeMessages(1);
					}
					// Nulling also keeps a later enable press from restarting the loop, since
					// onClick checks the field before posting.
					loopHandler = null;
					((MaApplication)getApplication()).sendSocketCommand("socket_send_treaty_sigma_input_set_has_done");
				} else {
					btnSettings.setBackgroundResource(R.drawable.sigma_step_dis);
					btnEnable.setBackgroundResource(R.drawable.sigma_step_bg);
					btnSettings.setEnabled(false);
					btnEnable.setEnabled(true);					
				} 
			} else {
				btnSettings.setBackgroundResource(R.drawable.sigma_step_bg);
				btnEnable.setBackgroundResource(R.drawable.sigma_step_dis);
				btnSettings.setEnabled(true);
				btnEnable.setEnabled(false);					
			}			
		} else {
			// A null enabled list is handled the same as the method not being found.
			btnSettings.setBackgroundResource(R.drawable.sigma_step_bg);
			btnEnable.setBackgroundResource(R.drawable.sigma_step_dis);
			btnSettings.setEnabled(true);
			btnEnable.setEnabled(false);											
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the input-method settings launch in onClick.
		if(requestCode == 2){
			updateButtonStates();
		}
	}	

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_1:
				Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 2);				
				break;
			case R.id.btn_2:
				// Polling starts one second later and then re-checks every second whether the
				// picked method has become the default.
				if(!pickerShown){
					pickerShown = true;
					if(loopHandler != null){
						loopHandler.sendEmptyMessageDelayed(1,1000);	
					}
				}				
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
				break;
			// This button is visible only when the method was already the default at launch; the
			// cancel label becomes complete without checking what was picked.
			case R.id.btn_3:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
				btnCancel.setText(R.string.btn_complete);
				break;	
			case R.id.btn_cancel:
				finish();		
				break;
			default:
				break;
		}
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sInstance != null){
			Log.e(logTag, "multip lunch dialog");
			finish();
			return;
		}
		sInstance = this;
		this.setContentViewNoTitle(R.layout.input_method_layout);
		titleText = (TextView)this.findViewById(R.id.title);
		btnSettings = (Button) findViewById(R.id.btn_1);
		btnEnable = (Button) findViewById(R.id.btn_2);
		btnPick = (Button) findViewById(R.id.btn_3);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSettings.setOnClickListener(this);
		btnEnable.setOnClickListener(this);
		btnPick.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		if (isSigmaDefault(this)){
			titleText.setText(R.string.text_config_keyboard);
			btnSettings.setVisibility(View.GONE);
			btnEnable.setVisibility(View.GONE);
			btnPick.setVisibility(View.VISIBLE);			
			btnPick.setBackgroundResource(R.drawable.sigma_step_bg);
			notConfigured = false;			
		} else {
			notConfigured = true;			
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		loopHandler = null;
		// Only the registered instance clears the field, so a duplicate that finished early in
		// onCreate cannot wipe the live dialog's reference.
		if (sInstance == this) sInstance = null;
	}
	
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes made in the settings screen or the picker.
		updateButtonStates();
	}
	
	protected void onStart() {
		super.onStart();
	}
}
