/*
 * Starts an email compose screen from APAboutActivity with a fixed recipient and an empty subject,
 * and tells the user with a long toast when that can't be done.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenvira.service.R;

final class EmailClickListener
  implements View.OnClickListener
{
  private APAboutActivity activity;

  EmailClickListener(APAboutActivity apAboutActivity)
  {
    this.activity = apAboutActivity;
  }

  public final void onClick(View v)
  {
    String[] mailto = new String[1];
    mailto[0] = "contact@vendor.example";
    try
    {
      // SENDTO with a bare mailto: URI lets only apps that handle mailto answer; the recipient
      // travels in EXTRA_EMAIL instead of in the URI.
      Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
      intent.putExtra("android.intent.extra.SUBJECT", "");
      intent.putExtra("android.intent.extra.EMAIL", mailto);
      this.activity.startActivity(intent);
    }
    catch (Exception e)
    {
      // startActivity throws ActivityNotFoundException when no app matches; that and any other
      // exception is logged and shown as a toast rather than propagated.
      Log.e("=== APAboutActivity ===", "email is wrong:" + e.getLocalizedMessage());
      Toast.makeText(this.activity, R.string.text_email_null, Toast.LENGTH_LONG).show();
    }
  }
}
