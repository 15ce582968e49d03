/*
 * Saves the notify option as notify_confirm (1 checked, 0 not) in the activity's preferences and
 * commits each change. At least one of notify and password stays on: unchecking notify while
 * password is off checks notify again and stores 1.
 */
package com.zenvira.service.ap.activity;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener{
	
	private SettingActivity activity = null;

	NotifyCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor preferencesEditor = activity.preferences.edit();
		if(!isChecked){
			//当两个选项都没有被选中时，通知确认为选中状态
			if(!activity.passwordCheckBox.isChecked()){
				activity.notifyCheckBox.setChecked(true);
				//通知选项选中
				preferencesEditor.putInt("notify_confirm", 1);
			}else{
				preferencesEditor.putInt("notify_confirm", 0);
			}
		}else{
			preferencesEditor.putInt("notify_confirm", 1);
		}
		preferencesEditor.commit();
	}
	
}
