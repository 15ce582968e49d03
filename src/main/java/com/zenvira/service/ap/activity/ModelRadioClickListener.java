/*
 * Confirm handler for ContainerActivityGroup's mode dialog: it switches to control mode when its
 * radio is checked and closes the dialog in every case.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.zenvira.service.R;

final class ModelRadioClickListener
  implements View.OnClickListener
{
  private ContainerActivityGroup group;
  private final RadioButton controlRadio;
  private final AlertDialog dialog;
  private final RadioButton viewRadio;

  ModelRadioClickListener(ContainerActivityGroup container, RadioButton cRadio, RadioButton vRadio, AlertDialog dlg)
  {
    this.group = container;
    this.controlRadio = cRadio;
    this.viewRadio = vRadio;
    this.dialog = dlg;
  }

  public final void onClick(View v)
  {
    // Control mode stores control_model 2 in the group's preferences but broadcasts model 0, while
    // ViewModeClickListener stores 1 and broadcasts 1, so the stored and broadcast codes differ
    // for this mode.
    if (this.controlRadio.isChecked())
    {
      this.viewRadio.setChecked(false);
      SharedPreferences.Editor editor = this.group.prefs.edit();
      editor.putInt("control_model", 2);
      // commit writes synchronously, so the new mode is saved before the icon change and the
      // broadcast.
      editor.commit();
      this.group.viewModelButton.setImageResource(R.drawable.btn_control_selector);

      Intent intent = new Intent("broadcast.action.modify.model");
      intent.putExtra("model", 0);
      this.group.sendBroadcast(intent);
    }
    this.dialog.dismiss();
  }
}
