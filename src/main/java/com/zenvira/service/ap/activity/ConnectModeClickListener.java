/*
 * On click, reads the application's connection id and broadcasts broadcast.action.close_connect
 * followed by broadcast.change.interface, whose key extra picks the tab that ContainerReceiver
 * shows.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.view.View;

import com.zenvira.service.root.MaApplication;

final class ConnectModeClickListener
  implements View.OnClickListener
{
  private ConnectModelActivity activity;

  ConnectModeClickListener(ConnectModelActivity connectModelActivity)
  {
    this.activity = connectModelActivity;
  }

  public final void onClick(View v)
  {
    MaApplication maApplication = (MaApplication)this.activity.getApplication();
    int connectionId = maApplication.getConnectionId();
    Intent changeIntent = new Intent("broadcast.change.interface");
    // Id 1 maps to key 1, and every other id, including 2 and 3, maps to key 2; for example id 3
    // gives key 2, which ContainerReceiver turns into the arrowMToC arrow and tab 2.
    if (connectionId == 1)
    {
      changeIntent.putExtra("key", 1);
    }
    else if ((connectionId != 3) && (connectionId != 2))
    {
      changeIntent.putExtra("key", 2);
    }
    else
    {
      changeIntent.putExtra("key", 2);
    }

    Intent intent = new Intent("broadcast.action.close_connect");
    this.activity.sendBroadcast(intent);
    this.activity.sendBroadcast(changeIntent);
  }
}
