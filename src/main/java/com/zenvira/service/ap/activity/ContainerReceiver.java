/*
 * Receiver for ContainerActivityGroup that switches the shown tab and its arrow on
 * broadcast.change.interface and finishes the group on CLOSE_SYSTEM_DIALOGS.
 */
package com.zenvira.service.ap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ContainerReceiver extends BroadcastReceiver
{
  private ContainerActivityGroup group;

  ContainerReceiver(ContainerActivityGroup container)
  {
    this.group = container;
  }

  public final void onReceive(Context context, Intent intent)
  {
    // 2 is the fallback used when the key extra is absent.
    int id = 2;
    String action = intent.getAction();
    Log.i("=== ContainerActivityGroup ===", "receive msg:" + action);
    if (action.equals("broadcast.change.interface"))
    {
      id = intent.getIntExtra("key", id);
      Log.i("=== ContainerActivityGroup ===", "receive msg id:" + id);
      // Only ids 1 and 2 change the arrows; any other id, such as the 3 sent by
      // WifiConnectActivity, leaves them as they were but is still passed to showTab.
      if (id == 2)
      {
        group.arrowMToC.setVisibility(View.VISIBLE);
        group.arrowMToM.setVisibility(View.INVISIBLE);
      }
      else if (id == 1)
      {
        group.arrowMToC.setVisibility(View.INVISIBLE);
        group.arrowMToM.setVisibility(View.VISIBLE);
      }
      group.showTab(id);
    }
    else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
    {
      this.group.finish();
    }
  }
}
