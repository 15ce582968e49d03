/*
 * Turns the drag-calibration messages into changes on DragFaceActivity's views. MSG_SHOW_PROMPT
 * records the button's starting bounds, and both failure codes put the button back there.
 * MSG_FINISH, scheduled when the button is released, centers and locks the button and sends
 * socket_treaty_calibrationed_input through MaApplication. A failed connection closes the screen,
 * while a failed configuration starts the drag thread again.
 */
package com.zenvira.service.ap.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zenvira.service.R;
import com.zenvira.service.root.MaApplication;

final class DragFaceHandler extends Handler{
	
	private DragFaceActivity activity = null;

	DragFaceHandler(DragFaceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Once the activity sets resumeHandler to null, every message is dropped, including
		// delayed ones posted earlier.
		if(activity.resumeHandler == null) return;
		switch (msg.what) {
		//将按钮居中并通知校准完成
		case DragFaceActivity.MSG_FINISH:
			activity.promptText.setVisibility(View.GONE);
			activity.completeText.setVisibility(View.VISIBLE);
			activity.completeText.setText(R.string.text_drag_face_config_success);
			activity.dragButton.setEnabled(false);
			
			int fragmentWidth = activity.dragParent.getWidth();
			int fragmentHeight = activity.dragParent.getHeight();
			
			// Centers the button in its parent: a 480x800 parent and a 100x60 button give left
			// 190, top 370, right 290, bottom 430.
			int left = fragmentWidth / 2 - activity.dragButton.getWidth() / 2;
			int top = fragmentHeight / 2 - activity.dragButton.getHeight() / 2;
			int right = left + activity.dragButton.getWidth();
			int bottom = top + activity.dragButton.getHeight();
			
			activity.dragButton.layout(left, top, right, bottom);
			activity.dragParent.setBackgroundResource(R.drawable.bg_no_array);
			
			((MaApplication)activity.getApplication()).sendSocketCommand("socket_treaty_calibrationed_input");
			break;
			
		//提示拖动按钮
		case DragFaceActivity.MSG_SHOW_PROMPT:
			if(activity.shouldShowPrompt){
				activity.showDragPrompt();
				
				// These bounds are saved only when the prompt is shown, and they are the position
				// both failure cases restore.
				activity.startTop = activity.dragButton.getTop();
				activity.startLeft = activity.dragButton.getLeft();
				activity.startBottom = activity.dragButton.getBottom();
				activity.startRight = activity.dragButton.getRight();
			}
			break;
		//连接C失败
		case DragFaceActivity.MSG_CONNECT_FAILED:
			activity.dragging = false;
			
			activity.resetDragState();
			activity.promptText.setVisibility(View.VISIBLE);
			activity.completeText.setVisibility(View.GONE);
			activity.dragButton.setEnabled(true);
			
			activity.dragButton.layout(activity.startLeft, activity.startTop, activity.startRight, activity.startBottom);
			Toast.makeText(activity, "Connect c process port faild!", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		case DragFaceActivity.MSG_CONFIG_FAILED:
			activity.resetDragState();
			activity.promptText.setVisibility(View.VISIBLE);
			activity.completeText.setVisibility(View.GONE);
			activity.dragButton.setEnabled(true);
			
			activity.dragButton.layout(activity.startLeft, activity.startTop, activity.startRight, activity.startBottom);
			Toast.makeText(activity, activity.getString(R.string.text_drag_face_config_faild), Toast.LENGTH_LONG).show();
			// Unlike a failed connection, the screen stays open and a new attempt begins.
			activity.startDragThread();
			break;
		default:
			break;
		}
	}
}
