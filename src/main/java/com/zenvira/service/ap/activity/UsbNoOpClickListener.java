/*
 * Click listener for USBConnectPromptActivity whose click does nothing; the activity reference it
 * keeps is not read.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class UsbNoOpClickListener
  implements View.OnClickListener
{
  private USBConnectPromptActivity activity;

  UsbNoOpClickListener(USBConnectPromptActivity connectPromptActivity)
  {
    this.activity = connectPromptActivity;
  }

  public final void onClick(View v)
  {
  }
}
