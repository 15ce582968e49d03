/*
 * Polls the dialog: each message refreshes its button states, then reposts message 1 after 1000 ms
 * while the dialog's loopHandler is still set.
 */
package com.zenvira.service.activity.dialog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class InputMethodLoopHandler extends Handler{
	
	private InputMethodDialog owner;

	InputMethodLoopHandler(InputMethodDialog owner){
		super();
		this.owner =  owner;
	}
	
	public final void handleMessage(Message msg) {
		Log.i(InputMethodDialog.logTag, " loop check input method");
		owner.updateButtonStates();	
		if(owner.loopHandler != null){
			owner.loopHandler.sendEmptyMessageDelayed(1,1000);	
		}
	}		
}
