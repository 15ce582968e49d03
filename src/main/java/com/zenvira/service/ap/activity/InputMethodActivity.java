/*
 * Guides the user through two steps that make an input method whose service name contains "Sigma"
 * usable: enable it in the system settings, then pick it as the current method.
 * refreshInputMethodState reads the enabled list and the default method, then sets both step rows
 * and all three buttons. It runs on every resume and when the settings screen returns with request
 * code 2. The picker button opens the system picker and, on its first press, queues message 1 to
 * InputMethodCheckHandler. Once both steps hold, the complete button is enabled and a socket
 * command is sent through MaApplication.
 */
package com.zenvira.service.ap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.root.MaApplication;

import java.util.List;

public class InputMethodActivity extends BaseActivity implements View.OnClickListener {
	private final String logTag = "==InputMethodActivity==";
	private ImageView stepOneImage;
	private ImageView stepTwoImage;
	private TextView stepOneText;
	private TextView stepTwoText;
	private Button enableButton;
	private Button pickerButton;
	private LinearLayout stepOneHiddenLayout;
	private LinearLayout stepTwoHiddenLayout;
	private Button completeButton;
	
	private Bitmap step1Bitmap;
	private Bitmap step1DisabledBitmap;
	private Bitmap step2Bitmap;
	private Bitmap step2DisabledBitmap;
	
	private boolean pickerShown = false;
	
	Handler handler = new InputMethodCheckHandler(this);

