/*
 * Opens WifiConnectActivity's password dialog on each click, with the activity itself as context;
 * every tap builds a new dialog.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class PasswordEditClickListener
  implements View.OnClickListener
{
  private WifiConnectActivity activity;

  PasswordEditClickListener(WifiConnectActivity wifiConnectActivity)
  {
    this.activity = wifiConnectActivity;
  }

  public final void onClick(View v)
  {
    this.activity.showPasswordDialog(this.activity);
  }
}
