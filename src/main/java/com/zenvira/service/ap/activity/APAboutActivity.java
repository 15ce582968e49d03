/*
 * Shows the about screen without a title bar and attaches a listener object, each built with this
 * activity, to each of three rows: back, home URL and support. The click behaviour lives in those
 * listener classes.
 */
package com.zenvira.service.ap.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenvira.service.R;

public class APAboutActivity extends BaseActivity {

	private LinearLayout backLayout, supportLayout, urlHomeLayout;

	private final String TAG = "=== " + APAboutActivity.class.getSimpleName() + " ===";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitle(R.layout.ap_about_layout);
		supportLayout = (LinearLayout) findViewById(R.id.support);
		urlHomeLayout = (LinearLayout) findViewById(R.id.url_home);
		backLayout = (LinearLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new AboutCloseListener(this));
		urlHomeLayout.setOnClickListener(new HomeUrlClickListener(this));
		supportLayout.setOnClickListener(new EmailClickListener(this));
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
