/*
 * Base for the app's screens: onCreate caches the application object and its shared preferences in
 * app and prefs. Helpers set the content view with a chosen window feature, each requesting the
 * feature before setting content, as Android requires.
 */
package com.zenvira.service.ap.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenvira.service.R;
import com.zenvira.service.root.MaApplication;

public class BaseActivity extends Activity {

	protected MaApplication app;
	protected SharedPreferences prefs;

	public final void setContentViewNoTitle(int id) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(id);
	}
	
	public final void setIntroduceContent(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.introduce_layout);
	}

	public final void setContentViewPlain(int layoutResId) {
		super.setContentView(layoutResId);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MaApplication) getApplication();
		prefs = app.getPreferences();
	}

	/**
	 * Overrides plain setContentView so subclasses calling it get a custom title bar filled from
	 * ap_label_layout; setContentViewPlain bypasses this.
	 */
	public void setContentView(int layoutResID) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ap_label_layout);
	}
}
