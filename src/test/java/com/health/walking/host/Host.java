package com.health.walking.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, shared by the start command and the tests:
 * what Android itself does around the app (permissions granted at install, services created when
 * started, the main looper turning) and the screenshots. No app logic lives here.
 */
public final class Host {

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	private Host() {
	}

	/** Grants every permission the manifest asks for, as Android does at install for target 19. */
	public static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/**
	 * Creates the services the app started (Robolectric only records a start) and destroys those it
	 * stopped, resolving each intent through the manifest as Android does.
	 */
	@SuppressWarnings("unchecked")
	public static void runServiceRequests() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent stop;
		while ((stop = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> running = services.remove(serviceClass(stop));
			if (running != null) {
				running.destroy();
			}
		}
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = serviceClass(start);
			ServiceController<? extends Service> running = services.get(cls);
			if (running == null) {
				running = Robolectric.buildService(cls, start).create();
				services.put(cls, running);
			}
			running.withIntent(start).startCommand(0, 1);
		}
	}

	/** The running instance of a service the app started, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> running = services.get(cls);
		return running == null ? null : cls.cast(running.get());
	}

	/** Destroys every service still running (between tests). */
	public static void stopServices() {
		for (ServiceController<? extends Service> running : services.values()) {
			running.destroy();
		}
		services.clear();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent) throws Exception {
		if (intent.getComponent() != null) {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no service in the manifest for " + intent);
		}
		return (Class<? extends Service>) Class.forName(info.serviceInfo.name);
	}

	/** Starts the app as the launcher does: the activity of the manifest's launcher intent. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Creates, starts and shows the activity the intent names, as Android does for a started activity. */
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Turns the main looper until the app starts an activity; its intent, or null when the time is up. */
	public static Intent awaitStarted(long millis) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, millis);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Turns the main looper, its clock going with real time as on a device, until the condition
	 * holds or the time is up; true when it holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Draws the activity's window at 720x1280 into target/screens/name.png. The calling test class
	 * needs @GraphicsMode(GraphicsMode.Mode.NATIVE).
	 */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
