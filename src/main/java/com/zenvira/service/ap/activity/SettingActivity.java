package com.zenvira.service.ap.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.root.Constants;
import com.zenvira.service.root.MaApplication;

/**
 * Settings screen backed by the application's preferences. check_password is 1 when on (default
 * 0) and notify_confirm is 1 when on (default 1). The password itself is kept only as its digest.
 */
public class SettingActivity extends BaseActivity{
	// ui
	private LinearLayout backLayout;
	LinearLayout passwordInputLayout;
	CheckBox  passwordCheckBox;
	CheckBox notifyCheckBox;
	private RelativeLayout aboutLayout;
	private EditText passwordInput;
	TextView passwordPrompt;
	
	// global variable
	SharedPreferences preferences ;

	private final String logTag = "===SettingActivity===";
	
	private int passwordEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitle(R.layout.ap_setting_layout);
		
		preferences = ((MaApplication)getApplication()).getPreferences();
		// get widget 
		backLayout = (LinearLayout) this.findViewById(R.id.back);
        passwordInputLayout = (LinearLayout)findViewById(R.id.password_input_part);
        passwordCheckBox = (CheckBox) findViewById(R.id.checkbox_password);
        notifyCheckBox = (CheckBox) findViewById(R.id.checkbox_notify);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        passwordInput = (EditText)findViewById(R.id.pass_input);
        passwordPrompt = (TextView)findViewById(R.id.password_prompt);
        
        // init ui
        if(preferences.getInt("check_password", 0) == 1)
        		passwordCheckBox.setChecked(true);
        // With the key absent, the default of 1 shows the notify box checked.
        int notifyValue = preferences.getInt("notify_confirm", 1);
        if(notifyValue == 1)
        	notifyCheckBox.setChecked(true);
                
        // register Listener
        backLayout.setOnClickListener(new FinishClickListener(this));
        aboutLayout.setOnClickListener(new AboutClickListener(this));
        // Listeners are attached after the initial setChecked calls, so those calls don't fire
        // them. onResume runs later and can fire PasswordCheckListener when the stored value
        // differs from the box.
        passwordCheckBox.setOnCheckedChangeListener(new PasswordCheckListener(this));
        notifyCheckBox.setOnCheckedChangeListener(new NotifyCheckListener(this));
        passwordInput.setOnFocusChangeListener(new SettingFocusListener(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // Re-read on every resume. Both branches set the checkbox and the input layout together.
        passwordEnabled = preferences.getInt("check_password", 0);
        if(passwordEnabled == 1){
        	passwordCheckBox.setChecked(true);
        	passwordInputLayout.setVisibility(View.VISIBLE);
        }else{
        	passwordInputLayout.setVisibility(View.GONE);
        	passwordCheckBox.setChecked(false);
        }
        
        // init password state. Only the password's digest is stored, so the field keeps what was
        // typed here and is not refilled; setText would also make PasswordTextWatcher store anew.
        String ciphertext = ConfigFile.getConfigValue(logTag, Constants.configPath, "ciphertext");
        if(!ciphertext.equals("")){
        	// Puts the cursor after the typed text.
        	passwordInput.setSelection(passwordInput.length());
        	passwordPrompt.setVisibility(View.GONE);
        }else{
        	// An empty password with protection on shows the prompt. With protection off the
        	// prompt is left as it was.
        	if(passwordCheckBox.isChecked())	passwordPrompt.setVisibility(View.VISIBLE);
        }
        
	}
	
	
	
}
