package com.health.walking.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import walkingserver.Server;

/**
 * The start command (README: mvn -B test -Dtest=StartApp; plain mvn test leaves it out). Starts
 * the backend stand-in before the manifest's App is created, then does the host's part: grants
 * the manifest's permissions, creates the service the app started, launches the launcher intent,
 * turns the main looper while IntroActivity talks to the server, follows the activity it starts,
 * and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Host.grantManifestPermissions();
		Host.runServiceRequests();
		try {
			Activity intro = Host.launch();
			Intent next = Host.awaitStarted(15000);
			screenshot(intro, "1-intro");
			if (next == null || next.getComponent() == null) {
				System.out.println("[start] IntroActivity started no screen of the app: " + next);
				return;
			}
			Activity home = Host.open(next);
			// a device's main thread keeps turning: the screen's own requests come in meanwhile
			Host.idleUntil(() -> false, 2000);
			screenshot(home, "2-home");
		} finally {
			Host.stopServices();
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		System.out.println("[start] " + activity.getClass().getSimpleName() + " saved to " + Host.screenshot(activity, name).getAbsolutePath());
	}
}
