/*
 * Cancel handler for WifiConnectActivity's password dialog: it closes the dialog without touching
 * the stored password.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

final class PasswordCancelClickListener
  implements View.OnClickListener
{
  private WifiConnectActivity activity;
  private final AlertDialog dialog;

  PasswordCancelClickListener(WifiConnectActivity wifiConnectActivity, AlertDialog alertDialog)
  {
    this.activity = wifiConnectActivity;
    this.dialog = alertDialog;
  }

  public final void onClick(View v)
  {
    try
    {
      // Reflection sets the private mShowing field, looked up on the superclass of the dialog's
      // runtime class, to true before dismiss; if the lookup or the set fails, the error is only
      // logged and dismiss still runs.
      Class<?> c = this.dialog.getClass();
      Class<?> parent = c.getSuperclass();
      Field field = parent.getDeclaredField("mShowing");
      field.setAccessible(true);
      field.set(this.dialog, true);
    }
    catch (Exception e)
    {
      Log.e("=== WifiConnectActivity ===", e.getLocalizedMessage());
    }
    this.dialog.dismiss();
  }
}
