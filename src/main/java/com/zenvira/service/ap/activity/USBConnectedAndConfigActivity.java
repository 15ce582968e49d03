/*
 * Screen shown once a USB connection is up: on the first login it hands over to
 * FunctionIntroduceActivity with flag 9 and closes, and otherwise it shows its layout and runs the
 * server check. Back runs the exit helper and Menu opens APMenuActivity.
 */
package com.zenvira.service.ap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvira.service.R;
import com.zenvira.service.core.CheckServerHelper;

public class USBConnectedAndConfigActivity extends BaseActivity {
	private final String logTag="USBConnectedAndConfigActivity";
	private final ExitHelper exitHelper = new ExitHelper(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag, "==USBConnectedAndConfigActivity onCreat()=");
		
		// first_login defaults to true, so a missing preference also leads to the introduction; on
		// that path no layout is set and checkServer is not called.
		if (getSharedPreferences("ap_preferences", Context.MODE_PRIVATE).getBoolean("first_login", true)) {
			Intent introduceInit = new Intent(this, FunctionIntroduceActivity.class);
			introduceInit.putExtra("flag", 9);
	    	startActivity(introduceInit);
	    	finish();
		} else {
			setContentView(R.layout.ap_usb_connected_layout);
			
			CheckServerHelper.checkServer(this);
		}
	}
	
	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls exitHelper.exit and still passes the key to the superclass; Menu with a
		// repeat count of 0 opens APMenuActivity with key 22 for a result and consumes the event,
		// so holding Menu opens it only once.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			//退出操作
			exitHelper.exit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, APMenuActivity.class);
			intent.putExtra("key", 22);
			startActivityForResult(intent, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
