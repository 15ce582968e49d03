/*
 * Handles two kinds of broadcast. When a package is added or removed, it records the change on the
 * service's currentLaunchPackage and queues an AppListScanner on the service's thread pool. When
 * calibration completes, it sends a command to the client through the app. Any other action is
 * only logged.
 */
package com.zenvira.service.app.stream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvira.service.ap.activity.DisplayCalibrationActivity;

/**
 * APK安装、卸载时刷新App列表并通知客户端；屏幕校准完成时通知客户端
 */
final class PackageChangeReceiver extends BroadcastReceiver {

	private DaemonService service;

	PackageChangeReceiver(DaemonService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("===DaemonService===", "package receiver:" + action);
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The prefix records whether the package was added or removed.
			String prefix = Intent.ACTION_PACKAGE_ADDED.equals(action) ? this.service.updateAddPrefix
					: this.service.updateRemovePrefix;
			// For data "package:com.example.app", getSchemeSpecificPart gives "com.example.app",
			// which is stored after the prefix.
			this.service.currentLaunchPackage = prefix + intent.getData().getSchemeSpecificPart();
			this.service.threadPool.execute(new AppListScanner(this.service));
		} else if (DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION_COMPLETE.equals(action)) {
			this.service.app.sendSocketCommand("socket_treaty_display_calibrated");
		}
	}
}
