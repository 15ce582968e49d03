package com.zenvira.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterViewFlipper;

/**
 * Pages an adapter's views by swiping: to the left shows the next page, to the right the one
 * before.
 */
public class ViewFlow extends AdapterViewFlipper {
	private float downX;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Taken, so that the rest of the swipe comes here too.
			return true;
		case MotionEvent.ACTION_UP:
			// A swipe is a move of more than a quarter of the width.
			float dx = event.getX() - downX;
			if (dx < -getWidth() / 4) {
				showNext();
			} else if (dx > getWidth() / 4) {
				showPrevious();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
