package com.zenvira.service.ap.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's one exit: a stop request is broadcast first, then ExitRunnable runs the rest on a
 * separate thread.
 */
final class ExitHelper {

	private Activity activity = null;

	ExitHelper(Activity activity) {
		this.activity = activity;
	}

	final void exit() {
		activity.sendBroadcast(new Intent("broadcast.stop.service"));
		(new Thread(new ExitRunnable(activity))).start();
	}

}
