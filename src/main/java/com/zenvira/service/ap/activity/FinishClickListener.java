/*
 * Finishes its SettingActivity on click, with no checks and no other change of state.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class FinishClickListener
  implements View.OnClickListener
{
  private SettingActivity activity;

  FinishClickListener(SettingActivity settingActivity)
  {
    this.activity = settingActivity;
  }

  public final void onClick(View v)
  {
    this.activity.finish();
  }
}
