package com.zenvira.service.ap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvira.service.R;

/**
 * Drag screen. A TouchCommandThread is started in onStart and interrupted in onPause, and each
 * resume posts MSG_SHOW_PROMPT to a handler 500 ms later.
 */
public class DragFaceActivity extends BaseActivity {
	private String logTag = "=== DragFaceActivity  ===";
	static final int MSG_CONFIG_FAILED = 11;
	static final int MSG_FINISH = 12;
	static final int MSG_CONNECT_FAILED = 13;
	static final int MSG_SHOW_PROMPT = 14;
	
	LinearLayout dragParent;
	ImageButton dragButton;
	// the button's place before a drag
	int startTop;
	int startLeft;
	int startRight;
	int startBottom;
	boolean dragging;	
	int lastRawX = 0;
	int lastRawY = 0;
	boolean faceMoved = false;
	boolean promptShown = false;
	boolean shouldShowPrompt = true;
	
	// thread
	private Thread dragThread;	
	Handler resumeHandler;
	
	TextView promptText;
	TextView completeText;
		
	
	final void startDragThread(){
		dragThread = new TouchCommandThread(this);
		dragThread.start();
	}
	
	// MSG_SHOW_PROMPT: the prompt shows once after each resume.
	final void showDragPrompt(){
		if(promptShown) return;
		promptShown = true;
		Toast.makeText(this, R.string.label_drag_prompt, Toast.LENGTH_SHORT).show();
	}
	
	// MSG_CONFIG_FAILED and MSG_CONNECT_FAILED: a failed try starts clean, and the face's start
	// place is taken again.
	final void resetDragState(){
		resumeHandler.removeMessages(MSG_FINISH);
		faceMoved = false;
		shouldShowPrompt = true;
	}
	
	// Every move of the face: a completion pending from an earlier release is dropped, so it
	// comes 5 s after the last release.
	final void onDragMove(){
		resumeHandler.removeMessages(MSG_FINISH);
		faceMoved = true;
		shouldShowPrompt = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, against MSG_FINISH. Any child that returns it closes
		// this screen as well.
		if(resultCode == MSG_FINISH)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_drag_face_layout);
		
		dragParent = (LinearLayout)this.findViewById(R.id.drag_parent);
		dragButton = (ImageButton)this.findViewById(R.id.drag_button);
		promptText = (TextView)this.findViewById(R.id.text_prompt);
		completeText = (TextView)this.findViewById(R.id.text_complete);
		
		dragButton.setOnTouchListener(new DragTouchListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventHandled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Only the first press opens the menu. Held-key repeats fall through to the default
			// handling.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, APMenuActivity.class);
				intent.putExtra("key", 25);
				startActivityForResult(intent, 0);
				eventHandled = true;
			}
			break;
		}
		
		if (!eventHandled) {
			eventHandled = super.onKeyDown(keyCode, event);
		}
		return eventHandled;  
	}

	@Override
	protected void onPause() {
		// interrupt only sets the thread's flag; the thread has to check it to stop. onStart
		// creates a fresh thread each time.
		if(dragThread != null)	dragThread.interrupt();
		// Cleared so the next onResume builds a new handler.
		resumeHandler = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset on every resume, before the delayed message is queued.
		promptShown = false;
		if(resumeHandler == null){
			resumeHandler = new DragFaceHandler(this);
		}
		resumeHandler.sendEmptyMessageDelayed(MSG_SHOW_PROMPT, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The thread reports a failed connection through resumeHandler, which may come before
		// onResume.
		if(resumeHandler == null)	resumeHandler = new DragFaceHandler(this);
		startDragThread();
	}	
	

}
