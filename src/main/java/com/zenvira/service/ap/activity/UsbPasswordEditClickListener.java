/*
 * Opens USBConnectPromptActivity's password dialog on each click, passing the activity itself as
 * the dialog's context.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class UsbPasswordEditClickListener
  implements View.OnClickListener
{
  private USBConnectPromptActivity activity;

  UsbPasswordEditClickListener(USBConnectPromptActivity connectPromptActivity)
  {
    this.activity = connectPromptActivity;
  }

  public final void onClick(View v)
  {
    this.activity.showPasswordDialog(this.activity);
  }
}
