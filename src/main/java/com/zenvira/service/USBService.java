package com.zenvira.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Watches the USB cable through the battery broadcast. When the phone gets plugged into USB, the
 * container is told to show the USB tab.
 */
public class USBService extends Service {
	private static final String logTag = "=== USBService ===";

	private BroadcastReceiver batteryReceiver = new BatteryReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	private static final class BatteryReceiver extends BroadcastReceiver {
		private boolean usbPlugged;

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean usb = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
			// The sticky state delivered at registration is the state found at start, not a
			// change.
			if (usb && !usbPlugged && !isInitialStickyBroadcast()) {
				Log.i(logTag, "plugged into USB");
				Intent change = new Intent("broadcast.change.interface");
				change.putExtra("key", 2);
				context.sendBroadcast(change);
			}
			usbPlugged = usb;
		}
	}
}
