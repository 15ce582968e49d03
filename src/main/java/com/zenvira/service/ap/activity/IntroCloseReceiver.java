package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS only: the introduction closes when the system
 * broadcasts that system dialogs should close.
 */
final class IntroCloseReceiver extends BroadcastReceiver {

	private FunctionIntroduceActivity activity = null;

	IntroCloseReceiver(FunctionIntroduceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}

}
