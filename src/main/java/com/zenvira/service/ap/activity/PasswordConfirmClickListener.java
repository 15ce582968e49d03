/*
 * Confirm handler for WifiConnectActivity's password dialog. A non-empty entry is passed through
 * md5Hex and written as the ciphertext entry of the config file at Constants.configPath, after
 * which the activity refreshes and the dialog closes. An empty entry is refused in passwordMode 1
 * and otherwise clears both the stored value and its label.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.zenvira.service.R;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.root.Constants;

final class PasswordConfirmClickListener
  implements View.OnClickListener
{
  private WifiConnectActivity activity;
  private final AlertDialog dialog;
  private final Context context;

  PasswordConfirmClickListener(WifiConnectActivity wifiConnectActivity, AlertDialog alertDialog, Context c)
  {
    this.activity = wifiConnectActivity;
    this.dialog = alertDialog;
    this.context = c;
  }

  public final void onClick(View v)
  {
    String password = this.activity.passwordInput.getText().toString();
    // Only the exact empty string counts as empty; text made of spaces is stored like any other.
    if (!password.equals(""))
    {
      // The raw password is not written; only the md5Hex result is saved.
      String ciphertext = USBConnectPromptActivity.md5Hex("=== WifiConnectActivity ===", password);

      ConfigFile.setConfigValue("=== WifiConnectActivity ===", Constants.configPath, "ciphertext", ciphertext);
      try
      {
        // mShowing, found on the superclass of the dialog's class, is set to true by reflection; a
        // failure is only logged.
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

      // refreshState reads the ciphertext entry back into passwordText when the Wi-Fi or hotspot
      // case shows an address, so the save has to come first.
      this.activity.refreshState();
      if (this.activity.passwordPromptText.getVisibility() == View.VISIBLE)
      {
        this.activity.passwordPromptText.setVisibility(View.GONE);
      }

      // The mShowing flag is set again after the refresh, right before dismiss.
      try
      {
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
    else if (this.activity.passwordMode == 1)
    {
      // Mode 1 refuses an empty entry with a short toast and leaves the dialog open.
      Toast.makeText(this.context, R.string.text_password_null, Toast.LENGTH_SHORT).show();
    }
    else
    {
      // In other modes an empty entry stores an empty ciphertext and blanks the shown password
      // before the dialog closes.
      ConfigFile.setConfigValue("=== WifiConnectActivity ===", Constants.configPath, "ciphertext", "");
      this.activity.passwordText.setText("");
      try
      {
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
}
