/*
 * Cancel handler for the USB prompt's password dialog: it calls keepDialogShowing on the dialog
 * and then dismisses it, leaving the stored password unchanged.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.view.View;

final class UsbPasswordCancelClickListener
  implements View.OnClickListener
{
  private USBConnectPromptActivity activity;
  private final AlertDialog dialog;

  UsbPasswordCancelClickListener(USBConnectPromptActivity connectPromptActivity, AlertDialog dlg)
  {
    this.activity = connectPromptActivity;
    this.dialog = dlg;
  }

  public final void onClick(View v)
  {
    USBConnectPromptActivity.keepDialogShowing(this.activity, this.dialog);
    this.dialog.dismiss();
  }
}
