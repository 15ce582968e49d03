/*
 * Exercises the app's screens in Robolectric: the intro pager, the container's tabs and mode
 * dialog, the connection model screen, the menu in each mode, the exit path, drag calibration and
 * the input-method guides. Small helpers build activities through setup, read texts, click views,
 * send keys and advance the main looper's clock with idleFor, so delayed messages run without real
 * waiting. Some tests need the MobileAgent stub from TestAgent running. Several hand the app out
 * as its socket stream, then search it for the commands the screens sent.
 */
package com.zenvira.service.ap.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvira.service.R;
import com.zenvira.service.TestAgent;
import com.zenvira.service.USBService;
import com.zenvira.service.activity.dialog.InputMethodDialog;
import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.conf.STConfCreatorActivity;
import com.zenvira.service.root.MaApplication;

import java.io.ByteArrayOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final MaApplication app = (MaApplication) RuntimeEnvironment.getApplication();
	/**
	 * Receives what the app writes once a test passes it to setSocketStream.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private static <T extends Activity> ActivityController<T> build(Class<T> type) {
		return Robolectric.buildActivity(type).setup();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return build(type).get();
	}

	private APMenuActivity menu(int mode) {
		// The key extra selects the menu's mode, as menuRowsInEachMode lays out.
		return Robolectric.buildActivity(APMenuActivity.class, new Intent(app, APMenuActivity.class).putExtra("key", mode)).setup().get();
	}

	private static String started(Activity a) {
		// Pops the next started intent, so successive calls check starts in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void key(Activity a, int code) {
		// Calls onKeyDown directly with only a down event; no up event follows.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** A swipe of the pages or a drag of the face. */
	private static void touch(View v, int x) {
		// Down at x 160, then move and up at x, all at y 5 with one timestamp; x 10 gives a
		// 150-pixel leftward swipe, x 310 a rightward one.
		long t = SystemClock.uptimeMillis();
		int[][] events = { { MotionEvent.ACTION_DOWN, 160 }, { MotionEvent.ACTION_MOVE, x }, { MotionEvent.ACTION_UP, x } };
		for (int[] e : events) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 5, 0));
		}
	}

	@Test
	public void introPagesFlipAndStartOpensTheContainer() {
		ContainerActivityGroup first = start(ContainerActivityGroup.class);
		// Without first_login set to false, the container starts the intro screen first.
		Intent intro = shadowOf(first).getNextStartedActivity();
		FunctionIntroduceActivity f = Robolectric.buildActivity(FunctionIntroduceActivity.class, intro).setup().get();
		android.widget.AdapterViewFlipper pages = f.findViewById(R.id.viewflow);
		// The asserts fit one page per swipe: left, left, right takes page 0 to 1, 2 and back to
		// 1, and one more left gives 2.
		touch(pages, 10);
		touch(pages, 10);
		touch(pages, 310);
		assertEquals(1, pages.getDisplayedChild());
		touch(pages, 10);
		assertEquals(2, pages.getDisplayedChild());
		pages.findViewById(R.id.btn_start).performClick();
		assertTrue(f.isFinishing());
		assertEquals(ContainerActivityGroup.class.getName(), started(f));

		FunctionIntroduceActivity again = start(FunctionIntroduceActivity.class);
		// An intro screen that is still open finishes on the close-system-dialogs broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// A zero-length idle runs the work queued on the main looper, such as the receiver call.
		idleFor(0);
		assertTrue(again.isFinishing());
	}

	@Test
	public void containerTabsModeDialogSettingsAndMenuKey() {
		app.getPreferences().edit().putBoolean("first_login", false).commit();
		ActivityController<ContainerActivityGroup> c = build(ContainerActivityGroup.class);
		ContainerActivityGroup g = c.get();
		LocalActivityManager tabs = g.getLocalActivityManager();
		assertTrue(tabs.getCurrentActivity() instanceof WifiConnectActivity);
		// The container starts the USB service among its services.
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(USBService.class.getName())));
		click(g, R.id.text_m_to_c);
		assertTrue(tabs.getCurrentActivity() instanceof USBConnectPromptActivity);
		// The arrow under the USB label is shown only while the USB tab is current.
		assertEquals(View.VISIBLE, g.arrowMToC.getVisibility());
		click(g, R.id.text_m_to_m);
		assertTrue(tabs.getCurrentActivity() instanceof WifiConnectActivity);
		assertEquals(View.INVISIBLE, g.arrowMToC.getVisibility());
		// Once a socket stream is set, the second label opens the connection model screen rather
		// than the USB prompt.
		app.setSocketStream(out);
		click(g, R.id.text_m_to_c);
		assertTrue(tabs.getCurrentActivity() instanceof ConnectModelActivity);

		// Each row holds the radio to click, the control_model value it stores and the model extra
		// of the last broadcast: view gives 1 and 1, control gives 2 and 0.
		int[][] modes = { { R.id.radio_view, 1, 1 }, { R.id.radio_control, 2, 0 } };
		for (int[] mode : modes) {
			click(g, R.id.view_model);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			dialog.findViewById(mode[0]).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(mode[1], app.getPreferences().getInt("control_model", 0));
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(mode[2], sent.get(sent.size() - 1).getIntExtra("model", -1));
		}

		click(g, R.id.setting);
		assertEquals(SettingActivity.class.getName(), started(g));
		key(g, KeyEvent.KEYCODE_MENU);
		// The menu key opens the menu for a result, in mode 23.
		Intent menu = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(23, menu.getIntExtra("key", 0));
		// Result code 9 from the menu finishes the container.
		shadowOf(g).receiveResult(menu, 9, null);
		assertTrue(g.isFinishing());
		c.pause();
	}

	@Test
	public void connectionModelScreenAndItsCloseButton() {
		// Connection id 2 shows the PC-to-mobile USB text and hides the close button.
		app.setConnectionId(2);
		ActivityController<ConnectModelActivity> c = build(ConnectModelActivity.class);
		ConnectModelActivity m = c.get();
		assertEquals(app.getString(R.string.text_connect_model_pc_to_m_usb), text(m, R.id.text_connect));
		assertEquals(View.GONE, m.findViewById(R.id.button_close).getVisibility());
		// Each row holds the connection id, the expected text, and the key extra of the second
		// broadcast the close button sends.
		int[][] cases = { { 3, R.string.text_connect_model_pc_to_m_wifi, 2 }, { 1, R.string.text_connect_model_m_to_m, 1 },
				{ 0, R.string.text_not_connected, 2 } };
		for (int[] k : cases) {
			app.setConnectionId(k[0]);
			// The screen reads the connection id again on resume.
			c.pause().resume();
			assertEquals(app.getString(k[1]), text(m, R.id.text_connect));
			// Cleared so that indexes 0 and 1 are the close button's two broadcasts: the
			// close-connect action first, then the one with the key.
			shadowOf(app).clearBroadcastIntents();
			click(m, R.id.button_close);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals("broadcast.action.close_connect", sent.get(0).getAction());
			assertEquals(k[2], sent.get(1).getIntExtra("key", 0));
		}
		// After the not-connected case, the close button reads back.
		assertEquals(app.getString(R.string.btn_back), text(m, R.id.button_close));
	}

	@Test
	public void aboutCalibrationTypeAndShakeFace() {
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.about);
		assertEquals(APAboutActivity.class.getName(), started(s));
		APAboutActivity a = start(APAboutActivity.class);
		click(a, R.id.url_home);
		Intent home = shadowOf(a).getNextStartedActivity();
		// The home link opens a view intent, and support opens an empty mailto.
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.vendor.example/", home.getDataString());
		click(a, R.id.support);
		assertEquals("mailto:", shadowOf(a).getNextStartedActivity().getDataString());
		click(a, R.id.back);
		assertTrue(a.isFinishing());

		CalibrationTypeActivity t = start(CalibrationTypeActivity.class);
		click(t, R.id.btn_display_clibration);
		assertEquals(DisplayCalibrationActivity.class.getName(), started(t));
		click(t, R.id.btn_input_clibration);
		assertEquals(DragFaceActivity.class.getName(), started(t));
		// From this screen the menu key opens the menu with no mode extra.
		key(t, KeyEvent.KEYCODE_MENU);
		Intent menu = shadowOf(t).getNextStartedActivityForResult().intent;
		assertFalse(menu.hasExtra("key"));
		click(t, R.id.back);
		assertTrue(t.isFinishing());

		ShakeFaceActivity shake = start(ShakeFaceActivity.class);
		click(shake, R.id.drag_button);
		// The drag button starts the shake animation on the shake button.
		assertSame(shake.shakeAnimation, shake.shakeButton.getAnimation());
	}

	@Test
	public void wifiAndUsbTabsRefreshOnTheirBroadcasts() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off before both screens are built, so both start with the closed text.
		wifi.setWifiEnabled(false);
		ActivityController<WifiConnectActivity> w = build(WifiConnectActivity.class);
		ActivityController<USBConnectPromptActivity> u = build(USBConnectPromptActivity.class);
		String closed = app.getString(R.string.text_wifi_colse), noIp = app.getString(R.string.text_wifi_no_ip);
		assertEquals(closed, text(w.get(), R.id.wifi_state));
		assertEquals(closed, text(u.get(), R.id.wifi_state));
		wifi.setWifiEnabled(true);
		// Both screens refresh on the Wi-Fi state broadcast.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idleFor(0);
		assertEquals(noIp, text(w.get(), R.id.wifi_state));
		assertEquals(noIp, text(u.get(), R.id.wifi_state));
		wifi.setWifiEnabled(false);
		// The USB screen also refreshes on a battery change; only it is checked here.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idleFor(0);
		assertEquals(closed, text(u.get(), R.id.wifi_state));
		w.pause();
		u.pause();
	}

	@Test
	public void menuRowsInEachMode() {
		// mode, row one's label, row two shown, what row one opens, what row two opens
		Object[][] modes = { { 22, R.string.btn_txt_device_config, false, CalibrationTypeActivity.class, null },
				{ 23, R.string.btn_txt_device_config, true, CalibrationTypeActivity.class, null },
				{ 24, R.string.menu_txt_advanced, false, APAboutActivity.class, null },
				{ 0, R.string.menu_txt_advanced, true, STConfCreatorActivity.class, APAboutActivity.class } };
		// Modes 22 and 23 label row one device config and open calibration, 24 and 0 label it
		// advanced; only 23 and 0 show row two.
		for (Object[] m : modes) {
			APMenuActivity menu = menu((Integer) m[0]);
			assertEquals(app.getString((Integer) m[1]), text(menu, R.id.text_1));
			assertEquals(m[2], menu.findViewById(R.id.lin_2).getVisibility() == View.VISIBLE);
			click(menu, R.id.lin_1);
			assertTrue(menu.isFinishing());
			assertEquals(((Class<?>) m[3]).getName(), started(menu));
			// A fresh menu is built because the first one finished; mode 0's row two returns
			// result code 10.
			if (m[4] != null) {
				menu = menu((Integer) m[0]);
				click(menu, R.id.lin_2);
				assertEquals(((Class<?>) m[4]).getName(), started(menu));
				assertEquals(10, shadowOf(menu).getResultCode());
			}
		}
		// Mode 23's row two is exit, and so is mode 26's row one.
		assertEquals(app.getString(R.string.btn_exit), text(menu(23), R.id.text_2));
		assertEquals(app.getString(R.string.btn_exit), text(menu(26), R.id.text_1));
		APMenuActivity menu = menu(24);
		// A click on the background finishes the menu.
		click(menu, R.id.parent);
		assertTrue(menu.isFinishing());
	}

	/** Refuses System.exit, counting the tries. */
	private static final class ExitGuard extends SecurityManager {
		/**
		 * Three exits are expected: the two menu exit rows and the USB entry screen's back key.
		 */
		final CountDownLatch exits = new CountDownLatch(3);

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			exits.countDown();
			// Throwing keeps the test JVM alive; the latch has already counted the try.
			throw new SecurityException("exit refused in a test");
		}
	}

	@Test
	public void menuExitsAndUsbEntryBackAreTheOneExit() throws Exception {
		app.getPreferences().edit().putBoolean("first_login", false).commit();
		ExitGuard guard = new ExitGuard();
		// The manager applies to the whole JVM, so finally removes it even when an assertion
		// fails.
		System.setSecurityManager(guard);
		try {
			APMenuActivity exit26 = menu(26), exit23 = menu(23);
			click(exit26, R.id.lin_1);
			click(exit23, R.id.lin_2);
			// Both exit rows set result code 9, the code the container finishes on.
			assertEquals(9, shadowOf(exit26).getResultCode());
			assertEquals(9, shadowOf(exit23).getResultCode());
			key(start(USBConnectedAndConfigActivity.class), KeyEvent.KEYCODE_BACK);
			// Each of the three exits broadcasts the stop-service action once.
			assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().equals("broadcast.stop.service")).count());
			// Waits up to 10 seconds for all three refused exits, which need not happen on the
			// test thread.
			assertTrue(guard.exits.await(10, TimeUnit.SECONDS));
		} finally {
			System.setSecurityManager(null);
		}
		int daemons = 0, usbs = 0;
		// Drains every stopped-service intent; the three exits stop the daemon and the USB service
		// three times each.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			daemons += i.getComponent().getClassName().equals(DaemonService.class.getName()) ? 1 : 0;
			usbs += i.getComponent().getClassName().equals(USBService.class.getName()) ? 1 : 0;
		}
		assertEquals(3, daemons);
		assertEquals(3, usbs);
		// The shadow only records the kill of this process id.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void dragPromptsOncePerResumeAndCompletes5sAfterTheLastRelease() throws Exception {
		app.setSocketStream(out);
		// Runs with the agent up; the next test shows the same screen without it.
		try (TestAgent agent = new TestAgent()) {
			ActivityController<DragFaceActivity> c = build(DragFaceActivity.class);
			DragFaceActivity a = c.get();
			String prompt = app.getString(R.string.label_drag_prompt);
			// The prompt toast appears within 500 ms of the first resume.
			idleFor(500);
			assertEquals(prompt, ShadowToast.getTextOfLatestToast());
			// Two quick pause and resume cycles, followed by 500 ms, add only one toast, for 2 in
			// all.
			c.pause().resume().pause().resume();
			idleFor(500);
			assertEquals(2, ShadowToast.shownToastCount());

			// A drag followed by message 11 on the resume handler ends, 5 seconds on, in the
			// failed toast with the complete text still hidden.
			touch(a.dragButton, 190);
			a.resumeHandler.sendEmptyMessage(11);
			idleFor(5000);
			assertEquals(app.getString(R.string.text_drag_face_config_faild), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, a.completeText.getVisibility());
			// After a failure, a resume shows the prompt again.
			c.pause().resume();
			idleFor(500);
			assertEquals(prompt, ShadowToast.getTextOfLatestToast());

			// Completion comes 5 seconds after the last release: released at 0 and 3000 ms, still
			// hidden at 7900, shown at 8100.
			touch(a.dragButton, 190);
			idleFor(3000);
			touch(a.dragButton, 130);
			idleFor(4900);
			assertEquals(View.GONE, a.completeText.getVisibility());
			idleFor(200);
			assertEquals(View.VISIBLE, a.completeText.getVisibility());
			// Completion writes the calibrated-input command to the socket stream.
			assertTrue(out.toString().contains("socket_treaty_calibrationed_input"));
			int toasts = ShadowToast.shownToastCount();
			// Once calibration is complete, a resume no longer shows the prompt.
			c.pause().resume();
			idleFor(500);
			assertEquals(toasts, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void dragFaceWithoutTheAgentToastsAndCloses() throws Exception {
		DragFaceActivity a = start(DragFaceActivity.class);
		// Waits in real time, up to 5 seconds, for message 13 to be queued, then advances the
		// looper clock so it runs.
		for (int i = 0; i < 100 && !a.resumeHandler.hasMessages(13); i++) {
			Thread.sleep(50);
		}
		idleFor(5000);
		assertTrue(a.isFinishing());
		assertEquals("Connect c process port faild!", ShadowToast.getTextOfLatestToast());
	}

	/** 0: not enabled, 1: enabled, 2: enabled and the default. */
	private void inputMethod(int state) {
		// A fake input method; in state 2 the secure default-input-method setting holds its id.
		InputMethodInfo sigma = new InputMethodInfo("com.example.ime", "com.example.ime.SigmaIME", "Sigma", null);
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(state == 0 ? Collections.emptyList() : Collections.singletonList(sigma));
		// States 0 and 1 leave another input method as the default.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				state == 2 ? sigma.getId() : "com.example.latin/.LatinIME");
	}

	@Test
	public void inputMethodGuideThreeStates() {
		app.setSocketStream(out);
		inputMethod(0);
		InputMethodActivity a = start(InputMethodActivity.class);
		View enable = a.findViewById(R.id.btn_1), pick = a.findViewById(R.id.btn_2), done = a.findViewById(R.id.btn_complete);
		// The step buttons become enabled in order: enable, then pick, then complete.
		assertTrue(enable.isEnabled());
		assertFalse(pick.isEnabled() || done.isEnabled());
		click(a, R.id.btn_1);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
		inputMethod(1);
		// Returning from settings rechecks the state even on cancel, and once the method is
		// enabled the enable step is hidden.
		shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, enable.getVisibility());
		assertTrue(pick.isEnabled());
		assertFalse(done.isEnabled());
		// After pick, the new default is noticed within 1000 ms of looper time and the set-done
		// command is sent.
		click(a, R.id.btn_2);
		inputMethod(2);
		idleFor(1000);
		assertTrue(done.isEnabled());
		assertTrue(out.toString().contains("socket_send_treaty_sigma_input_set_has_done"));
		click(a, R.id.btn_complete);
		assertTrue(a.isFinishing());
	}

	@Test
	public void inputMethodDialogThreeStatesAndOneInstance() {
		app.setSocketStream(out);
		inputMethod(0);
		ActivityController<InputMethodDialog> c = build(InputMethodDialog.class);
		InputMethodDialog d = c.get();
		View settings = d.findViewById(R.id.btn_1), enable = d.findViewById(R.id.btn_2);
		assertTrue(settings.isEnabled());
		assertFalse(enable.isEnabled());
		// A second and a third instance, created while the first lives, finish at once; destroying
		// the second does not let the third through.
		ActivityController<InputMethodDialog> second = Robolectric.buildActivity(InputMethodDialog.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertTrue(Robolectric.buildActivity(InputMethodDialog.class).create().get().isFinishing());
		inputMethod(1);
		// The state is checked again on resume.
		c.pause().resume();
		assertFalse(settings.isEnabled());
		assertTrue(enable.isEnabled());
		click(d, R.id.btn_2);
		inputMethod(2);
		idleFor(1000);
		assertFalse(enable.isEnabled());
		// Once the default is set, the cancel button reads complete.
		assertEquals(app.getString(R.string.btn_complete), text(d, R.id.btn_cancel));
		assertTrue(out.toString().contains("socket_send_treaty_sigma_input_set_has_done"));
		click(d, R.id.btn_cancel);
		assertTrue(d.isFinishing());
		c.destroy();

		// With the method already the default, a new dialog hides the settings step, and btn_3
		// turns cancel into complete.
		InputMethodDialog configured = start(InputMethodDialog.class);
		assertEquals(View.GONE, configured.findViewById(R.id.btn_1).getVisibility());
		click(configured, R.id.btn_3);
		assertEquals(app.getString(R.string.btn_complete), text(configured, R.id.btn_cancel));
	}
}
