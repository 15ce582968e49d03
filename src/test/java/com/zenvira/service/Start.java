package com.zenvira.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.service.ap.activity.ContainerActivityGroup;
import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.root.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, as a phone starts it: the launcher from the manifest, with
 * root.MaApplication. Robolectric only records startService and startActivity, so this does the
 * phone's part: it creates the services and activities that the screens start, and prints what
 * each screen shows. Not part of the test suite: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		try (TestAgent agent = new TestAgent()) {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("== launcher: " + ContainerActivityGroup.class.getName() + " (first run)");
			launch(ContainerActivityGroup.class, new Intent(app, ContainerActivityGroup.class));
			Activity intro = launchStarted(app);
			print(intro);
			AdapterViewFlipper pages = intro.findViewById(R.id.viewflow);
			pages.setDisplayedChild(pages.getAdapter().getCount() - 1);
			System.out.println("== the introduction's last page, and its start button");
			print(pages.getCurrentView(), "  ");
			find(intro.getWindow().getDecorView(), Button.class).performClick();
			Activity main = launchStarted(app);
			startServices(app);
			System.out.println("== main screen: Wi-Fi tab");
			print(((ContainerActivityGroup) main).getLocalActivityManager().getActivity("wifi"));
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Creates the activity that the last screen started, as the phone would. */
	private static Activity launchStarted(Application app) throws ClassNotFoundException {
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return launch(type, intent);
	}

	/** As on a phone, an activity that finishes in onCreate is neither started nor resumed. */
	private static Activity launch(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	private static void startServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
			System.out.println("started " + type.getSimpleName());
		}
		for (int i = 0; i < 50 && !listening(); i++) Thread.sleep(100);
		System.out.println(DaemonService.class.getSimpleName() + (listening() ? " listening on port " + Constants.PORT : " not listening"));
	}

	/**
	 * Whether the kernel lists a socket in LISTEN (state 0A) on the port. The probe neither binds,
	 * which could take the port from the service, nor connects, which would make it a client.
	 */
	private static boolean listening() throws IOException {
		String port = String.format(":%04X", Constants.PORT);
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			Path path = Paths.get(table);
			List<String> lines = Files.exists(path) ? Files.readAllLines(path) : Collections.<String>emptyList();
			for (String line : lines) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 3 && fields[1].endsWith(port) && fields[3].equals("0A")) return true;
			}
		}
		return false;
	}

	private static void print(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "]");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView && id != null) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
