package com.zenvira.service.ap.activity;

import android.os.Handler;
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
    // Runs until onPause nulls refreshHandler. After the sleep the handler is read once, so a
    // clear that comes between the check and the post can't leave a null; an interrupt just
    // returns to the loop test.
    while (this.activity.refreshHandler != null)
      try
      {
        Thread.sleep(3000L);
        Handler handler = this.activity.refreshHandler;
        if (handler != null)
        {
          Message msg = new Message();
          msg.arg1 = this.activity.refreshWhat;
          handler.sendMessage(msg);
        }
      }
      catch (InterruptedException e)
      {
      }
  }
}
