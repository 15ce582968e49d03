/*
 * Checks in Robolectric that USBService moves the container to its USB tab only when the charger
 * state changes to USB while the service exists. plug sends a sticky battery broadcast, drains the
 * main looper so the receivers run, and then reads the container's current tab. The tabs field
 * must be set before plug is called.
 */
package com.zenvira.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenvira.service.ap.activity.ContainerActivityGroup;
import com.zenvira.service.ap.activity.USBConnectPromptActivity;
import com.zenvira.service.root.MaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class USBServiceTest {
	private final MaApplication app = (MaApplication) RuntimeEnvironment.getApplication();
	private LocalActivityManager tabs;

	/** Plugs the cable as given; whether the container then shows the USB tab. */
	private boolean plug(int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getCurrentActivity() instanceof USBConnectPromptActivity;
	}

	@Test
	public void pluggingIntoUsbShowsTheContainersUsbTab() {
		app.getPreferences().edit().putBoolean("first_login", false).commit();
		ActivityController<ContainerActivityGroup> c = Robolectric.buildActivity(ContainerActivityGroup.class).setup();
		tabs = c.get().getLocalActivityManager();
		// Before the service is created, plugging into USB does not change the tab.
		assertFalse(plug(BatteryManager.BATTERY_PLUGGED_USB));
		ServiceController<USBService> s = Robolectric.buildService(USBService.class).create();
		// the state found at start and the same state again are no change
		assertFalse(plug(BatteryManager.BATTERY_PLUGGED_USB));
		// A change to AC is not a change to USB, so the first tab stays.
		assertFalse(plug(BatteryManager.BATTERY_PLUGGED_AC));
		// USB that follows a different state is the one case that shows the USB tab.
		assertTrue(plug(BatteryManager.BATTERY_PLUGGED_USB));
		// Goes back to the first tab, so a later switch can be seen again.
		c.get().findViewById(R.id.text_m_to_m).performClick();
		s.destroy();
		// After destroy, even a change from unplugged (0) to USB leaves the tab alone.
		plug(0);
		assertFalse(plug(BatteryManager.BATTERY_PLUGGED_USB));
		c.pause();
	}
}
