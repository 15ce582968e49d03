/*
 * Refreshes the USB prompt's Wi-Fi state for messages whose arg1 is 10, the value UsbPollRunnable
 * posts every 3 s; other messages are ignored.
 */
package com.zenvira.service.ap.activity;

import android.os.Handler;
import android.os.Message;

final class UsbRefreshHandler extends Handler
{
  private USBConnectPromptActivity activity;

  UsbRefreshHandler(USBConnectPromptActivity connectPromptActivity)
  {
    this.activity = connectPromptActivity;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.arg1 == 10)
      this.activity.refreshWifiState();
  }
}
