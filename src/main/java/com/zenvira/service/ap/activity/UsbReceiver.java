package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the USB screen on the battery and Wi-Fi broadcasts it is registered for in onResume.
 */
final class UsbReceiver extends BroadcastReceiver {

	private USBConnectPromptActivity activity = null;

	UsbReceiver(USBConnectPromptActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.refreshWifiState();
	}

}
