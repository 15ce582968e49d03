package com.zenvira.service.core;

import android.app.Activity;
import android.content.Intent;

import com.zenvira.service.app.stream.DaemonService;

/**
 * Makes sure the phone-side server runs.
 */
public class CheckServerHelper {

	/** Starts DaemonService where it does not run. */
	public static void checkServer(Activity activity) {
		if (!ServiceChecker.isServiceRunning(activity, DaemonService.class.getName())) {
			activity.startService(new Intent(activity, DaemonService.class));
		}
	}
}
