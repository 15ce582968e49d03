/*
 * Confirm handler for USBConnectPromptActivity's password dialog that follows
 * PasswordConfirmClickListener: a non-empty entry is passed through md5Hex and saved as the
 * ciphertext entry in the config file at Constants.configPath, then the Wi-Fi state is refreshed,
 * the prompt hidden and the dialog dismissed.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvira.service.R;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.root.Constants;

final class UsbPasswordConfirmClickListener
  implements View.OnClickListener
{
  private USBConnectPromptActivity activity;
  private final AlertDialog dialog;
  private final Context context;

  UsbPasswordConfirmClickListener(USBConnectPromptActivity connectPromptActivity, AlertDialog dlg, Context c)
  {
    this.activity = connectPromptActivity;
    this.dialog = dlg;
    this.context = c;
  }

  public final void onClick(View v)
  {
    String password = this.activity.passwordInput.getText().toString();
    // Only the exact empty string is treated as empty; spaces are stored like any other text.
    if (!password.equals(""))
    {
      String ciphertext = USBConnectPromptActivity.md5Hex(this.activity.logTag, password);
      ConfigFile.setConfigValue(this.activity.logTag, Constants.configPath, "ciphertext", ciphertext);
      // keepDialogShowing runs once before the refresh and again right before dismiss.
      USBConnectPromptActivity.keepDialogShowing(this.activity, this.dialog);
      this.activity.refreshWifiState();
      // The prompt is hidden only if it is visible, so a prompt already gone stays as it is.
      if (this.activity.passwordPrompt.getVisibility() == View.VISIBLE)
      {
        this.activity.passwordPrompt.setVisibility(View.GONE);
      }
      USBConnectPromptActivity.keepDialogShowing(this.activity, this.dialog);
      this.dialog.dismiss();
    }
    else if (this.activity.passwordMode == 1)
    {
      // Mode 1 rejects an empty entry with a short toast and leaves the dialog open.
      Toast.makeText(this.context, R.string.text_password_null, Toast.LENGTH_SHORT).show();
    }
    else
    {
      // Any other mode clears both the stored value and the label.
      ConfigFile.setConfigValue(this.activity.logTag, Constants.configPath, "ciphertext", "");
      this.activity.wifiPasswordText.setText("");
      USBConnectPromptActivity.keepDialogShowing(this.activity, this.dialog);
      this.dialog.dismiss();
    }
  }
}
