/*
 * Broadcast receiver bound to a DisplayCalibrationActivity: when the action equals
 * ACTION_AUTO_CALIBRATION, ignoring case, it starts FbConfActivity from that activity, and any
 * other action is only logged.
 */
package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvira.service.conf.FbConfActivity;

final class CalibrationReceiver extends BroadcastReceiver
{
  private DisplayCalibrationActivity activity;

  CalibrationReceiver(DisplayCalibrationActivity displayCalibrationActivity)
  {
    this.activity = displayCalibrationActivity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    // Every broadcast is logged, whatever its action, before the match is tested.
    Log.i("target_log", "DisplayCalibrationActivity receive broadcast:" + intent.getAction());
    String action = intent.getAction();
    if (action.equalsIgnoreCase(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION))
    {
      Intent confIntent = new Intent(this.activity, FbConfActivity.class);
      // An FbConfActivity already on top is reused rather than stacked.
      confIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      this.activity.startActivity(confIntent);
    }
  }
}
