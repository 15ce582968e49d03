/*
 * Confirm handler for ContainerActivityGroup's mode dialog that switches to view mode when its
 * radio is checked.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.zenvira.service.R;

final class ViewModeClickListener
  implements View.OnClickListener
{
  private ContainerActivityGroup group;
  private final RadioButton viewRadio;
  private final AlertDialog dialog;
  private final RadioButton controlRadio;

  ViewModeClickListener(ContainerActivityGroup activity, RadioButton vRadio, RadioButton cRadio, AlertDialog dlg)
  {
    this.group = activity;
    this.viewRadio = vRadio;
    this.controlRadio = cRadio;
    this.dialog = dlg;
  }

  public final void onClick(View v)
  {
    // Acts only when the view radio is checked; otherwise the dialog just closes.
    if (this.viewRadio.isChecked())
    {
      this.controlRadio.setChecked(false);
      SharedPreferences.Editor editor = this.group.prefs.edit();
      // View mode stores control_model 1 and broadcasts model 1 on broadcast.action.modify.model,
      // while the control listener uses 2 and 0.
      editor.putInt("control_model", 1);
      // commit saves synchronously, before the icon change and the broadcast.
      editor.commit();
      // The button icon follows the mode, so the group shows which one is active.
      this.group.viewModelButton.setImageResource(R.drawable.btn_view_selector);
      Intent intent = new Intent("broadcast.action.modify.model");
      intent.putExtra("model", 1);
      this.group.sendBroadcast(intent);
    }
    this.dialog.dismiss();
  }
}
