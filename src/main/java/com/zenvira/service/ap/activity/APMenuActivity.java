/*
 * Shows a small pop-up menu whose rows and actions depend on the integer extra "key" sent by the
 * caller. onCreate relabels or hides the rows for modes 22 to 26. A tap on a row then opens
 * another screen, exits through ExitHelper, or deletes a saved configuration file, and sets result
 * 9 or 10 before finishing. Tapping the root layout outside the rows, pressing Back or pressing
 * Menu only closes it.
 */
package com.zenvira.service.ap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvira.service.R;
import com.zenvira.service.conf.STConfCreatorActivity;
import com.zenvira.service.core.ConfigFileNames;

import java.io.File;

public class APMenuActivity extends Activity implements View.OnClickListener {

	private LinearLayout lin1Layout;
	private LinearLayout lin2Layout;
	private TextView text1;
	private TextView text2;
	private RelativeLayout parentLayout;
	private ImageView img1, img2;
	private ImageView verticalLine;

	/**
	 * Read once from "key" with default 0; a value outside 22 to 26 keeps both rows with their
	 * original text and icons, and the first row then opens STConfCreatorActivity.
	 */
	private int menuMode;

	private final String TAG = "=== " + APMenuActivity.class.getSimpleName() + " ===";

	private void exitApp() {
		Log.d(TAG, "exitApp()");
		new ExitHelper(this).exit();
	}

	public void onClick(View v) {		
		switch (v.getId()) {
			// A tap on the root layout that no row takes closes the menu.
			case R.id.parent:
				finish();
				break;
			case R.id.lin_1:
				// First row by mode: 22 or 23 opens calibration, 26 exits with result 9, 24 opens
				// About with result 10, 25 restores, and any other value opens the configuration
				// creator.
				if (menuMode == 22 || menuMode == 23) {
					startActivity(new Intent(APMenuActivity.this, CalibrationTypeActivity.class));
				} else if (menuMode == 26) {
					exitApp();
					// Result 9 makes ContainerActivityGroup finish as well when it started this
					// menu.
					setResult(9);
				} else if (menuMode == 24) {
					setResult(10);
					startActivity(new Intent(APMenuActivity.this, APAboutActivity.class));
				} else {
					if (menuMode == 25) {
						// Above API 14, restoring means deleting the saved configuration file in
						// the app's fbconf directory, named by ConfigFileNames; a missing file
						// shows the nothing-to-restore toast. On older versions only the success
						// toast is shown and no file is touched.
						if (Build.VERSION.SDK_INT > 14) {
							File recoveryFile;
							recoveryFile = new File("/data/data/com.zenvira.service/fbconf/"
									+ ConfigFileNames.getConfigFileName());
							if (!recoveryFile.exists()) {
								Toast.makeText(this, getText(R.string.text_restore_nothing), Toast.LENGTH_SHORT).show();
							} else {
								if (!recoveryFile.delete()) {
									Toast.makeText(this, "Faild", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(this, getText(R.string.text_restore_succes), Toast.LENGTH_SHORT).show();
								}								
							}
						} else {
							Toast.makeText(this, getText(R.string.text_restore_succes), Toast.LENGTH_SHORT).show();
						}
						setResult(10);
					} else {
						startActivity(new Intent(APMenuActivity.this, STConfCreatorActivity.class));
					}
				}
				// Every first-row branch closes the menu, so any screen it opened takes its place.
				this.finish();
				break;
			case R.id.lin_2:
				// The second row stays visible only in mode 23 and in the default layout; mode 23
				// exits with result 9, and the default layout opens About.
				if (menuMode == 23) {
					exitApp();
					setResult(9);
				} else {
					setResult(10);
					startActivity(new Intent(APMenuActivity.this, APAboutActivity.class));
				}
				this.finish();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent apInfo = getIntent();
		menuMode = apInfo.getIntExtra("key", 0);
		setContentView(R.layout.ap_menu_layout);
		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		lin1Layout = (LinearLayout) findViewById(R.id.lin_1);
		text1 = (TextView) findViewById(R.id.text_1);
		text1.setText(R.string.menu_txt_advanced);
		lin2Layout = (LinearLayout) findViewById(R.id.lin_2);
		text2 = (TextView) findViewById(R.id.text_2);
		text2.setText(R.string.menu_about);
		verticalLine = (ImageView) findViewById(R.id.vertical_line);
		img1 = (ImageView) findViewById(R.id.img_1);
		img2 = (ImageView) findViewById(R.id.img_2);
		parentLayout.setOnClickListener(this);
		lin1Layout.setOnClickListener(this);
		lin2Layout.setOnClickListener(this);

		// Modes 24, 22, 26 and 25 hide the second row and the divider, leaving one row with 18 dp
		// text; mode 23 keeps both rows without icons.
		if (menuMode == 24) {

			lin2Layout.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		} else if (menuMode == 22) {

			lin2Layout.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			text1.setText(R.string.btn_txt_device_config);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		} else if (menuMode == 26) {

			lin2Layout.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			text1.setText(R.string.btn_exit);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		} else if (menuMode == 23) {

			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			text1.setText(R.string.btn_txt_device_config);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			text2.setText(R.string.btn_exit);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);						

		} else if (menuMode == 25) {

			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			lin2Layout.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
			text1.setText(R.string.btn_restore);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu only on its first event, not on repeats; Menu closes it too but
		// still falls through to the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
