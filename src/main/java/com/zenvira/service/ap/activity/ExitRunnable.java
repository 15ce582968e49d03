/*
 * Shuts the app down off the UI thread: after a 2.5 s pause it stops DaemonService and USBService,
 * closes the shared Constants.socket if one exists, then kills its own process and calls
 * System.exit.
 */
package com.zenvira.service.ap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.zenvira.service.USBService;
import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.root.Constants;

final class ExitRunnable
  implements Runnable
{
  private Activity activity;
  ExitRunnable(Activity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      // If the sleep is interrupted, both stopService calls are skipped, while the socket close
      // and the process kill below still run.
      Thread.sleep(2500L);
      this.activity.stopService(new Intent(this.activity, DaemonService.class));
      this.activity.stopService(new Intent(this.activity, USBService.class));
    }
    catch (InterruptedException e)
    {
    }
    if (Constants.socket != null)
      try
      {
        Constants.socket.close();
      }
      catch (Exception e)
      {
        Log.e("=== APMenuActivity ===", e.getLocalizedMessage());
      }
    Process.killProcess(Process.myPid());
    System.exit(0);
  }
}
