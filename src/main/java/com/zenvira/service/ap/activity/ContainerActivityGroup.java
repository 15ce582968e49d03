/*
 * Main hosting screen: an ActivityGroup that embeds one child activity at a time in its container
 * through the LocalActivityManager, either Wi-Fi connect, USB prompt or connection model. Tapping
 * one of the two connection labels switches tabs, showing the model tab instead whenever the
 * application has a socket stream and a test command succeeds. On first launch it opens the
 * introduction screen and finishes; otherwise it builds the UI and registers ContainerReceiver for
 * two broadcast actions. Each resume starts DaemonService and USBService if they are not running,
 * and Menu opens APMenuActivity in mode 23, whose result 9 finishes this group.
 */
package com.zenvira.service.ap.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.USBService;
import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.root.MaApplication;
import com.zenvira.service.core.AppState;
import com.zenvira.service.core.ServiceChecker;

public class ContainerActivityGroup extends ActivityGroup implements View.OnClickListener {

	private LinearLayout container;
	/**
	 * Rebuilt on every showTab call; the ids "wifi", "usb" and "model" name the children inside
	 * the local activity manager.
	 */
	private Intent wifiIntent, modelIntent, usbIntent;
	private Window wifiWindow, modelWindow, usbWindow;

	ImageView viewModelButton;
	private ImageView settingButton;
	private TextView mToMText, mToCText;
	ImageButton arrowMToM, arrowMToC;

	private BroadcastReceiver receiver;

	private final String TAG = "=== " + ContainerActivityGroup.class.getSimpleName() + " ===";
	
	/**
	 * Taken from MaApplication.getPreferences(); the first_login flag in onCreate is read from the
	 * "ap_preferences" file directly instead.
	 */
	SharedPreferences prefs;

