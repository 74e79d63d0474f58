package com.health.walking.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The host's part of a push: what Google's push service does on a device when the backend's
 * message for this app arrives. It sends the C2DM RECEIVE broadcast to the app's package with the
 * message's data as string extras, lets the main looper hand it to the manifest's receiver,
 * creates the service the receiver started and waits while an IntentService's worker thread
 * handles it.
 */
public final class Push {

	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private Push() {
	}

	/** Delivers one push message: its data, name to value, as the backend sent it. */
	public static void deliver(Map<String, String> data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(RECEIVE).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		data.forEach(push::putExtra);
		Host.runServiceRequests(); // what the app started before
		// ordered, as GCM sends it; only the app, holding its C2D_MESSAGE permission, receives it
		app.sendOrderedBroadcast(push, app.getPackageName() + ".permission.C2D_MESSAGE");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).peekNextStartedService();
		Host.runServiceRequests();
		if (started != null && started.getComponent() != null) {
			Service service = Host.service(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class));
			if (service instanceof IntentService) {
				// onHandleIntent runs on the service's own looper thread, as on a device: wait for it
				Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
				shadowOf(worker).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
