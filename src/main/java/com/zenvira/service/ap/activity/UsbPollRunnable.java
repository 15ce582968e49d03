package com.zenvira.service.ap.activity;

import android.os.Handler;
import android.os.Message;

final class UsbPollRunnable
  implements Runnable
{
  private USBConnectPromptActivity activity;

  UsbPollRunnable(USBConnectPromptActivity connectPromptActivity)
  {
    this.activity = connectPromptActivity;
  }

  public final void run()
  {
    // Loops until activity.handler is null. After the 3 s sleep the handler is read once, so a
    // clear between the check and the post can't leave a null.
    while (this.activity.handler != null)
      try
      {
        Thread.sleep(3000L);
        Handler handler = this.activity.handler;
        if (handler != null)
        {
          Message msg = new Message();
          msg.arg1 = 10;
          handler.sendMessage(msg);
        }
      }
      catch (InterruptedException e)
      {
      }
  }
}