	/**
	 * Index 1 shows Wi-Fi, 2 shows USB and 3 shows the connection model; any other value changes
	 * nothing. The container is emptied first so only one child's decor view is attached, and
	 * SINGLE_TOP lets the manager reuse a running child under the same id.
	 */
	public final void showTab(int index) {
		switch (index) {
			case 1:
				container.removeAllViews();
				wifiIntent = new Intent();
				wifiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				wifiIntent.setClass(this, WifiConnectActivity.class);
				wifiWindow = getLocalActivityManager().startActivity("wifi", wifiIntent);
				container.addView(wifiWindow.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				break;
			case 2:
				container.removeAllViews();
				usbIntent = new Intent();
				usbIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				usbIntent.setClass(this, USBConnectPromptActivity.class);
				usbWindow = getLocalActivityManager().startActivity("usb", usbIntent);
				container.addView(usbWindow.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				break;
			case 3:
				// The model tab hides both arrows because neither connection direction is
				// selected.
				arrowMToC.setVisibility(View.INVISIBLE);
				arrowMToM.setVisibility(View.INVISIBLE);
				container.removeAllViews();
				modelIntent = new Intent();
				modelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				modelIntent.setClass(this, ConnectModelActivity.class);
				modelWindow = getLocalActivityManager().startActivity("model", modelIntent);
				container.addView(modelWindow.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 9 is set by APMenuActivity's exit choices and closes this group too.
		if(resultCode == 9) {
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_m_to_m:
				MaApplication maApp = (MaApplication) getApplication();
				// The test command is tried only when a stream exists; without a live connection
				// the arrow marks the chosen direction and its tab opens.
				if (maApp.getSocketStream() != null && maApp.sendTestCommand()) {
					showTab(3);
				} else {
					arrowMToC.setVisibility(View.INVISIBLE);
					arrowMToM.setVisibility(View.VISIBLE);
					showTab(1);
				}
				break;
			case R.id.text_m_to_c:
				MaApplication maApp2 = (MaApplication) getApplication();
				if (maApp2.getSocketStream() != null && maApp2.sendTestCommand()) {
					showTab(3);
				} else {
					arrowMToC.setVisibility(View.VISIBLE);
					arrowMToM.setVisibility(View.INVISIBLE);
					showTab(2);
				}
				break;
			case R.id.setting:
				startActivity(new Intent(ContainerActivityGroup.this, SettingActivity.class));
				break;
			case R.id.view_model:
				final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
				View layout = LayoutInflater.from(this).inflate(R.layout.ap_control_model_dialog_layout, null);
				final RadioButton viewButton = (RadioButton) layout.findViewById(R.id.radio_view);
				final RadioButton controlButton = (RadioButton) layout.findViewById(R.id.radio_control);
				mAlertDialog.setView(layout, 0, 0, 0, 0);
				// Default 2 means control mode and 1 means view mode; each radio listener receives
				// both buttons and the dialog.
				int controlModel = prefs.getInt("control_model", 2);
				if (controlModel == 1) {
					viewButton.setChecked(true);
				} else {
					controlButton.setChecked(true);
				}
				viewButton.setOnClickListener(new ViewModeClickListener(this,viewButton,controlButton,mAlertDialog));
				controlButton.setOnClickListener(new ModelRadioClickListener(this,controlButton,viewButton,mAlertDialog));
				mAlertDialog.show();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		SharedPreferences pref = this.getSharedPreferences("ap_preferences", Context.MODE_PRIVATE);
		// first_login defaults to true, so a fresh install goes to the introduction screen with
		// flag 10; nothing in this class clears the flag.
		boolean firstLogin = pref.getBoolean("first_login", true);
		if (firstLogin) {
			startActivity(new Intent(ContainerActivityGroup.this, FunctionIntroduceActivity.class).putExtra("flag", 10));
			finish();
		} else {
			// The no-title feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ap_container_layout);
			container = (LinearLayout) findViewById(R.id.main_container);
			viewModelButton = (ImageView) findViewById(R.id.view_model);
			settingButton = (ImageView) findViewById(R.id.setting);
			mToMText = (TextView) findViewById(R.id.text_m_to_m);
			mToCText = (TextView) findViewById(R.id.text_m_to_c);
			settingButton.setOnClickListener(this);
			viewModelButton.setOnClickListener(this);
			mToCText.setOnClickListener(this);
			mToMText.setOnClickListener(this);
			arrowMToM = (ImageButton) findViewById(R.id.arrow_m_to_m);
			arrowMToC = (ImageButton) findViewById(R.id.arrow_m_to_c);
			prefs = ((MaApplication)getApplication()).getPreferences();
			int controlModel = prefs.getInt("control_model", 2);
			if (controlModel == 1) {
				viewModelButton.setImageResource(R.drawable.btn_view_selector);
			} else {
				viewModelButton.setImageResource(R.drawable.btn_control_selector);
			}
			// Starts on the Wi-Fi tab with only the m-to-m arrow showing.
			arrowMToC.setVisibility(View.INVISIBLE);
			showTab(1);

			receiver = new ContainerReceiver(this);
			IntentFilter intentFilter = new IntentFilter("broadcast.change.interface");
			intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			// The receiver is registered only on the non-first-launch path, which is why onDestroy
			// catches a failed unregister.
			registerReceiver(receiver, intentFilter);
		}
	}

	protected void onDestroy() {

		try {
			unregisterReceiver(receiver);
		} catch (Throwable throwable) {
			// the receiver may never have been registered
		}
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed: a first Menu press opens the menu in mode 23, and any other key,
		// Menu repeats included, finishes the screen.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(ContainerActivityGroup.this, APMenuActivity.class);
			intent.putExtra("key", 23);
			ContainerActivityGroup.this.startActivityForResult(intent, 0);
		} else {
			finish();
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// DaemonService is started only once AppState reports ready; USBService is started
		// whenever it is not running. Both checks repeat on every resume.
		if (AppState.isReady() && !ServiceChecker.isServiceRunning(this, "com.zenvira.service.app.stream.DaemonService")) {
			Intent daemonIntent = new Intent(this, DaemonService.class);
			startService(daemonIntent);
		}

		if (!ServiceChecker.isServiceRunning(this, "com.zenvira.service.USBService")) {
			startService(new Intent(this, USBService.class));
		}
	}
}
