/*
 * Starts the activity's shakeAnimation on its shakeButton at each click; the listener keeps no
 * state beyond the activity.
 */
package com.zenvira.service.ap.activity;

import android.view.View;

final class ShakeClickListener
  implements View.OnClickListener
{
  private ShakeFaceActivity activity;

  ShakeClickListener(ShakeFaceActivity shakeFaceActivity)
  {
    this.activity = shakeFaceActivity;
  }

  public final void onClick(View v)
  {
    this.activity.shakeButton.startAnimation(this.activity.shakeAnimation);
  }
}
