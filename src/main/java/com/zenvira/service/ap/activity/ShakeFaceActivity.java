/*
 * Shows a face image button and loads the shake_left_right animation once. Clicks go to
 * ShakeClickListener, which receives the activity and so can reach the package-visible shakeButton
 * and shakeAnimation.
 */
package com.zenvira.service.ap.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.zenvira.service.R;

public class ShakeFaceActivity extends BaseActivity {

	ImageButton shakeButton;
	Animation shakeAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_shake_face_layout);
		shakeButton = (ImageButton)this.findViewById(R.id.drag_button);
		shakeAnimation  = AnimationUtils.loadAnimation(this, R.anim.shake_left_right);
		shakeButton.setOnClickListener(new ShakeClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	
}
