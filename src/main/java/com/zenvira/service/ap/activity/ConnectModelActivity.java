/*
 * Shows the current connection type, read from the application's connection id, as an image, a
 * label and a close button. Three bitmaps are decoded in onCreate and reused by
 * refreshConnectState, which also runs on every resume so the screen follows changes made while it
 * was in the background. onDestroy recycles the bitmaps.
 */
package com.zenvira.service.ap.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.root.MaApplication;

public class ConnectModelActivity extends BaseActivity {

	private ImageView connectImage;
	private TextView connectText;
	private Button closeButton;

	/**
	 * Decoded once in onCreate and freed in onDestroy; refreshConnectState decodes all three again
	 * if any is missing.
	 */
	private Bitmap bitmapUc, bitmapWc, bitmapWp;

	private void refreshConnectState() {
		MaApplication maApp = (MaApplication) getApplication();
		int connectModel = maApp.getConnectionId();
		// Visibility and the button label are reset first because an earlier refresh may have
		// hidden them or changed the text.
		closeButton.setVisibility(View.VISIBLE);
		connectImage.setVisibility(View.VISIBLE);
		closeButton.setText(R.string.text_close_connect);

		if (bitmapUc == null || bitmapWc == null || bitmapWp == null) {
			bitmapUc = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_uc, null);
			bitmapWc = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_wc, null);
			bitmapWp = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_wp, null);
		}

		Log.i("== " + ConnectModelActivity.class.getSimpleName() + " ==", "connectModel + " + connectModel);

		// Connection id 1 shows the wp image, 2 shows the USB image and hides the close button, 3
		// shows the wc image, and any other value, 0 included, shows not connected.
		if (connectModel == 1) {
			connectImage.setImageBitmap(bitmapWp);
			connectText.setText(R.string.text_connect_model_m_to_m);
		} else if (connectModel == 2) {
			connectImage.setImageBitmap(bitmapUc);
			connectText.setText(R.string.text_connect_model_pc_to_m_usb);
			closeButton.setVisibility(View.GONE);
		} else if (connectModel == 3) {
			connectImage.setImageBitmap(bitmapWc);
			connectText.setText(R.string.text_connect_model_pc_to_m_wifi);
		} else {
			// INVISIBLE rather than GONE keeps the image's space in the layout, and the button
			// becomes a back button.
			connectImage.setVisibility(View.INVISIBLE);
			connectText.setText(R.string.text_not_connected);
			closeButton.setText(R.string.btn_back);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewPlain(R.layout.ap_connect_model_layout);
		connectImage = (ImageView) findViewById(R.id.img_connect);
		connectText = (TextView) findViewById(R.id.text_connect);
		closeButton = (Button) findViewById(R.id.button_close);
		bitmapUc = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_uc, null);
		bitmapWc = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_wc, null);
		bitmapWp = BitmapFactory.decodeResource(getResources(), R.drawable.v_con_wp, null);
		closeButton.setOnClickListener(new ConnectModeClickListener(this));
		refreshConnectState();
	}

	/**
	 * All three bitmaps are recycled before super.onDestroy and the fields are nulled so they are
	 * not used again.
	 */
	protected void onDestroy() {
		bitmapUc.recycle();
		bitmapUc = null;
		bitmapWc.recycle();
		bitmapWc = null;
		bitmapWp.recycle();
		bitmapWp = null;
		super.onDestroy();
	}

	protected void onResume() {

		super.onResume();
		Log.i("== " + ConnectModelActivity.class.getSimpleName() + " ==", "onResume ");
		refreshConnectState();
	}
}