	/**
	 * Chooses one of three views. If the method is not enabled, step one is active and the rest
	 * are disabled. If it is enabled but not the default, step two is active. If it is enabled and
	 * the default, both steps show as done and only then is complete enabled.
	 */
	synchronized final void  refreshInputMethodState(){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    List<InputMethodInfo> list = imm.getEnabledInputMethodList();
	    if (list != null) {
	      boolean enabled = false;
	      for (InputMethodInfo inputMethodInfo : list) {
	        // A case-sensitive substring test, so any enabled service name containing "Sigma"
	        // counts.
	        if (inputMethodInfo.getServiceName().contains("Sigma")) {
	          enabled = true;
	          break;
	        }
	      }
	      if (enabled) {
	        String currentInputMethod = Settings.Secure.getString(getContentResolver(),
	            Settings.Secure.DEFAULT_INPUT_METHOD);
	        Log.i(" current input method", " currently inputmethod = " + currentInputMethod);
	        // The default method id is tested for the same substring, so being enabled and being
	        // selected are checked separately.
	        boolean selected = currentInputMethod.indexOf("Sigma") >= 0;
	        // Both steps are done here. The socket command is sent on every refresh that lands in
	        // this branch, for example on each resume.
	        if (selected) {
	        	stepOneImage.setImageBitmap(step1DisabledBitmap);
	        	stepOneText.setTextColor(getResources().getColor(R.color.text_color_5b5b5b));
	        	enableButton.setVisibility(View.GONE);
	        	stepOneHiddenLayout.setVisibility(View.VISIBLE);
	        	stepTwoImage.setImageBitmap(step2DisabledBitmap);
	        	stepTwoText.setTextColor(getResources().getColor(R.color.text_color_5b5b5b));
	        	pickerButton.setVisibility(View.GONE);
	        	stepTwoHiddenLayout.setVisibility(View.VISIBLE);
	        	completeButton.setBackgroundResource(R.drawable.v_button);
	        	completeButton.setEnabled(true);
	        	((MaApplication) getApplication()).sendSocketCommand("socket_send_treaty_sigma_input_set_has_done");
	        } else {
	        	// Step one is done and step two is open, so the picker is enabled and complete
	        	// stays disabled.
	        	stepOneImage.setImageBitmap(step1DisabledBitmap);
	        	stepOneText.setTextColor(getResources().getColor(R.color.text_color_5b5b5b));
	        	enableButton.setVisibility(View.GONE);
	        	stepOneHiddenLayout.setVisibility(View.VISIBLE);
	        	stepTwoImage.setImageBitmap(step2Bitmap);
	        	stepTwoText.setTextColor(getResources().getColor(R.color.black));
	        	pickerButton.setVisibility(View.VISIBLE);
	        	stepTwoHiddenLayout.setVisibility(View.GONE);
	        	pickerButton.setBackgroundResource(R.drawable.v_button);
	        	pickerButton.setEnabled(true);
	        	completeButton.setBackgroundResource(R.drawable.v_button_dis);
	        	completeButton.setEnabled(false);
	        }
	      } else {
	    	  // No enabled service matches, so only the enable button is usable.
	    	  stepOneImage.setImageBitmap(step1Bitmap);
	    	  stepOneText.setTextColor(getResources().getColor(R.color.black));
	    	  enableButton.setVisibility(View.VISIBLE);
	    	  stepOneHiddenLayout.setVisibility(View.GONE);
	    	  enableButton.setEnabled(true);
	    	  enableButton.setBackgroundResource(R.drawable.v_button);
	    	  stepTwoImage.setImageBitmap(step2DisabledBitmap);
	    	  stepTwoText.setTextColor(getResources().getColor(R.color.text_color_5b5b5b));
	    	  pickerButton.setVisibility(View.VISIBLE);
	    	  stepTwoHiddenLayout.setVisibility(View.GONE);
	    	  pickerButton.setEnabled(false);
	    	  pickerButton.setBackgroundResource(R.drawable.v_button_dis);
	    	  completeButton.setBackgroundResource(R.drawable.v_button_dis);
	    	  completeButton.setEnabled(false);
	      }
	    } else {
	    	// A null list gets the same view as a list with no match.
	    	stepOneImage.setImageBitmap(step1Bitmap);
	    	stepOneText.setTextColor(getResources().getColor(R.color.black));
	    	enableButton.setVisibility(View.VISIBLE);
	    	stepOneHiddenLayout.setVisibility(View.GONE);
	    	enableButton.setEnabled(true);
	    	enableButton.setBackgroundResource(R.drawable.v_button);
	    	stepTwoImage.setImageBitmap(step2DisabledBitmap);
	    	stepTwoText.setTextColor(getResources().getColor(R.color.text_color_5b5b5b));
	    	pickerButton.setVisibility(View.VISIBLE);
	    	stepTwoHiddenLayout.setVisibility(View.GONE);
	    	pickerButton.setEnabled(false);
	    	pickerButton.setBackgroundResource(R.drawable.v_button_dis);
	    	completeButton.setBackgroundResource(R.drawable.v_button_dis);
	    	completeButton.setEnabled(false);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one used when opening the input method settings in onClick.
		if(requestCode == 2) 
			refreshInputMethodState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS); 
	        // Besides onActivityResult, onResume also refreshes the state when the user returns
	        // from the settings screen.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_2:
			// pickerShown limits the delayed message to one per activity instance, and it is reset
			// only in onDestroy.
			if(!pickerShown)	{
				pickerShown = true;
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.showInputMethodPicker();
    	    break;
		case R.id.btn_complete:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitle(R.layout.ap_input_method_layout);
		stepOneImage = (ImageView)findViewById(R.id.img_1);
		stepTwoImage = (ImageView)findViewById(R.id.img_2);
		stepOneText = (TextView)findViewById(R.id.text_1);
		stepTwoText = (TextView)findViewById(R.id.text_2);
		enableButton = (Button)findViewById(R.id.btn_1);
		pickerButton = (Button)findViewById(R.id.btn_2);
		completeButton = (Button)findViewById(R.id.btn_complete);
		stepOneHiddenLayout = (LinearLayout)findViewById(R.id.hide_chose_component_1);
		stepTwoHiddenLayout = (LinearLayout)findViewById(R.id.hide_chose_component_2);
		
		enableButton.setOnClickListener(this);
    	pickerButton.setOnClickListener(this);
    	completeButton.setOnClickListener(this);
    	
    	// Each bitmap is decoded once here; refreshInputMethodState only swaps between them, and
    	// onDestroy recycles them.
    	step1DisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_step1_dis, null);
    	step1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_step1, null);
    	step2DisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_step2_dis, null);
    	step2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_step2, null);
	}

	@Override
	protected void onDestroy() {
		// A recycled bitmap can no longer be drawn, so refreshInputMethodState must not run after
		// this point.
		step1Bitmap.recycle();
		step1DisabledBitmap.recycle();
		step2Bitmap.recycle();
		step2DisabledBitmap.recycle();
		pickerShown = false;
		// Pending message 1 is removed before the handler is dropped, so it cannot arrive after
		// destruction.
		handler.removeMessages(1);
		handler = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("===InputMethodActivity===", " onPause() ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshInputMethodState();
	}

}
