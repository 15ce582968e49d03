package com.zenvira.service.ap.activity;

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
    // Loops until activity.handler is null. The check after the 3 s sleep avoids posting to a
    // cleared handler.
    while (this.activity.handler != null)
      try
      {
        Thread.sleep(3000L);
        if (this.activity.handler != null)
        {
          Message msg = new Message();
          msg.arg1 = 10;
          this.activity.handler.sendMessage(msg);
        }
      }
      catch (InterruptedException e)
      {
      }
  }
}
