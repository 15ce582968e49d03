/*
 * Focus listener for SettingActivity whose callback is empty, so focus changes on the views using
 * it have no effect.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class SettingFocusListener implements View.OnFocusChangeListener{
	
	private SettingActivity activity = null;

	SettingFocusListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
	}
	
	
}
