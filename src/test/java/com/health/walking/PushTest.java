/*
 * Tests push handling from delivery to tap. Push.deliver hands the app a data map built by push()
 * the way the backend sends it. The tests then check what the test server's GcmModule recorded,
 * the notification posted under the push id, including its RemoteViews, and where the
 * GCMNotificationGatewayActivity leads once tapped. open() stands for the user's tap: it sends the
 * notification's intent, builds the gateway, requires it to finish and returns the activity it
 * started. Each test gets a new server, and @After stops services before the server.
 */
package com.health.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.walking.gcm.util.CommonUtilities;
import com.health.walking.host.Host;
import com.health.walking.host.Push;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import walkingserver.GcmModule;
import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The test server receives requests for these URLs and counts them by path.
	 */
	private static final String IMAGES = "http://app.walking.example/images/";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Posted notifications are looked up here by push id.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private Server server;
	private GcmModule gcm;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		// The module records pushes reported as received and pushes reported as opened.
		gcm = server.module(GcmModule.class);
		Host.grantManifestPermissions();
	}

	@After
	public void stopServer() {
		Host.stopServices();
		server.stop();
	}

	@Test
	public void aPushIsLoggedAndShownAndItsNotificationOpensTheGateway() throws Exception {
		// The title and message hold a comma, an ampersand, a percent sign and a newline, so URL
		// decoding is exercised.
		Push.deliver(push("7", "Walk 10,000 steps & win!", "100% of\nyour goal", "pageLink", "", IMAGES + "push_icon.png", IMAGES + "push_big.png"));

		// Logging is asynchronous, so the id is polled for up to 5 s.
		assertTrue(Host.idleUntil(() -> gcm.receivedPushIds.contains("7"), 5000));
		assertEquals(1, server.requests("/images/push_icon.png").size());
		// Each image is fetched exactly once.
		assertEquals(1, server.requests("/images/push_big.png").size());
		// The notification id is the push id, 7.
		Notification notification = notifications.getNotification(7);
		assertEquals("Walk 10,000 steps & win!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The newline is gone from the text: "100% of\nyour goal" becomes "100% ofyour goal".
		assertEquals("100% ofyour goal", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// contentView is a RemoteViews; applying it inflates real views whose content can be read.
		View normal = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("Walk 10,000 steps & win!", ((TextView) normal.findViewById(R.id.notification_title)).getText().toString());
		// The icon bitmap is 96 px wide and the big picture below 512 px.
		assertEquals(96, ((BitmapDrawable) ((ImageView) normal.findViewById(R.id.notification_icon)).getDrawable()).getBitmap().getWidth());
		View big = notification.bigContentView.apply(app, new FrameLayout(app));
		ImageView picture = big.findViewById(R.id.notification_bigpicture_imageview);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(512, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		notification.contentIntent.send();
		Intent gateway = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMNotificationGatewayActivity.class.getName(), gateway.getComponent().getClassName());
		// The gateway gets the push id as the "pushId" extra.
		assertEquals(7, gateway.getIntExtra("pushId", 0));
	}

	@Test
	public void theGatewayLogsOnceUntilTheNextPushAndRoutesByLink() throws Exception {
		Push.deliver(push("1", "t", "m", "pageLink", "", "", ""));
		assertEquals(IntroActivity.class.getName(), open(1).getComponent().getClassName());
		// The second open must not log again: the list checked at the end holds "1" only once.
		open(1); // the same notification again: no second log
		assertTrue(Host.idleUntil(() -> gcm.connectedPushIds.size() == 1, 5000));

		String partner = "com.example.walkingpartner";
		// The partner package needs a launcher activity before its market link can open it.
		installWithLauncher(partner);
		Push.deliver(push("2", "t", "m", "", "market://details?id=" + partner, "", ""));
		Intent launched = open(2);
		// The market link opens the installed package's own launcher activity instead of a store.
		assertEquals(partner + ".Main", launched.getComponent().getClassName());
		assertTrue(Host.idleUntil(() -> gcm.connectedPushIds.size() == 2, 5000));

		Push.deliver(push("3", "t", "m", "", "http://app.walking.example/community/", "", ""));
		Intent browser = open(3);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.walking.example/community/", browser.getDataString());

		assertTrue(Host.idleUntil(() -> gcm.connectedPushIds.size() == 3, 5000));
		// One log per push, in the order they were opened.
		assertEquals(List.of("1", "2", "3"), gcm.connectedPushIds);
	}

	@Test
	public void aLaterPushWithTheSameIdOpensItsOwnLink() throws Exception {
		Push.deliver(push("5", "t", "m", "", "http://app.walking.example/community/", "", ""));
		// Same id, new link: the tapped notification must carry the later URL.
		Push.deliver(push("5", "t", "m", "", "http://app.walking.example/community/talk.asp", "", ""));
		assertEquals("http://app.walking.example/community/talk.asp", open(5).getDataString());
	}

	@Test
	public void aLinkThatNoAppOpensIsToldAndTheGatewayCloses() throws Exception {
		// With checking on, starting an activity that nothing resolves fails as on a device; the
		// partner package is not installed here.
		shadowOf(app).checkActivities(true);
		Push.deliver(push("4", "t", "m", "", "market://details?id=com.example.walkingpartner", "", ""));
		notifications.getNotification(4).contentIntent.send();
		Intent gateway = shadowOf(app).getNextStartedActivity();
		// The gateway finishes as soon as it is created, even when its link fails.
		assertTrue(Robolectric.buildActivity(GCMNotificationGatewayActivity.class, gateway).create().get().isFinishing());
		assertEquals(app.getString(R.string.string_push_link_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withThePushSettingOffNothingShows() throws Exception {
		// Committed synchronously before the push arrives.
		app.getSharedPreferences(App.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(App.PREFERENCE_KEY_GCM_ONOFF, false).commit();
		Push.deliver(push("9", "t", "m", "pageLink", "", IMAGES + "push_icon.png", IMAGES + "push_big.png"));

		assertNull(notifications.getNotification(9));
		// Nothing shown and nothing logged as received.
		assertTrue(server.requests("/gcm/push_received_log.asp").isEmpty());
	}

	/** A push's data as the backend sends it: title and message URL-encoded. */
	private static Map<String, String> push(String pushId, String title, String message, String linkType, String linkUrl, String imgUrl, String bigImgUrl) throws Exception {
		Map<String, String> data = new HashMap<>();
		data.put(CommonUtilities.EXTRA_PUSH_ID, pushId);
		// Only title and message are URL-encoded as UTF-8; ids, link and image fields go as they
		// are.
		data.put(CommonUtilities.EXTRA_TITLE, URLEncoder.encode(title, "UTF-8"));
		data.put(CommonUtilities.EXTRA_MESSAGE, URLEncoder.encode(message, "UTF-8"));
		data.put(CommonUtilities.EXTRA_LINK_TYPE, linkType);
		data.put(CommonUtilities.EXTRA_LINK_URL, linkUrl);
		data.put(CommonUtilities.EXTRA_IMAGE_URL, imgUrl);
		data.put(CommonUtilities.EXTRA_BIG_IMAGE_URL, bigImgUrl);
		return data;
	}

	/** Taps the push's notification: the gateway opens, and where it leads is returned. */
	private Intent open(int pushId) throws Exception {
		notifications.getNotification(pushId).contentIntent.send();
		// The first started activity is the gateway; the one it starts comes next.
		Intent gateway = shadowOf(app).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(GCMNotificationGatewayActivity.class, gateway).create().get().isFinishing());
		// Read again after the gateway's create, so this is what the gateway started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/**
	 * Installs a package whose Main activity has a MAIN and LAUNCHER filter, so a launch intent
	 * for the package can resolve.
	 */
	private void installWithLauncher(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}
}
