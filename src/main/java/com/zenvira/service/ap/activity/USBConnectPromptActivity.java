/*
 * Shows how the device can be reached over Wi-Fi or a hotspot and lets the user change a stored
 * password through a dialog. On resume, if the application's socket stream exists and a test
 * command succeeds, it only broadcasts "broadcast.change.interface" with key 3. Otherwise it
 * refreshes the Wi-Fi panel, registers UsbReceiver for battery, Wi-Fi state and scan broadcasts,
 * creates UsbRefreshHandler and starts a UsbPollRunnable thread. onPause undoes all three: it
 * unregisters the receiver, drops the handler and interrupts the worker.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.root.Constants;
import com.zenvira.service.root.MaApplication;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.core.NetworkInfoHelper;
import com.zenvira.service.core.ShellExecutor;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class USBConnectPromptActivity extends BaseActivity {
	String logTag = "USBConnectPromptActivity";
	private ImageView wifiIcon;
	private TextView wifiTitle;
	private TextView wifiState;
	private TextView ipAddressText;
	TextView wifiPasswordText;
	TextView passwordPrompt;
	private LinearLayout ipAddressLayout;
	private ImageButton passwordEditButton;
	

	private LinearLayout bottomBar;
	
	Handler handler;
	EditText passwordInput;
	
	private final int REQUEST_CODE = 10;
	
	int passwordMode;
	private Thread worker; 
	// receiver for battery and wifi changes
	private BroadcastReceiver wifiReceiver = new UsbReceiver(this);

	/**
	 * Returns the lowercase hex form of the MD5 digest of the message's UTF-8 bytes. Each byte
	 * becomes two digits, so a 16-byte digest gives 32 characters. Exceptions are only logged
	 * under tagname.
	 */
	public static String md5Hex (String tagname, String message) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(message.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			Log.e(tagname, "NoSuchAlgorithmException caught!");
		} catch (UnsupportedEncodingException e) {
			Log.e(tagname, e.getLocalizedMessage());
		}
		byte[] hash = digest.digest();
		StringBuffer hashString = new StringBuffer();  
		for (int i = 0; i < hash.length; ++i) {
			// The mask turns the signed byte into 0 to 255, so -1 becomes "ff" rather than
			// "ffffffff". A one-digit result such as "a" for 10 is padded to "0a".
			String hex = Integer.toHexString(hash[i] & 0xFF);
			if (hex.length() == 1) {
				hashString.append('0').append(Integer.toHexString(hash[i] & 0xFF));
			} else {
				hashString.append(Integer.toHexString(hash[i] & 0xFF));
			}
		}
		return hashString.toString();
	}

	// marks the dialog as still showing so that it is not dismissed on button click
	static void keepDialogShowing(USBConnectPromptActivity activity, DialogInterface dialog) {
		try {
			// The field is looked up on the superclass of the dialog's runtime class, so this
			// works only when that class declares mShowing; any failure is only logged.
			Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			showingField.setAccessible(true);
			showingField.set(dialog, true);
		} catch (Exception e) {
			Log.e(activity.logTag, e.getLocalizedMessage());
		}
	}
	
	final void refreshWifiState() {
		NetworkInfoHelper networkInfoHelper = NetworkInfoHelper.getInstance(this);
		// Returns before reading any network state if the views have not been bound yet by
		// onCreate.
		if (ipAddressLayout == null)	return;
		ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State networkState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// The state is compared by its enum name, ignoring case.
		boolean wifiConnected = networkState.name().equalsIgnoreCase(NetworkInfo.State.CONNECTED.name());
		boolean agentRunning = ShellExecutor.isMobileAgentRunning(this);
		boolean wifiEnabled = networkInfoHelper.isWifiEnabled();
		int ipInteger = networkInfoHelper.getIpAddress();
		int hotspotState = networkInfoHelper.getHotspotState();
		String hotspotAddress =  networkInfoHelper.getHotspotAddress();
		
		// The branches are tested in order. First comes client Wi-Fi with a nonzero IP, a
		// connection and the agent running. Next comes hotspot state 13 with an address and the
		// agent running. Then a link exists but the agent is not running. Everything else falls to
		// the last branch.
		if((wifiEnabled && ipInteger != 0 && wifiConnected && agentRunning) ){	// USB ENABLED
			wifiIcon.setImageResource(R.drawable.icon_wifi);
			wifiTitle.setTextColor(getResources().getColor(R.color.black));
			
			wifiState.setText(R.string.text_usb_wifi_connect_summary);
			ipAddressLayout.setVisibility(View.VISIBLE);
			// The IP is read again from the helper rather than reusing ipInteger, then converted
			// to its dotted string form.
			String ipAddress = NetworkInfoHelper.intToIpString(networkInfoHelper.getIpAddress());
			
			ipAddressText.setText(ipAddress);
			// The panel shows whatever is stored under "ciphertext" in the config file.
			String password = ConfigFile.getConfigValue(logTag, Constants.configPath, "ciphertext");
			wifiPasswordText.setText(password);
		} else if(hotspotState == 13 && hotspotAddress != null && agentRunning){	// WIFI ENABLED
			wifiIcon.setImageResource(R.drawable.icon_wifi);
			wifiTitle.setTextColor(getResources().getColor(R.color.black));
			
			wifiState.setText(R.string.text_wifi_connect_summary);
			ipAddressLayout.setVisibility(View.VISIBLE);
			ipAddressText.setText(hotspotAddress);
			String password = ConfigFile.getConfigValue(logTag, Constants.configPath, "ciphertext");
			wifiPasswordText.setText(password);
		} else if(!agentRunning && ((wifiEnabled && ipInteger != 0) || (hotspotState == 13 && hotspotAddress != null))){	// USB ENABLING
			wifiIcon.setImageResource(R.drawable.icon_wifi_dis);
			wifiTitle.setTextColor(getResources().getColor(R.color.gray2));
			
			wifiState.setVisibility(View.VISIBLE);
			ipAddressLayout.setVisibility(View.GONE);
			wifiState.setText(R.string.text_wifi_unavailabile);
		} else {	// USB DISABLED
			wifiIcon.setImageResource(R.drawable.icon_wifi_dis);
			wifiTitle.setTextColor(getResources().getColor(R.color.gray2));
			
			wifiState.setVisibility(View.VISIBLE);
			ipAddressLayout.setVisibility(View.GONE);
			// For example, Wi-Fi on with IP 0 shows the no-IP text, and Wi-Fi off shows the closed
			// text.
			if(wifiEnabled){
				wifiState.setText(R.string.text_wifi_no_ip);
			} else {
				wifiState.setText(R.string.text_wifi_colse);
			}
		}
	}
	
	public final void showPasswordDialog(
			Context context) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.ap_wifi_password_modify_layout, null);
		// Each call replaces the activity's passwordInput with the new dialog's field, so code
		// reading the activity field sees the latest dialog's input.
		passwordInput = (EditText)dialogView.findViewById(R.id.input_password);
		
		TextView cancelButton = (TextView)dialogView.findViewById(R.id.button_cancel);
		TextView confirmButton = (TextView)dialogView.findViewById(R.id.button_confirm);
		// The view is set with zero spacing on all four sides.
		dlg.setView(dialogView, 0, 0, 0, 0);
		
		// set listener
		cancelButton.setOnClickListener(new UsbPasswordCancelClickListener(this,dlg));
		confirmButton.setOnClickListener(new UsbPasswordConfirmClickListener(this,dlg, context));
	    
		dlg.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag, "USBConnectPromptActivity OnCreat.");
		setContentViewPlain(R.layout.ap_usb_connect_prompt_layout);
		wifiIcon = (ImageView)this.findViewById(R.id.wifi_icon);
		wifiTitle = (TextView)this.findViewById(R.id.wifi_title);
		wifiState = (TextView)this.findViewById(R.id.wifi_state);
		ipAddressText = (TextView)this.findViewById(R.id.input_ip_address);
		ipAddressLayout = (LinearLayout)this.findViewById(R.id.wifi_ip_address);
		wifiPasswordText = (TextView)this.findViewById(R.id.input_wifi_password);
		passwordEditButton = (ImageButton)this.findViewById(R.id.password_edit);
		passwordPrompt = (TextView)this.findViewById(R.id.password_prompt);
		
		bottomBar = (LinearLayout)this.findViewById(R.id.bottom_bar);
		bottomBar.setOnClickListener(new UsbNoOpClickListener(this));
		
		passwordEditButton.setOnClickListener(new UsbPasswordEditClickListener(this));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try{
			// Catching Throwable covers pauses after onResume took the broadcast branch and never
			// registered the receiver.
			unregisterReceiver(wifiReceiver);
		}catch(Throwable nre){}
		// The handler and worker are cleared here, and the next onResume that takes the refresh
		// branch builds fresh ones.
		handler = null;
		if (worker != null){
			worker.interrupt();
			worker = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MaApplication application = (MaApplication)getApplication();

		// When the socket stream is present and the test command succeeds, no receiver, handler or
		// worker is set up for this resume.
		if (application.getSocketStream() != null && application.sendTestCommand()) {
			Intent i = new Intent("broadcast.change.interface");
			i.putExtra("key", 3);
			this.sendBroadcast(i);
		} else {		
			refreshWifiState();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			iFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			this.registerReceiver(wifiReceiver, iFilter);
			handler = new UsbRefreshHandler(this);
			// A new worker thread starts on each such resume, and onPause interrupts it.
			worker = new Thread(new UsbPollRunnable(this));
			worker.start();
		}
	}
}
