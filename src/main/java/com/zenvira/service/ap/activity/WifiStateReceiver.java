package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the Wi-Fi screen on the Wi-Fi broadcasts it is registered for in onResume.
 */
final class WifiStateReceiver extends BroadcastReceiver {

	private WifiConnectActivity activity = null;

	WifiStateReceiver(WifiConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.refreshState();
	}

}
