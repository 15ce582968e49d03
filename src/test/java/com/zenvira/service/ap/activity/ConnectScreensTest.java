/*
 * Drives the container's Wi-Fi and USB tabs, and the settings screen, against faked Wi-Fi,
 * connectivity and activity-manager state. network sets what the system services report. wifiTab
 * builds the container, and usbTab reuses that field, so wifiTab must run first. assertTab reads a
 * tab's views to tell its two layouts apart: shown, with the address and password, or greyed. The
 * password goes into the config file at Constants.configPath, which tearDown deletes along with
 * the container, so one test's value never reaches the next.
 */
package com.zenvira.service.ap.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.TestAgent;
import com.zenvira.service.USBService;
import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.root.Constants;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
	/**
	 * The value the screens store in the config file after the password secret is entered, 32 hex
	 * characters.
	 */
	private static final String MD5_SECRET = "5eb65d433a752f20d1da4eb86c784c8a";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("ap_preferences", 0);
	private ActivityController<ContainerActivityGroup> container;

	@Before
	public void setUp() {
		// Marks the first login as done, so the container shows its tabs rather than starting the
		// intro screen.
		prefs.edit().putBoolean("first_login", false).commit();
	}

	@After
	public void tearDown() {
		if (container != null) {
			// Takes the container through the rest of its lifecycle; the field is null when a test
			// never built it.
			container.pause().stop().destroy();
		}
		// Removes the stored password, so the next test starts without one.
		new File(Constants.configPath).delete();
	}

	// Wi-Fi on or off, and connected with an address or not, as the system services report it.
	private void network(boolean on, String ip) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With ip null the info keeps no address, and connectivity reports the Wi-Fi type as
		// DISCONNECTED.
		if (ip != null) {
			shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		}
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo.State state = ip != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// The network info is always marked available; only its state tells connected from not
		// connected.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private WifiConnectActivity wifiTab() {
		container = Robolectric.buildActivity(ContainerActivityGroup.class).setup();
		// The container creates the Wi-Fi tab under the tag wifi during setup.
		return (WifiConnectActivity) container.get().getLocalActivityManager().getActivity("wifi");
	}

	private USBConnectPromptActivity usbTab() {
		// Clicking this label loads the usb tab; container must already hold the built group.
		container.get().findViewById(R.id.text_m_to_c).performClick();
		return (USBConnectPromptActivity) container.get().getLocalActivityManager().getActivity("usb");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the view, or a parent of it in the tab, is not shown. */
	private static boolean hidden(View root, int id) {
		// Walks from the view up to the tab's decor view, so a non-visible ancestor hides a view
		// that is itself VISIBLE; the view must lie under root.
		for (View v = root.findViewById(id); v != root; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) return true;
		}
		return false;
	}

	// ip null: the greyed state with the address and the password hidden.
	private static void assertTab(Activity tab, int state, String ip, String password) {
		View root = tab.getWindow().getDecorView();
		assertEquals(tab.getString(state), text(root, R.id.wifi_state));
		// In the greyed state the address row itself is GONE, not only a parent of it.
		assertEquals(ip == null ? View.GONE : View.VISIBLE, root.findViewById(R.id.wifi_ip_address).getVisibility());
		assertEquals(ip == null, hidden(root, R.id.input_wifi_password));
		assertEquals(ip == null, hidden(root, R.id.password_edit));
		// With an address shown, the prompt's visibility is not checked.
		assertTrue(ip != null || hidden(root, R.id.password_prompt));
		// The icon is compared by the drawable resource it was created from.
		assertEquals(ip == null ? R.drawable.icon_wifi_dis : R.drawable.icon_wifi,
				shadowOf(((ImageView) root.findViewById(R.id.wifi_icon)).getDrawable()).getCreatedFromResId());
		if (ip != null) {
			// Address and password texts are only read in the shown layout.
			assertEquals(ip, text(root, R.id.input_ip_address));
			assertEquals(password, text(root, R.id.input_wifi_password));
		}
	}

	private static void confirmPassword(Activity tab, String password) {
		// Opens the password dialog through the edit button; confirming must close it, even for an
		// empty password.
		tab.findViewById(R.id.password_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_password)).setText(password);
		dialog.findViewById(R.id.button_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tabsShowAddressAndPasswordWhileTheAgentRuns() throws Exception {
		// An address and a running agent together give the shown layout; the other test uses the
		// same address without the agent and gets the greyed one.
		network(true, "127.0.0.9");
		// Seeds a stored value, so the first check proves the tab reads its password from the
		// config file.
		ConfigFile.setConfigValue("t", Constants.configPath, "ciphertext", "stored");
		try (TestAgent agent = new TestAgent()) {
			WifiConnectActivity wifi = wifiTab();
			assertTab(wifi, R.string.text_wifi_connect_summary, "127.0.0.9", "stored");
			confirmPassword(wifi, "secret");
			// The dialog stores the 32-character form, not the typed text, and the tab then shows
			// that form.
			assertEquals(MD5_SECRET, ConfigFile.getConfigValue("t", Constants.configPath, "ciphertext"));
			assertTab(wifi, R.string.text_wifi_connect_summary, "127.0.0.9", MD5_SECRET);
			// An empty password is stored empty and shown empty.
			confirmPassword(wifi, "");
			assertTab(wifi, R.string.text_wifi_connect_summary, "127.0.0.9", "");

			USBConnectPromptActivity usb = usbTab();
			// The USB tab shows the value the Wi-Fi tab left, under its own summary text.
			assertTab(usb, R.string.text_usb_wifi_connect_summary, "127.0.0.9", "");
			confirmPassword(usb, "secret");
			assertTab(usb, R.string.text_usb_wifi_connect_summary, "127.0.0.9", MD5_SECRET);
			confirmPassword(usb, "");
			assertEquals("", ConfigFile.getConfigValue("t", Constants.configPath, "ciphertext"));
			assertTab(usb, R.string.text_usb_wifi_connect_summary, "127.0.0.9", "");

			// Wi-Fi off, the hotspot on: its interface's address (here loopback's) is shown.
			network(false, null);
			app.sendStickyBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra("wifi_state", 13)
					.putExtra("android.net.wifi.extra.WIFI_AP_INTERFACE_NAME", "lo"));
			// Each tab is refreshed by hand after the broadcast.
			usb.refreshWifiState();
			assertTab(usb, R.string.text_wifi_connect_summary, "127.0.0.1", "");
			wifi.refreshState();
			assertTab(wifi, R.string.text_wifi_connect_summary, "127.0.0.1", "");
		}
	}

	@Test
	public void tabsAreGreyWithoutTheAgentOrANetwork() throws Exception {
		network(true, "127.0.0.9");
		WifiConnectActivity wifi = wifiTab();
		// A connected network with an address but no agent still greys the tab, with the
		// unavailable text.
		assertTab(wifi, R.string.text_wifi_unavailabile, null, null);
		network(true, null);
		wifi.refreshState();
		// Wi-Fi on without an address gives the no-address text.
		assertTab(wifi, R.string.text_wifi_no_ip, null, null);
		network(false, null);
		wifi.refreshState();
		// Wi-Fi off gives the closed text.
		assertTab(wifi, R.string.text_wifi_colse, null, null);

		// The USB tab then goes through the same three states in reverse order.
		USBConnectPromptActivity usb = usbTab();
		assertTab(usb, R.string.text_wifi_colse, null, null);
		network(true, null);
		usb.refreshWifiState();
		assertTab(usb, R.string.text_wifi_no_ip, null, null);
		network(true, "127.0.0.9");
		usb.refreshWifiState();
		assertTab(usb, R.string.text_wifi_unavailabile, null, null);
	}

	@Test
	public void containerStartsDaemonAndUsbServiceUnlessTheyRun() {
		wifiTab();
		// On its first resume the container starts the daemon service, then the USB service, in
		// that order.
		assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(USBService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ActivityManager.RunningServiceInfo daemon = new ActivityManager.RunningServiceInfo();
		daemon.service = new ComponentName(app, DaemonService.class);
		ActivityManager.RunningServiceInfo usb = new ActivityManager.RunningServiceInfo();
		usb.service = new ComponentName(app, USBService.class);
		// Reports both services as running, so the next resume starts neither of them.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(daemon, usb));
		container.pause().resume();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void settingsKeepOneBoxCheckedAndStoreThePasswordMd5() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Defaults: password check off, notify on, password input hidden.
		assertFalse(settings.passwordCheckBox.isChecked());
		assertTrue(settings.notifyCheckBox.isChecked());
		assertEquals(View.GONE, settings.passwordInputLayout.getVisibility());
		// Clicking the only checked box leaves it checked, so at least one box stays on.
		settings.notifyCheckBox.performClick();
		assertTrue(settings.notifyCheckBox.isChecked());
		// Checking password stores 1 and shows the password input.
		settings.passwordCheckBox.performClick();
		assertEquals(1, prefs.getInt("check_password", 0));
		assertEquals(View.VISIBLE, settings.passwordInputLayout.getVisibility());
		// With password on, notify can be turned off, which stores 0.
		settings.notifyCheckBox.performClick();
		assertEquals(0, prefs.getInt("notify_confirm", 1));
		// Password is now the only checked box, so clicking it changes nothing.
		settings.passwordCheckBox.performClick();
		assertTrue(settings.passwordCheckBox.isChecked());
		assertEquals(1, prefs.getInt("check_password", 0));
		// Turning notify back on lets password be turned off, which stores 0 and hides the input.
		settings.notifyCheckBox.performClick();
		settings.passwordCheckBox.performClick();
		assertEquals(0, prefs.getInt("check_password", 1));
		assertEquals(View.GONE, settings.passwordInputLayout.getVisibility());

		EditText input = settings.findViewById(R.id.pass_input);
		// Typing stores the 32-character form in the config file at once, with no confirm click,
		// and the plain text goes into no preference.
		input.setText("secret");
		assertEquals(MD5_SECRET, ConfigFile.getConfigValue("t", Constants.configPath, "ciphertext"));
		assertFalse(prefs.getAll().containsValue("secret"));
		assertEquals(View.GONE, settings.passwordPrompt.getVisibility());
		// Creating a second settings screen must not overwrite the stored value.
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals(MD5_SECRET, ConfigFile.getConfigValue("t", Constants.configPath, "ciphertext"));
		// Clearing the field stores an empty value in both the config file and original_password,
		// and shows the prompt again.
		input.setText("");
		assertEquals("", ConfigFile.getConfigValue("t", Constants.configPath, "ciphertext"));
		assertEquals("", prefs.getString("original_password", null));
		assertEquals(View.VISIBLE, settings.passwordPrompt.getVisibility());
	}
}
