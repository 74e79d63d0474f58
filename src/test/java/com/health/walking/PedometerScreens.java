package com.health.walking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.health.walking.db.DBPassometerManager;
import com.health.walking.db.DBProfileManager;
import com.health.walking.host.Accelerometer;
import com.health.walking.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Reaches the app's screens the way a user does, for the pedometer, statistics and quick-menu
 * tests.
 */
final class PedometerScreens {

	private PedometerScreens() {
	}

	private static Application prepared;

	/**
	 * The device under a freshly started app: manifest permissions granted and an accelerometer.
	 */
	static void device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		prepared = app;
		Host.grantManifestPermissions();
		Accelerometer.install();
		// The singletons still hold the databases of the previous test's SD card.
		DBPassometerManager.getInstance(app).close();
		DBProfileManager.getInstance(app).close();
	}

	/**
	 * The home screen as IntroActivity opens it, on the device above, with the step service that
	 * App started at launch running.
	 */
	static ActivityController<HomeFragmentActivity> openHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (prepared != app) {
			device();
		}
		Host.runServiceRequests();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).create().get();
		intro.startMain(null);
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class,
				shadowOf(intro).getNextStartedActivity()).setup();
		settle(home.get());
		return home;
	}

	/** Starts the activity that the given one asked for, as Android would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + next);
		}
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Lets the views' delayed rebuilds run, then lays out and draws the window as a frame does. */
	static void settle(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		decor.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
