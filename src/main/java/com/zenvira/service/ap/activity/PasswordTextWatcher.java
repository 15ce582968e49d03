/*
 * Keeps the stored password in step with the settings field on each text change. A non-empty text
 * is passed through USBConnectPromptActivity.md5Hex, the result is saved as ciphertext in the
 * config file at Constants.configPath, and the password prompt is hidden. An empty text stores an
 * empty ciphertext and an empty original_password and shows the prompt.
 */
package com.zenvira.service.ap.activity;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.root.Constants;

final class PasswordTextWatcher implements TextWatcher{
	
	private SettingActivity activity = null;

	PasswordTextWatcher(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Runs on every keystroke, so the config file is written once per character typed or
		// deleted.
		SharedPreferences.Editor preferencesEditor = activity.preferences.edit();
		String ciphertext = null;
		if(!TextUtils.isEmpty(s)){
			//密码密文
			ciphertext = USBConnectPromptActivity.md5Hex("===SettingActivity===", s.toString());
			ConfigFile.setConfigValue("===SettingActivity===", Constants.configPath, "ciphertext", ciphertext);
			
			// Only the digest is kept; a typed text that an earlier version stored is removed.
			preferencesEditor.remove("original_password");
			
			if (activity.passwordPrompt.getVisibility() == View.VISIBLE){
				activity.passwordPrompt.setVisibility(View.GONE);
			}
		}else{
			ConfigFile.setConfigValue("===SettingActivity===", Constants.configPath, "ciphertext", "");
			
			//密码原文
			preferencesEditor.putString("original_password", "");
			
			activity.passwordPrompt.setVisibility(View.VISIBLE);
		}
		preferencesEditor.commit();
	}
}
