/*
 * On click, finishes FunctionIntroduceActivity and starts ContainerActivityGroup.
 */
package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.view.View;

final class IntroduceDoneClickListener
  implements View.OnClickListener
{
  private FunctionIntroduceActivity activity;

  IntroduceDoneClickListener(FunctionIntroduceActivity functionIntroduceActivity)
  {
    this.activity = functionIntroduceActivity;
  }

  public final void onClick(View v)
  {
    this.activity.finish();
    this.activity.getIntent().getIntExtra("flag", 10);
    Intent intent = new Intent(this.activity, ContainerActivityGroup.class);
    // setFlags replaces any earlier flags with SINGLE_TOP alone, so a ContainerActivityGroup
    // already on top of the task is reused instead of stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivity(intent);
  }
}
