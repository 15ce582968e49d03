/*
 * Shows a screen with one calibration button, whose clicks go to CalibrationConfigClickListener,
 * and listens for the ACTION_AUTO_CALIBRATION broadcast only while the screen is in the
 * foreground. onResume re-enables the button and registers calibrationReceiver, and onPause
 * unregisters it, so the two calls must stay paired.
 */
package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.zenvira.service.R;

public class DisplayCalibrationActivity extends BaseActivity {

	public static String ACTION_AUTO_CALIBRATION = "action.auto.calibration";
	public static String ACTION_AUTO_CALIBRATION_COMPLETE = "action.auto.calibration.complete";
	
	// UI
	Button calibrationButton;
	
	// receiver
	private BroadcastReceiver calibrationReceiver = new CalibrationReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_calibration_layout);
		calibrationButton = (Button) this.findViewById(R.id.btn_auto_clibration);
		calibrationButton.setOnClickListener(new CalibrationConfigClickListener(this));
			
	}

	@Override
	protected void onPause() {
		Log.d("target_log", "-- DisplayCalibrationActivity onPause unregisterReceiver--");
       	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
       	// registered, so this relies on onResume having registered it before every pause.
       	unregisterReceiver(calibrationReceiver);
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		// The button is re-enabled on every resume, whatever state an earlier click left it in.
		if(calibrationButton != null) calibrationButton.setEnabled(true);
		
		Log.i("target_log", "-- DisplayCalibrationActivity onResume registerReceiver--");
		String[] actions = new String[]{ACTION_AUTO_CALIBRATION};
		BroadcastReceiver receiver = calibrationReceiver;
		if (actions.length > 0 && receiver != null) {
			IntentFilter filter = new IntentFilter();
			// The filter matches any of its actions regardless of the order they are added in, so
			// with one action this adds it once.
			for (int i = actions.length - 1; i >= 0; i--) {
				filter.addAction(actions[i]);
			}
			registerReceiver(receiver, filter);
		}
		super.onResume();
	}
	
	
	
}
