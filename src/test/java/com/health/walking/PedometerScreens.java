package com.health.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.health.walking.security.StringEncrypter;
import com.health.walking2015.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/** Reaches the app's screens the way a user does, and the helpers the tests share. */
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

	/**
	 * Intro from the launcher intent (against the running server), then the Home it starts, a
	 * moment after it opened.
	 */
	static ActivityController<HomeFragmentActivity> launchHome() throws Exception {
		Host.launch();
		Intent started = Host.awaitStarted(10000);
		assertEquals(HomeFragmentActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // tab 1 draws its graph after 300 ms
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

	/** Waits for the next alert dialog. */
	static AlertDialog nextDialog() throws Exception {
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	/** Entry index of the app's message_code. */
	static String message(int index) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.message_code)[index];
	}

	/** The text as the app's StringEncrypter sends it. */
	static String encrypt(String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv)).encrypt(text);
	}

	/** A JPEG of one colour, width x height (needs native graphics). */
	static File jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
