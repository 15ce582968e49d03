/*
 * Shows whether the device can be reached over Wi-Fi or a hotspot, with its IP address and the
 * stored password, and lets the user edit that password. onResume first checks the application's
 * socket stream: if a test command succeeds, it broadcasts broadcast.change.interface with key 3
 * and sets up nothing else. Otherwise it refreshes the view, registers wifiReceiver for Wi-Fi
 * state and scan results, and starts a thread running WifiPollRunnable, which posts to
 * refreshHandler every 3 s. onPause undoes this, and nulling refreshHandler is what ends the poll
 * loop.
 */
package com.zenvira.service.ap.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.core.NetworkInfoHelper;
import com.zenvira.service.core.ShellExecutor;
import com.zenvira.service.root.Constants;
import com.zenvira.service.root.MaApplication;

public class WifiConnectActivity extends BaseActivity{
	/**
	 * Log tag, also passed as the tag argument to ConfigFile calls.
	 */
	private final String logTag="=== WifiConnectActivity ===";
	private LinearLayout bottomBar;
	private TextView wifiStateText;
	private TextView ipAddressText;
	private LinearLayout ipAddressLayout;
	private ImageView wifiIcon;
	private TextView wifiTitle;
	/**
	 * Package-private because PasswordConfirmClickListener clears it; refreshState fills it from
	 * the ciphertext config entry.
	 */
	TextView passwordText;
	/**
	 * Non-null only between onResume's setup and onPause; WifiPollRunnable keeps running while it
	 * is set.
	 */
	Handler refreshHandler;
	/**
	 * Interrupted in onPause to cut its 3 s sleep short.
	 */
	private Thread pollThread;
	/**
	 * The arg1 that WifiPollRunnable sends and WifiRefreshHandler checks.
	 */
	final int refreshWhat=10;
	//输入密码窗口的提示语 “点击按钮输入密码”
	TextView passwordPromptText;
	//对应dialog窗口中的输入密码框
	EditText passwordInput;

	private ImageButton passwordEditButton;

	//1:修改密码，2：添加密码
	int passwordMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewPlain(R.layout.ap_wifi_connect_layout);
		
		//获取控件对象
		ipAddressText = (TextView)findViewById(R.id.input_ip_address);
		passwordText = (TextView)findViewById(R.id.input_wifi_password);
		passwordEditButton = (ImageButton)findViewById(R.id.password_edit);
		wifiIcon = (ImageView)findViewById(R.id.wifi_icon);
		wifiTitle = (TextView)findViewById(R.id.wifi_title);
		wifiStateText = (TextView)findViewById(R.id.wifi_state);
		ipAddressLayout = (LinearLayout)findViewById(R.id.wifi_ip_address);
		passwordPromptText = (TextView)findViewById(R.id.password_prompt);
		
