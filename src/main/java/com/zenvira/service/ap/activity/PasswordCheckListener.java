/*
 * Saves the password option as check_password (1 or 0) and keeps at least one of password and
 * notify on: unchecking password while notify is off checks it again and stores 1.
 */
package com.zenvira.service.ap.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

final class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener{
	
	private SettingActivity activity = null;

	PasswordCheckListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor preferencesEditor = activity.preferences.edit();
		if(!isChecked){
			//当两个选项都没有被选中时，密码验证为选中状态
			if(!activity.notifyCheckBox.isChecked()){
				activity.passwordCheckBox.setChecked(true);
				//密码选项选中
				preferencesEditor.putInt("check_password", 1);
			}else{
				preferencesEditor.putInt("check_password", 0);
				activity.passwordInputLayout.setVisibility(View.GONE);
			}
		}else{
			preferencesEditor.putInt("check_password", 1);
			// The input layout is shown and focused whenever the option turns on, and it is hidden
			// only when the option is turned off while notify is still on.
			activity.passwordInputLayout.setVisibility(View.VISIBLE);
			activity.passwordInputLayout.requestFocus();
		}
		
		preferencesEditor.commit();
	}
}
