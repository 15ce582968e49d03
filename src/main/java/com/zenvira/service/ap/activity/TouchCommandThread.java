package com.zenvira.service.ap.activity;

import android.os.Build;
import android.util.Log;

import com.zenvira.service.core.ConfigFileNames;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class TouchCommandThread extends Thread{
	
	private DragFaceActivity activity = null;

	TouchCommandThread(DragFaceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			if(Build.VERSION.SDK_INT >= 14){
				//有些设备不需要执行触摸设置（8812）
				if(-1 == ConfigFileNames.getPlatformName().indexOf("c8812")){
					Socket clientSocket = new Socket("127.0.0.1", 6665);
					try {
						OutputStream out = clientSocket.getOutputStream();
						out.write("touch".getBytes());
						out.flush();
					} finally {
						clientSocket.close();
					}
					Log.i("=== DragFaceActivity  ===", "Send touch command to c .");
				}else
					Log.i("=== DragFaceActivity  ===", "Not needs touch config.");
			}else
				Log.i("=== DragFaceActivity  ===", "Not needs touch config.");
			activity.dragging = true;
		} catch (IOException e) {
			//连到C失败
			if (e.getLocalizedMessage() != null)
				Log.e("=== DragFaceActivity  ===", e.getLocalizedMessage());
			
			// On an IOException, dragging stays false and MSG_CONNECT_FAILED is posted five
			// seconds later if the handler still exists.
			if (activity.resumeHandler != null)
				activity.resumeHandler.sendEmptyMessageDelayed(DragFaceActivity.MSG_CONNECT_FAILED, 5000L);
		}
    	
	}
}
