/*
 * Shows a paged introduction through a ViewFlow fed by IntroPagerAdapter, records in
 * "ap_preferences" that the first run is over, and stores the screen size there. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate and unregistered in onDestroy, so it lives
 * for the whole activity. The start button comes from the adapter, and its click listener is
 * attached in onStart.
 */
package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;

import com.zenvira.service.R;
import com.zenvira.service.adapter.IntroPagerAdapter;
import com.zenvira.service.widget.ViewFlow;

public class FunctionIntroduceActivity extends BaseActivity{
	private final String logTag = "===FunctionIntroduceActivity===";
	private ViewFlow viewFlow;
	private Button startButton;
	
	private BroadcastReceiver closeDialogReceiver;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(logTag, "requestCode = " + requestCode);
		
		// Request code 10 closes this screen whatever the result code is.
		if(requestCode == 10){
			finish();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.i(logTag, "onCreate()");
		setIntroduceContent();
		viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
		IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(this);
		viewFlow.setAdapter(pagerAdapter);
		// The start button lives on a page the adapter builds, so it is taken from the adapter
		// rather than through findViewById on this layout.
		startButton = pagerAdapter.getStartButton();
	
		// save the first come
		SharedPreferences preferences = this.getSharedPreferences("ap_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// first_login is written as false on every create, so any later read finds the
		// introduction already shown.
		editor.putBoolean("first_login", false);
		editor.commit();
		
		// register close system dialog receiver
		closeDialogReceiver = new IntroCloseReceiver(this);
		IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.registerReceiver(closeDialogReceiver, closeDialogFilter);
		
		// getMetrics fills in the default display's size in pixels, so a 1080 by 1920 screen is
		// stored as widthPixels 1080 and heightPixels 1920.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		editor = this.getSharedPreferences("ap_preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("widthPixels", width);
		editor.putInt("heightPixels", height);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(closeDialogReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startButton.setOnClickListener(new IntroduceDoneClickListener(this));
	}
	
	
}
