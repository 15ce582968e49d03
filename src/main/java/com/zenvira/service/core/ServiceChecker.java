package com.zenvira.service.core;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Finds a service among the running ones by its class name.
 */
public class ServiceChecker {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
