package com.zenvira.service.ap.activity;

import android.view.View;

final class WifiBottomBarClickListener implements View.OnClickListener {

	private WifiConnectActivity activity = null;

	WifiBottomBarClickListener(WifiConnectActivity activity) {
		this.activity = activity;
	}

	/**
	 * Tapping does nothing; the click is just consumed.
	 */
	@Override
	public final void onClick(View v) {
	}

}
