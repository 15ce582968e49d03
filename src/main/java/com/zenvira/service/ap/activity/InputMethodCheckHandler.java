/*
 * Polls the input method state: each message, whatever its what, refreshes InputMethodActivity and
 * queues message 1 on the activity's handler one second later, so the check keeps repeating.
 */
package com.zenvira.service.ap.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class InputMethodCheckHandler extends Handler{
  private InputMethodActivity activity;

  InputMethodCheckHandler(InputMethodActivity inputMethodActivity)
  {
    this.activity = inputMethodActivity;
  }

  public final void handleMessage(Message msg)
  {
    Log.i("=== InputMethodActivity ===", " loop check input method");
    this.activity.refreshInputMethodState();
    this.activity.handler.sendEmptyMessageDelayed(1, 1000L);
  }
}