		//给密码编辑按钮设置监听
		passwordEditButton.setOnClickListener(new PasswordEditClickListener(this));
		bottomBar = (LinearLayout)findViewById(R.id.bottom_bar);
		// The bottom bar as a whole is clickable and is handled by WifiBottomBarClickListener.
		bottomBar.setOnClickListener(new WifiBottomBarClickListener(this));
	}

	@Override
	protected void onPause() {
		try {
			// Unregistering is wrapped because onResume's key 3 path never registers the receiver,
			// and unregisterReceiver throws for a receiver that isn't registered.
			unregisterReceiver(wifiReceiver);
		} catch (Throwable e) {
		}
		// Clearing the handler first makes the poll loop exit at its next check and skip any
		// pending post; the interrupt then wakes the thread from its sleep.
		refreshHandler = null;
		if (pollThread != null) {
			pollThread.interrupt();
			pollThread = null;
		}
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MaApplication context=(MaApplication) getApplication();
		// If the socket stream exists and the test command succeeds, the container is told to
		// switch to interface 3 and no Wi-Fi monitoring starts.
		if(context.getSocketStream()!=null&&context.sendTestCommand()){
			Intent intent=new Intent("broadcast.change.interface");
			intent.putExtra("key", 3);
			sendBroadcast(intent);
		}else{
			//监听WIFI状态变化
			refreshState();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(wifiReceiver, filter );
			// The handler is created before the thread starts, because WifiPollRunnable's loop
			// ends at once when refreshHandler is null.
			refreshHandler = new WifiRefreshHandler(this);
			pollThread = new Thread(new WifiPollRunnable(this));
			pollThread.start();
		}
	}
	
	//WIFI 状态变化监听
		private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
		
		/* 刷新WIFI界面显示 
		 * 1. 没有打开WIFI，不显示IP地址；
		 * 2. 打开WIFI，没有获得IP，不显示IP；
		 * 3. WIFI 打开，并获得IP，显示IP地址；
		 * 4. 热点打开，没有获得IP地址，不显示；
		 * 5.热点打开，获得IP地址，显示IP 
		 * 
		 * */
		final void refreshState() {
			
			NetworkInfoHelper networkInfoHelper = NetworkInfoHelper.getInstance(this);
			// Returns with no change if the IP layout view was not found.
			if (ipAddressLayout == null) {
				return;
			}
			ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo n = c.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State state = n.getState();
			
			// Connected means the Wi-Fi NetworkInfo state is exactly CONNECTED, compared by name.
			boolean wifiConnected = state.name().equalsIgnoreCase(State.CONNECTED.name());
			
			//判断客户端是否从被控变成控制
			boolean agentRunning = ShellExecutor.isMobileAgentRunning(this);

			boolean wifiEnabled = networkInfoHelper.isWifiEnabled();
			int ipAddr = networkInfoHelper.getIpAddress();
			int hotspotState = networkInfoHelper.getHotspotState();
			String apAddress = networkInfoHelper.getHotspotAddress();
			
			// Case order matters: a Wi-Fi address wins over the hotspot address, and both need the
			// agent to be running. Example: Wi-Fi is enabled with a non-zero IP but its state is
			// not CONNECTED, the agent is running and there is no hotspot. The first three tests
			// fail, and the last branch shows text_wifi_no_ip.
			if (wifiEnabled && ipAddr != 0 && wifiConnected && agentRunning) {
				wifiIcon.setImageResource(R.drawable.icon_wifi);
				wifiTitle.setTextColor(getResources().getColor(R.color.black));
				wifiStateText.setText(R.string.text_wifi_connect_summary);
				ipAddressLayout.setVisibility(View.VISIBLE);
				
				// The IP is read again and formatted by intToIpString.
				String ip = NetworkInfoHelper.intToIpString(networkInfoHelper.getIpAddress());
				ipAddressText.setText(ip);
				passwordText.setText(ConfigFile.getConfigValue(logTag, Constants.configPath, "ciphertext"));
				
			}else if (hotspotState == 13 && apAddress != null && agentRunning) {
				wifiIcon.setImageResource(R.drawable.icon_wifi);
				wifiTitle.setTextColor(getResources().getColor(R.color.black));
				wifiStateText.setText(R.string.text_wifi_connect_summary);
				ipAddressLayout.setVisibility(View.VISIBLE);
				ipAddressText.setText(apAddress);
				passwordText.setText(ConfigFile.getConfigValue(logTag, Constants.configPath, "ciphertext"));

			}else if((wifiEnabled && ipAddr != 0||hotspotState == 13 && apAddress != null)&&!agentRunning) {
				wifiIcon.setImageResource(R.drawable.icon_wifi_dis);
				wifiTitle.setTextColor(getResources().getColor(R.color.gray2));
				wifiStateText.setVisibility(View.VISIBLE);
				ipAddressLayout.setVisibility(View.GONE);
				wifiStateText.setText(R.string.text_wifi_unavailabile);		
			}else {
				wifiIcon.setImageResource(R.drawable.icon_wifi_dis);
				wifiTitle.setTextColor(getResources().getColor(R.color.gray2));
				wifiStateText.setVisibility(View.VISIBLE);
				ipAddressLayout.setVisibility(View.GONE);
				if (wifiEnabled) {
					wifiStateText.setText(R.string.text_wifi_no_ip);
				} else {
					wifiStateText.setText(R.string.text_wifi_colse);
				}
			}
		}
		
		/**
		 * 弹出输入密码对话框 
		 * @param context
		 */
		public final void showPasswordDialog(Context context) {
			// Each call builds a new dialog and points passwordInput at its field, so the confirm
			// listener always reads the latest dialog's input.
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			// The layout is inflated with this activity while the dialog uses the given context;
			// that context also serves the confirm listener's toast.
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogLayout = inflater.inflate(
					R.layout.ap_wifi_password_modify_layout, null);
			
			//获得窗口中要用的控件实例
			passwordInput = (EditText)dialogLayout.findViewById(R.id.input_password);
			TextView cancelButton = (TextView)dialogLayout.findViewById(R.id.button_cancel);
			TextView confirmButton = (TextView)dialogLayout.findViewById(R.id.button_confirm);
			
			// Zero spacing on every side lets the custom layout fill the dialog.
			dialog.setView(dialogLayout,0,0,0,0);
			
			//对输入密码窗口中的取消按钮设置监听
			cancelButton.setOnClickListener(new PasswordCancelClickListener(this,dialog));
			
			//对输入密码窗口中的确定按钮设置监听
			confirmButton.setOnClickListener(new PasswordConfirmClickListener(this,dialog,context));
			
			dialog.show();
		}
}
