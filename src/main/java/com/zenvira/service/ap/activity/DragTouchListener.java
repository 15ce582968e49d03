/*
 * Drags the button with the finger inside its parent and, on release, schedules MSG_FINISH five
 * seconds later. Raw screen coordinates are kept on the activity, so each delta is measured from
 * the last event and stays correct while the view itself moves.
 */
package com.zenvira.service.ap.activity;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener{
	
	private DragFaceActivity activity = null;
	
	DragTouchListener(DragFaceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int width = activity.dragParent.getWidth();
		int height = activity.dragParent.getHeight();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.lastRawX = (int) event.getRawX();
			activity.lastRawY = (int) event.getRawY();
			break;
			
		case MotionEvent.ACTION_MOVE:

			activity.onDragMove();
			
			int dx = (int) event.getRawX() - activity.lastRawX;
			int dy = (int) event.getRawY() - activity.lastRawY;
			int left = view.getLeft() + dx;
			int top = view.getTop() + dy;
			int right = view.getRight() + dx;
			int bottom = view.getBottom() + dy;

			//是否越界判断
			if (left < 0) {
				left = 0;
				right = left + view.getWidth();
			}
			if (right > width) {
				right = width;
				left = right - view.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + view.getHeight();
			}
			if (bottom > height) {
				bottom = height;
				top = bottom - view.getHeight();
			}
			view.layout(left, top, right, bottom);
			activity.lastRawX = (int) event.getRawX();
			activity.lastRawY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			// A completion still pending from an earlier release is replaced, so it comes once.
			activity.resumeHandler.removeMessages(DragFaceActivity.MSG_FINISH);
			activity.resumeHandler.sendEmptyMessageDelayed(DragFaceActivity.MSG_FINISH, 5000L);
			break;
		}
		// Returning false lets the view handle the event as well.
		return false;
	}
}
