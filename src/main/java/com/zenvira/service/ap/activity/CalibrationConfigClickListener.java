/*
 * On click, disables the calibration button of its DisplayCalibrationActivity and then opens
 * FbConfActivity from that activity.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.view.View;

import com.zenvira.service.conf.FbConfActivity;

final class CalibrationConfigClickListener
  implements View.OnClickListener
{
  private DisplayCalibrationActivity activity;

  CalibrationConfigClickListener(DisplayCalibrationActivity displayCalibrationActivity)
  {
    this.activity = displayCalibrationActivity;
  }

  public final void onClick(View v)
  {
    // Disabling comes first so further taps can't launch the screen again; nothing in this class
    // turns the button back on.
    this.activity.calibrationButton.setEnabled(false);
    Intent intent = new Intent(this.activity, FbConfActivity.class);
    this.activity.startActivity(intent);
  }
}
