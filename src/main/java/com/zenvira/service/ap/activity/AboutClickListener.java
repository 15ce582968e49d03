/*
 * Opens APAboutActivity on each click, using the SettingActivity given at construction both as the
 * Intent's context and as the activity that starts it.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.view.View;

final class AboutClickListener
  implements View.OnClickListener
{
  private SettingActivity activity;

  AboutClickListener(SettingActivity settingActivity)
  {
    this.activity = settingActivity;
  }

  public final void onClick(View v)
  {
    Intent aboutIntent = new Intent(this.activity, APAboutActivity.class);
    this.activity.startActivity(aboutIntent);
  }
}
