package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.zenvira.service.R;

final class HomeUrlClickListener implements View.OnClickListener {

	private APAboutActivity activity = null;

	HomeUrlClickListener(APAboutActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the home page in a browser. With none installed, startActivity throws and it is only
	 * logged.
	 */
	@Override
	public final void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_home)));
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("=== APAboutActivity ===", "home url is wrong:" + e.getLocalizedMessage());
		}
	}

}
