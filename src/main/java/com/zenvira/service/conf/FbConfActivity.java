package com.zenvira.service.conf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zenvira.service.R;
import com.zenvira.service.ap.activity.DisplayCalibrationActivity;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.core.ConfigFileNames;

/**
 * Automatic display calibration: writes the display's size and density to the config file that
 * the menu's restore deletes, tells DaemonService and closes.
 */
public class FbConfActivity extends Activity {
	private static final String logTag = "=== FbConfActivity ===";

	/** Also the save of STConfCreatorActivity, the same config made by hand. */
	static void saveDisplayConfig(String width, String height, String density) {
		String path = "/data/data/com.zenvira.service/fbconf/" + ConfigFileNames.getConfigFileName();
		ConfigFile.setConfigValue(logTag, path, "width", width);
		ConfigFile.setConfigValue(logTag, path, "height", height);
		ConfigFile.setConfigValue(logTag, path, "density", density);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		saveDisplayConfig(String.valueOf(dm.widthPixels), String.valueOf(dm.heightPixels), String.valueOf(dm.densityDpi));
		// DaemonService's package receiver takes only intents with package data.
		Intent complete = new Intent(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION_COMPLETE,
				Uri.parse("package:" + getPackageName()));
		sendBroadcast(complete);
		Toast.makeText(this, R.string.text_conf_saved, Toast.LENGTH_SHORT).show();
		finish();
	}
}
