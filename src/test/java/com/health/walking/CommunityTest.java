/*
 * Robolectric tests that drive Home's community tab against a walking server started for each
 * test. Each test opens Home through openCommunity, which stores the activity and the tab's
 * WebView in fields. It then acts through the comment bar, the picture popup activity, or the
 * WebViewBridge taken from the WebView. It checks views, toasts, dialogs, started intents, and
 * what the server modules recorded: comments, requests and banner clicks. Robolectric's WebView
 * fetches nothing, so load plays the browser's part when a test needs the page's start and finish
 * callbacks.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.encrypt;
import static com.health.walking.PedometerScreens.jpeg;
import static com.health.walking.PedometerScreens.launchHome;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.nextDialog;
import static com.health.walking.PedometerScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.util.MultipartUtility;
import com.health.walking.bridge.WebViewBridge;
import com.health.walking.fragment.CommunityFragment;
import com.health.walking.host.Host;
import com.health.walking.host.HostMediaStore;
import com.health.walking.host.ShadowHostTelephonyManager;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import walkingserver.AdModule;
import walkingserver.CommunityModule;
import walkingserver.MemberModule;
import walkingserver.Server;

/** The community tab: its page, the comment bar, the WalkingBridge the page calls, image download, the adventure group page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

	/**
	 * The Robolectric application; shadowOf(app) queues the activities the code under test starts,
	 * and tests take them in order with getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;
	private MemberModule members;
	private CommunityModule community;
	/**
	 * Created in startServer, so every test can log in as it by passing its idx to App.setLogin.
	 */
	private MemberModule.Member walker;
	/**
	 * Set by openCommunity; each call replaces it with a newly launched Home.
	 */
	private HomeFragmentActivity home;
	/**
	 * Set by showCommunityTab to the WebView of the community fragment that is shown at that
	 * moment.
	 */
	private WebView web;

	/**
	 * Runs before each test: a new server, a member to log in as, and the manifest permissions
	 * granted before Home is launched.
	 */
	@Before
	public void startServer() throws Exception {
		server = Server.start();
		members = server.module(MemberModule.class);
		community = server.module(CommunityModule.class);
		walker = members.add("walker", encrypt("secret"), "M", 5);
		Host.grantManifestPermissions();
	}

	/**
	 * Stops the server and the host services after each test, so a later test does not meet this
	 * test's server or running services.
	 */
	@After
	public void stopServer() {
		server.stop();
		Host.stopServices();
	}

	/**
	 * The comment bar stays GONE while the page is loading; only the finish callback fired by load
	 * makes it VISIBLE.
	 */
	@Test
	public void tabShowsTheTalkPageAndTheCommentBarOnceItLoads() throws Exception {
		openCommunity();
		assertEquals(app.getString(R.string.url_webview_community_home), web.getUrl());
		View bar = home.findViewById(R.id.activity_community_comment_layout);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(message(45), comment().getHint().toString());

		load(web);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/**
	 * Without a login, send shows a dialog whose positive button starts AccountActivity; idling
	 * the main looper lets the queued start happen before it is checked. After logging in, a
	 * comment of only spaces counts as empty, and no request reaches the comment endpoint.
	 */
	@Test
	public void commentBarAsksToLogInFirstAndRefusesAnEmptyComment() throws Exception {
		openCommunity();
		comment().setText("Hello");
		send();
		AlertDialog ask = nextDialog();
		assertEquals(message(44), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		App.setLogin("CK_NickIdx=" + walker.idx);
		comment().setText("   ");
		send();
		assertEquals(message(30), shadowOf(nextDialog()).getMessage());
		assertTrue(server.requests("/api/community/comment_reg.asp").isEmpty());
	}

	/**
	 * Runner writes a comment that mentions walker and adds an album picture. The bar shows the
	 * nickname followed by "| " and keeps walker's idx. List item 0 of the popup starts an
	 * ACTION_PICK, and the result carries a media-store URI for a 1200 by 800 JPEG.
	 */
	@Test
	public void postsACommentMentioningANicknameWithAnAlbumPicture() throws Exception {
		MemberModule.Member runner = members.add("runner", encrypt("secret"), "F", 3);
		App.setLogin("CK_NickIdx=" + runner.idx);
		openCommunity();
		bridge(web).addTalkZoneListNickName("walker", walker.idx);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("walker| ", nick().getText().toString());
		assertEquals(walker.idx, CommunityFragment.getNickIdx());
		comment().setText("See you at the park");

		Activity popup = openPicturePopup();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(0);
		ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/park.jpg"), 1200, 800);
		shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostMediaStore.install().add(photo)));
		assertTrue(popup.isFinishing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_community_comment_addedpic_imageview).getVisibility());

		send();
		// Waits up to 10000 ms until the WebView has been reloaded once, which marks the end of
		// the post.
		assertTrue(Host.idleUntil(() -> shadowOf(web).getReloadInvocations() == 1, 10000));
		CommunityModule.Comment posted = community.comments.get(0);
		assertEquals(runner.idx, posted.memberIdx);
		assertEquals("walker", posted.mention);
		assertEquals("See you at the park", posted.text);
		// The 1200-pixel-wide photo arrives 960 wide, so wider pictures are scaled down before
		// upload.
		assertEquals(960, BitmapFactory.decodeFile(posted.picture.getPath()).getWidth()); // at most 960 wide
		// After a post, the mention, the text and the added picture are all cleared from the bar.
		assertEquals("", nick().getText().toString());
		assertEquals("", comment().getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.activity_community_comment_addedpic_imageview).getVisibility());
	}

	/**
	 * List item 1 starts ACTION_IMAGE_CAPTURE. The test writes the JPEG to the file behind the
	 * intent's EXTRA_OUTPUT URI and returns null data, so the picture has to be found through that
	 * URI. List item 2 then takes the picture off the bar.
	 */
	@Test
	public void cameraPictureComesToTheBarAndDeleteTakesItOffBeforePosting() throws Exception {
		App.setLogin("CK_NickIdx=" + walker.idx);
		openCommunity();
		HostMediaStore media = HostMediaStore.install();
		View added = home.findViewById(R.id.activity_community_comment_addedpic_imageview);
		Activity popup = openPicturePopup();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(1);
		ShadowActivity.IntentForResult camera = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		jpeg(media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
		shadowOf(popup).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(popup.isFinishing());
		assertEquals(View.VISIBLE, added.getVisibility());

		popup = openPicturePopup();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(2);
		assertTrue(popup.isFinishing());
		assertEquals(View.GONE, added.getVisibility());

		comment().setText("No picture today");
		send();
		assertTrue(Host.idleUntil(() -> community.comments.size() == 1, 10000));
		assertEquals("No picture today", community.comments.get(0).text);
		assertNull(community.comments.get(0).picture);
		// The request carries no file part at all, not just an empty one.
		assertTrue(server.requests("/api/community/comment_reg.asp").get(0).files.isEmpty());
	}

	/**
	 * The popup is recreated between starting the camera and receiving its result. The picture
	 * still has to reach the bar, so what the popup needs to find the camera's file must outlive
	 * recreate.
	 */
	@Test
	public void cameraPictureComesEvenWhenThePopupWasRecreatedMeanwhile() throws Exception {
		openCommunity();
		HostMediaStore media = HostMediaStore.install();
		click(home, R.id.activity_community_comment_imageadd_button);
		ActivityController<CommunityPicturePopupActivity> popup = Robolectric.buildActivity(CommunityPicturePopupActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf((ListView) popup.get().findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(1);
		ShadowActivity.IntentForResult camera = shadowOf(popup.get()).getNextStartedActivityForResult();
		jpeg(media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
		popup.recreate(); // the device ran low on memory while the camera was in front
		shadowOf(popup.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_community_comment_addedpic_imageview).getVisibility());
	}

	/**
	 * A content URI from another app that has no file path leads to toast message(29), and the bar
	 * gets no picture.
	 */
	@Test
	public void albumPictureWithoutAFilePathIsToldNotTakenSilently() throws Exception {
		openCommunity();
		Activity popup = openPicturePopup();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(0);
		ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
		Robolectric.setupContentProvider(PhotosApp.class, PhotosApp.AUTHORITY);
		shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PhotosApp.AUTHORITY + "/park.jpg")));
		assertEquals(message(29), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.activity_community_comment_addedpic_imageview).getVisibility());
	}

	/** Another app's pictures, handed on by content URI with a name and no file path (_data). */
	public static class PhotosApp extends HostMediaStore {
		/**
		 * The authority under which the test registers this provider; the picked URI is built from
		 * it.
		 */
		static final String AUTHORITY = "com.example.photos";

		/**
		 * Ignores the projection, selection and order and returns one row with DISPLAY_NAME only.
		 * For the URI ending in park.jpg, the row is park.jpg. There is no _data column, so
		 * looking up a file path finds nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}
	}

	/**
	 * Checks three things in turn: a later nickname replaces the earlier mention, the mention goes
	 * with one comment only, and a refusal from the server is shown as a dialog.
	 */
	@Test
	public void commentCarriesTheMentionWhileShownAndTheServersRefusalShowsItsMessage() throws Exception {
		MemberModule.Member runner = members.add("runner", encrypt("secret"), "F", 3);
		App.setLogin("CK_NickIdx=" + walker.idx);
		openCommunity();
		bridge(web).addTalkZoneListNickName("walker", walker.idx);
		bridge(web).addTalkZoneListNickName("runner", runner.idx); // another nickname takes its place
		shadowOf(Looper.getMainLooper()).idle();
		comment().setText("Race you!");
		send();
		assertTrue(Host.idleUntil(() -> shadowOf(web).getReloadInvocations() == 1, 10000));
		// The comment field joins nickname, the ###SUDA### separator and the text, here "runner" +
		// "###SUDA###" + "Race you!".
		assertEquals("runner###SUDA###Race you!", server.requests("/api/community/comment_reg.asp").get(0).params.get("comment"));

		comment().setText("Anyone up for a walk?"); // the mention went with the last comment
		send();
		assertTrue(Host.idleUntil(() -> shadowOf(web).getReloadInvocations() == 2, 10000));
		assertEquals("Anyone up for a walk?", server.requests("/api/community/comment_reg.asp").get(1).params.get("comment"));

		bridge(web).addTalkZoneListNickName("runner", runner.idx);
		shadowOf(Looper.getMainLooper()).idle();
		runner.withdrawn = true; // since the page showed the nickname
		comment().setText("Where did you go?");
		send();
		// The server refuses because the mentioned member is withdrawn. Its message shows as
		// message(5), and the count stays at the two earlier comments.
		assertEquals(message(5), shadowOf(nextDialog()).getMessage());
		assertEquals(2, community.comments.size());
	}

	/**
	 * The picture is put straight into the bar through responsePictureImageView, without the
	 * popup. On an empty comment, the first backspace clears the nickname and CommunityFragment's
	 * idx but leaves the picture; the second removes the picture.
	 */
	@Test
	public void backspaceOnAnEmptyCommentTakesOffTheMentionThenThePicture() throws Exception {
		openCommunity();
		bridge(web).addTalkZoneListNickName("walker", walker.idx);
		shadowOf(Looper.getMainLooper()).idle();
		home.responsePictureImageView(jpeg(new File(App.getDirTempPath(), "shot.jpg"), 100, 100));
		View added = home.findViewById(R.id.activity_community_comment_addedpic_imageview);
		backspace();
		assertEquals("", nick().getText().toString());
		assertEquals("", CommunityFragment.getNickIdx());
		assertEquals(View.VISIBLE, added.getVisibility());
		backspace();
		assertEquals(View.GONE, added.getVisibility());
	}

	/**
	 * Back on a page with history goes back to the main page. Back on a page without history loads
	 * the main page. Back on the main page switches to tab 0. The tab stays at index 4 whenever
	 * the WebView handles back itself.
	 */
	@Test
	public void backGoesBackOrToTheMainPageAndOnTheMainPageLeavesTheTab() throws Exception {
		openCommunity();
		String main = app.getString(R.string.url_webview_community_home);
		FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
		web.loadUrl(CommunityModule.ADVENTURE); // a link on the page
		home.onBackPressed();
		assertEquals(main, web.getUrl());
		assertEquals(4, tabs.getCurrentTab());

		web.clearHistory();
		web.loadUrl(CommunityModule.ADVENTURE); // a page with nothing to go back to
		home.onBackPressed();
		assertEquals(main, web.getUrl());
		assertEquals(4, tabs.getCurrentTab());

		// On the main page, back leaves the tab, so the tab host is now at index 0.
		home.onBackPressed();
		assertEquals(0, tabs.getCurrentTab());
		showCommunityTab(); // back on the tab, its page handles back again
		web.loadUrl(CommunityModule.ADVENTURE);
		home.onBackPressed();
		assertEquals(main, web.getUrl());
		assertEquals(4, tabs.getCurrentTab());
	}

	/**
	 * Each bridge method is called directly, as the page's script would call it, and its effect is
	 * checked on toasts, the WebView, the started intents, or Home itself.
	 */
	@Test
	public void bridgeDoesWhatThePageAsks() throws Exception {
		openCommunity();
		WebViewBridge bridge = bridge(web);
		bridge.showToast("Walk on!");
		assertEquals("Walk on!", ShadowToast.getTextOfLatestToast());
		bridge.reload();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		bridge.launchMarket("com.example.walkingpartner");
		assertEquals("market://details?id=com.example.walkingpartner", shadowOf(app).getNextStartedActivity().getDataString());
		bridge.launchWebBrowser("http://app.walking.example/community/");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.walking.example/community/", browser.getDataString());
		// This phone number and the device id come from the host's telephony shadow.
		assertEquals("01012345678", bridge.getPhoneNum());
		assertEquals(ShadowHostTelephonyManager.DEVICE_ID, bridge.getDeviceId());
		assertEquals("1.0", bridge.getAppVersion());
		assertEquals("1", bridge.getAppVersionCode());
		assertEquals("com.health.walking2015", bridge.getPackageName());

		// The share goes out wrapped: the ACTION_SEND intent is the EXTRA_INTENT of the activity
		// started. Its text is message(21), a newline, then the shared URL.
		bridge.sendShareIntentText(CommunityModule.TALK + "#c1");
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(message(21) + "\n" + CommunityModule.TALK + "#c1", share.getStringExtra(Intent.EXTRA_TEXT));
		bridge.startActivityMemberPicture("http://app.walking.example/api/member/picture/1.jpg");
		Intent picture = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonPictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("http://app.walking.example/api/member/picture/1.jpg", picture.getStringExtra(CommonPictureActivity.INTENT_EXTRA_URL));

		// Kept last because it finishes Home, and the calls above need Home running.
		bridge.activityFinish();
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko")
	public void bridgeTellsTheKoreanDevice() throws Exception {
		openCommunity();
		assertTrue(bridge(web).isLangKr());
	}

	/**
	 * Two pictures are posted through post, then the bridge is asked for their URLs with an empty
	 * entry between them. The completion dialog appears. Exactly 2 files with the prefix down_ are
	 * saved in the picture directory, since the empty entry is skipped. Each saved file ends in
	 * "_" plus the server's file name and has the same bytes.
	 */
	@Test
	public void imageDownloadSavesTheServersPicturesUnderPictureSkippingAnEmptyUrl() throws Exception {
		post(walker, "One", jpeg(File.createTempFile("one", ".jpg"), 40, 30));
		post(walker, "Two", jpeg(File.createTempFile("two", ".jpg"), 50, 30));
		String one = CommunityModule.pictureUrl(community.comments.get(0));
		String two = CommunityModule.pictureUrl(community.comments.get(1));
		HostMediaStore.install();
		openCommunity();
		bridge(web).setCommunityImageDownload(new String[] {two, "", one});
		AlertDialog done = nextDialog();
		assertEquals(app.getString(R.string.string_community_download_complete), shadowOf(done).getMessage());
		File[] saved = new File(App.getDirPicturePath()).listFiles((dir, name) -> name.startsWith("down_"));
		assertEquals(2, saved.length);
		for (CommunityModule.Comment comment : community.comments) {
			File file = List.of(saved).stream().filter(f -> f.getName().endsWith("_" + comment.picture.getName())).findFirst().get();
			assertArrayEquals(Files.readAllBytes(comment.picture.toPath()), Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * A list holding only empty URLs shows its toast at once, with no wait. A missing picture ends
	 * in the fail toast. Each idleUntil waits for the toast count to rise by one, so the test
	 * checks the toast of that call and not the previous one.
	 */
	@Test
	public void imageDownloadReportsNoPicturesOrAFailedOne() throws Exception {
		openCommunity();
		bridge(web).setCommunityImageDownload(new String[] {"", ""});
		assertEquals("등록 된 이미지가 없습니다.", ShadowToast.getTextOfLatestToast());
		bridge(web).setCommunityImageDownload(new String[] {"http://app.walking.example/community/picture/none.jpg"});
		assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 10000));
		assertEquals(app.getString(R.string.string_community_download_fail), ShadowToast.getTextOfLatestToast());
		bridge(web).setCommunityImageDownload(new String[] {"https://app.walking.example/community/picture/1.jpg"}); // fetched, not skipped: no https here
		assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == 3, 10000));
		assertEquals(app.getString(R.string.string_community_download_fail), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The group activity is built three times from the same launch intent, one for each way out:
	 * the bottom button, the page's activityFinish, and back. Every one of them finishes it.
	 */
	@Test
	public void adventureGroupShowsItsTitlePageAndABottomButtonOpeningTheBottomBanner() throws Exception {
		openCommunity();
		bridge(web).launchAdventureGroupActivity("Adventure group", "Walk with us", CommunityModule.ADVENTURE);
		Intent started = shadowOf(app).getNextStartedActivity();
		CommunityAdventureGroupActivity group = Robolectric.buildActivity(CommunityAdventureGroupActivity.class, started).setup().get();
		assertEquals("Adventure group", text(group, R.id.activity_adventure_top_title_textview));
		TextView button = group.findViewById(R.id.activity_adventure_button);
		assertEquals("Walk with us", button.getText().toString());
		assertEquals(CommunityModule.ADVENTURE, group.webView.getUrl());

		button.performClick();
		// The button opens the link of banner 2 from the server's values and logs exactly one
		// click, with id "2", in AdModule.
		assertEquals(server.value("banner.2.link_url"), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(group.isFinishing());
		List<String> clicks = server.module(AdModule.class).bannerClicks;
		assertTrue(Host.idleUntil(() -> !clicks.isEmpty(), 5000));
		assertEquals(List.of("2"), clicks);

		group = Robolectric.buildActivity(CommunityAdventureGroupActivity.class, started).setup().get();
		bridge(group.webView).activityFinish(); // the page's own way back
		assertTrue(group.isFinishing());
		group = Robolectric.buildActivity(CommunityAdventureGroupActivity.class, started).setup().get();
		group.onBackPressed();
		assertTrue(group.isFinishing());
	}

	/**
	 * shouldOverrideUrlLoading returns false for the community's own pages, so the WebView loads
	 * them and nothing is started. It returns true for any other site and starts an intent
	 * carrying that URL. Both the tab and the group activity follow this rule.
	 */
	@Test
	public void linksToOtherSitesOpenInTheBrowserWhileTheCommunitysOwnPagesStay() throws Exception {
		String outside = "http://www.example.com/walks.html";
		openCommunity();
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CommunityModule.ADVENTURE));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
		assertEquals(outside, shadowOf(app).getNextStartedActivity().getDataString());

		bridge(web).launchAdventureGroupActivity("Adventure group", "Walk with us", CommunityModule.ADVENTURE);
		CommunityAdventureGroupActivity group = Robolectric.buildActivity(CommunityAdventureGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertFalse(shadowOf(group.webView).getWebViewClient().shouldOverrideUrlLoading(group.webView, CommunityModule.TALK));
		assertTrue(shadowOf(group.webView).getWebViewClient().shouldOverrideUrlLoading(group.webView, outside));
		assertEquals(outside, shadowOf(app).getNextStartedActivity().getDataString());

		// A group launched with an outside URL loads nothing in its WebView; it opens that URL
		// outside and finishes.
		bridge(web).launchAdventureGroupActivity("Partner walks", "Walk with us", outside);
		group = Robolectric.buildActivity(CommunityAdventureGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertNull(group.webView.getUrl());
		assertEquals(outside, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(group.isFinishing());
	}

	/** Intro from the launcher intent, the Home it starts, then its community tab. */
	private void openCommunity() throws Exception {
		// launchHome comes from PedometerScreens; the returned controller is dropped and only the
		// activity is kept.
		home = launchHome().get();
		showCommunityTab();
	}

	/**
	 * Tab index 4 hosts the fragment tagged "tab_5". Idling first lets the tab switch attach that
	 * fragment before it is looked up; web is re-read after each switch.
	 */
	private void showCommunityTab() {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		web = ((CommunityFragment) home.getSupportFragmentManager().findFragmentByTag("tab_5")).webView;
	}

	/**
	 * The browser engine's part: fetches the page the WebView shows, with its cookies, and tells the
	 * page's client it started and finished (Robolectric's WebView loads nothing). Returns its HTML.
	 */
	private static String load(WebView web) throws Exception {
		String url = web.getUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Sends the cookies stored for the URL, such as the CK_NickIdx login, so the server sees
		// the same user the app does; with no cookie, no header is set.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// Reads the whole body as UTF-8 before firing the callbacks. An HTTP error status makes
		// getInputStream throw, so the callbacks never fire.
		String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return html;
	}

	/** The object the page's script reaches as WalkingBridge. */
	private static WebViewBridge bridge(WebView web) {
		// The name has to match the one under which the app added the interface to this WebView.
		return (WebViewBridge) shadowOf(web).getJavascriptInterface("WalkingBridge");
	}

	/**
	 * Asserts that the button started the popup, then builds it through setup so its list is
	 * populated. Tests use item 0 for the album, 1 for the camera and 2 to delete.
	 */
	private Activity openPicturePopup() {
		click(home, R.id.activity_community_comment_imageadd_button);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CommunityPicturePopupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommunityPicturePopupActivity.class, intent).setup().get();
	}

	/** A comment of the member sent as the app sends it. */
	private void post(MemberModule.Member member, String comment, File picture) throws Exception {
		// Posts to the same comment endpoint the app uses, with the member's idx as CK_NickIdx.
		// The picture is sent as upImg only when it is given. The reply must contain RESULT Y, so
		// a refused post fails the test.
		MultipartUtility multipart = new MultipartUtility(app.getString(R.string.url_api_community_talk_comment_reg), "utf-8");
		multipart.addFormField("CK_NickIdx", member.idx);
		multipart.addFormField("comment", comment);
		if (picture != null) {
			multipart.addFilePart("upImg", picture);
		}
		assertTrue(multipart.finish().contains("\"RESULT\":\"Y\""));
	}

	private TextView comment() {
		return home.findViewById(R.id.activity_community_comment_edittext);
	}

	private TextView nick() {
		return home.findViewById(R.id.activity_community_comment_nick_textview);
	}

	private void send() {
		click(home, R.id.activity_community_comment_reg_imagebutton);
	}

	private void backspace() {
		// Both a key down and a key up are dispatched, so the field sees one whole key press.
		comment().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		comment().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
