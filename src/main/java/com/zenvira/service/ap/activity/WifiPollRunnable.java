package com.zenvira.service.ap.activity;

import android.os.Message;

final class WifiPollRunnable
  implements Runnable
{
  private WifiConnectActivity activity;

  WifiPollRunnable(WifiConnectActivity wifiConnectActivity)
  {
    this.activity = wifiConnectActivity;
  }

  public final void run()
  {
    // Runs until onPause nulls refreshHandler. The check after the sleep avoids posting to a
    // cleared handler, and an interrupt just returns to the loop test.
    while (this.activity.refreshHandler != null)
      try
      {
        Thread.sleep(3000L);
        if (this.activity.refreshHandler != null)
        {
          Message msg = new Message();
          msg.arg1 = 10;
          this.activity.refreshHandler.sendMessage(msg);
        }
      }
      catch (InterruptedException e)
      {
      }
  }
}
