/*
 * Click listener for the about window's close button; a click just finishes the APAboutActivity it
 * was given.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

/**
 * 关于窗口关闭按钮监听器
 * 
 */
final class AboutCloseListener implements View.OnClickListener {

	private APAboutActivity activity = null;

	AboutCloseListener(APAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
