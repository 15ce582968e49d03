/*
 * Lets the user choose between display calibration and input calibration, each opening its own
 * activity, with a back row that closes the screen.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvira.service.R;

public class CalibrationTypeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backButton;
	private RelativeLayout displayCalibButton, inputCalibButton;

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_display_clibration:
				startActivity(new Intent(CalibrationTypeActivity.this, DisplayCalibrationActivity.class));
				break;
			case R.id.btn_input_clibration:
				startActivity(new Intent(CalibrationTypeActivity.this, DragFaceActivity.class));
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitle(R.layout.ap_calibration_type_layout);
		displayCalibButton = (RelativeLayout) findViewById(R.id.btn_display_clibration);
		inputCalibButton = (RelativeLayout) findViewById(R.id.btn_input_clibration);
		backButton = (LinearLayout) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		displayCalibButton.setOnClickListener(this);
		inputCalibButton.setOnClickListener(this);
	}

	/**
	 * A first Menu press opens APMenuActivity without a "key" extra, so it shows its default
	 * two-row layout and the key is consumed. Home finishes this screen unless it is already
	 * finishing, and other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(CalibrationTypeActivity.this, APMenuActivity.class);
			this.startActivityForResult(intent, 0);
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_HOME) && !this.isFinishing()) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
