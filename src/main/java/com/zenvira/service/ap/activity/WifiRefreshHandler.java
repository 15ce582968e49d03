package com.zenvira.service.ap.activity;

import android.os.Handler;
import android.os.Message;

final class WifiRefreshHandler extends Handler
{
  private WifiConnectActivity activity;

  WifiRefreshHandler(WifiConnectActivity wifiConnectActivity)
  {
    this.activity = wifiConnectActivity;
  }

  public final void handleMessage(Message msg)
  {
    // Only refreshWhat in arg1, as WifiPollRunnable sends, triggers a refresh; other messages are
    // ignored.
    if (msg.arg1 == this.activity.refreshWhat)
      this.activity.refreshState();
  }
}
