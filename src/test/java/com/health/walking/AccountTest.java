/*
 * Exercises the account screens under Robolectric against a test server started before each test
 * and stopped after it: login, sign-up with its nickname check and picture, editing, logout,
 * withdrawal, the picture viewers and the cookie helpers. Tests seed members through MemberModule,
 * act through views and shadows, then read the member and the recorded requests back. Dialogs,
 * toasts and started intents are read through Robolectric shadows, and started activities are
 * opened with Host.open. Each Host.idleUntil wait is given 10000 and its boolean result is
 * asserted, so a condition that never holds fails the test.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.encrypt;
import static com.health.walking.PedometerScreens.jpeg;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.nextDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrotec.android.util.ClientFormPostLogin;
import com.health.walking.host.Host;
import com.health.walking.host.HostMediaStore;
import com.health.walking2015.R;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import walkingserver.MemberModule;
import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** A nickname of Hangul letters: it travels encrypted as UTF-8 and comes back shown as it was. */
	private static final String NICK = "걷기왕";

	/**
	 * The application Robolectric built, used to read started activities and string resources and
	 * to build intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;
	/**
	 * The server's member store, through which tests seed members and check what the screens
	 * changed.
	 */
	private MemberModule members;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		members = server.module(MemberModule.class);
		Host.grantManifestPermissions();
	}

	@After
	public void stopServer() {
		// JUnit runs @After even when a test fails, so the server never outlives its test.
		server.stop();
	}

	/**
	 * A wrong password leaves the app logged out and toasts message 6; the right one finishes the
	 * login screen and sets the cookie's nick index to the member's idx.
	 */
	@Test
	public void loginStoresTheServersCookieOrShowsItsMessage() throws Exception {
		// Seeded with the encrypted password, which is the form the server compares and stores.
		MemberModule.Member walker = members.add("walker", encrypt("secret"), "M", 5);
		AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
		type(login, R.id.activity_login_id_edittext, "walker");
		type(login, R.id.activity_login_pw_edittext, "wrong");
		click(login, R.id.activity_login_imagebutton);
		// The toast appears only after the server has answered, so it is waited for rather than
		// read at once.
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(message(6), ShadowToast.getTextOfLatestToast());
		assertFalse(App.isLogin());

		type(login, R.id.activity_login_pw_edittext, "secret");
		click(login, R.id.activity_login_imagebutton);
		// A successful login shows only as the login screen finishing, so that is what the test
		// waits for.
		assertTrue(Host.idleUntil(login::isFinishing, 10000));
		assertTrue(App.isLogin());
		assertEquals(walker.idx, App.getCookieNickIdx());
	}

	/**
	 * Sign-up goes from the login screen's nickname button to AccountInfoActivity. The nickname
	 * check there answers with message 3, and the album picture goes through the picture popup and
	 * a crop. Agreeing posts the new member and then logs them in.
	 */
	@Test
	public void signUpChecksTheNicknameTakesAnAlbumPictureAndLogsIn() throws Exception {
		AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(login, R.id.activity_login_nick_imagebutton);
		// The login screen finishes as it starts sign-up, so the info screen is opened from the
		// next started intent.
		assertTrue(login.isFinishing());
		AccountInfoActivity info = (AccountInfoActivity) Host.open(shadowOf(app).getNextStartedActivity());
		TextView nickResult = info.findViewById(R.id.activity_account_info_nick_result_textview);
		TextView nickName = info.findViewById(R.id.activity_account_info_nickname_edittext);
		nickName.requestFocus();
		// Focus sits in the field before typing and every later change is recorded, so an empty
		// list means focus never moved.
		List<Boolean> focus = new ArrayList<>();
		nickName.setOnFocusChangeListener((view, hasFocus) -> focus.add(hasFocus));

		type(info, R.id.activity_account_info_nickname_edittext, "walker");
		assertTrue(Host.idleUntil(() -> message(3).equals(nickResult.getText().toString()), 10000));
		assertEquals(List.of(), focus); // the check leaves the focus in the field being typed into
		type(info, R.id.activity_account_info_pw_edittext, "secret");
		type(info, R.id.activity_account_info_pw_confirm_edittext, "secret");

		// the album: the device's gallery answers a content URI of a picture on the SD card
		click(info, R.id.activity_account_info_camera_imagebutton);
		Activity popup = Host.open(shadowOf(info).getNextStartedActivity());
		// Item 0 of the popup's list is the album; it must start ACTION_PICK.
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(0);
		ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 300x200 JPEG on the emulated SD card; HostMediaStore gives it the content URI that the
		// picker returns.
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/album.jpg"), 300, 200);
		shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostMediaStore.install().add(photo)));
		// The crop must be asked for on the file's own URI, not the content URI; answerCrop checks
		// the crop intent's data.
		answerCrop(popup, Uri.fromFile(photo));
		assertTrue(popup.isFinishing());
		// Main-looper work still pending is run before the thumbnail is read.
		shadowOf(info.getMainLooper()).idle();
		assertNotNull(((ImageView) info.findViewById(R.id.activity_account_info_thumbnail)).getDrawable());

		click(info, R.id.activity_account_info_agree_button);
		// The message 24 dialog is shown at once, while the screen finishing is waited for.
		assertEquals(message(24), shadowOf(nextDialog()).getMessage());
		assertTrue(Host.idleUntil(info::isFinishing, 10000));
		MemberModule.Member walker = members.memberByNickName("walker");
		assertEquals(encrypt("secret"), walker.passwd);
		assertEquals(28, walker.country); // the device's locale, US
		assertEquals("M", walker.sex);
		// 256 wide: the server stores the cropped picture from answerCrop, not the 300x200
		// original.
		assertEquals(256, BitmapFactory.decodeFile(walker.picture.getPath()).getWidth());
		assertEquals(walker.idx, App.getCookieNickIdx());
	}

	/**
	 * Editing: the member's info loads into the form, and a wrong current password is refused with
	 * message 6. The right one saves the new password and sex. After delete is picked in the
	 * picture popup, the next save drops the server's picture.
	 */
	@Test
	public void editSavesAndReloadsTheInfoKeepingThePictureUntilDeleted() throws Exception {
		MemberModule.Member walker = loggedIn();
		members.setPicture(walker, "walk.jpg", Files.readAllBytes(jpeg(File.createTempFile("member", ".jpg"), 120, 80).toPath()));
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		TextView nick = info.findViewById(R.id.activity_account_info_nickname_delete_textview);
		// The nickname is filled in only once the server's answer arrives, so it is waited for.
		assertTrue(Host.idleUntil(() -> NICK.equals(nick.getText().toString()), 10000));
		// The spinner shows position 5 for a member seeded with country 5.
		assertEquals(5, ((Spinner) info.findViewById(R.id.activity_account_info_country_spinner)).getSelectedItemPosition());

		type(info, R.id.activity_account_info_current_pw_edittext, "wrong");
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(6), shadowOf(nextDialog()).getMessage());

		type(info, R.id.activity_account_info_current_pw_edittext, "secret");
		type(info, R.id.activity_account_info_pw_edittext, "better");
		type(info, R.id.activity_account_info_pw_confirm_edittext, "better");
		click(info, R.id.activity_account_info_sex_female_button);
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(23), shadowOf(nextDialog()).getMessage());
		// info.asp is awaited a second time, after the save, before the stored member is checked.
		assertTrue(Host.idleUntil(() -> server.requests("/api/member/info.asp").size() == 2, 10000));
		assertEquals(encrypt("better"), walker.passwd);
		assertEquals("F", walker.sex);
		// The form shows the saved sex after the save.
		assertTrue(info.findViewById(R.id.activity_account_info_sex_female_button).isSelected());
		// The check that the picture is still set is what the later delete step is compared
		// against.
		assertNotNull(walker.picture); // no new picture picked: the member's stays

		// Item 2 is delete; picked in a new popup, it affects the info screen still open, so the
		// next save clears the server's picture.
		Activity popup = Robolectric.buildActivity(AccountAboutPicturePopupActivity.class).setup().get();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(2);
		type(info, R.id.activity_account_info_current_pw_edittext, "better");
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(23), shadowOf(nextDialog()).getMessage());
		assertNull(walker.picture);
	}

	/**
	 * Confirming message 41 logs out and finishes the info screen.
	 */
	@Test
	public void logoutAsksThenLogsOut() throws Exception {
		loggedIn();
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		click(info, R.id.activity_account_info_top_logout_textview);
		AlertDialog ask = nextDialog();
		assertEquals(message(41), shadowOf(ask).getMessage());
		press(ask);
		assertFalse(App.isLogin());
		assertTrue(info.isFinishing());
	}

	/**
	 * Withdrawal asks with message 11 and then reports message 43. By the time the report shows,
	 * the member is marked withdrawn and can no longer be found by nickname, but the logout waits
	 * for the report's button.
	 */
	@Test
	public void withdrawAsksWithdrawsAndLogsOut() throws Exception {
		MemberModule.Member walker = loggedIn();
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		click(info, R.id.activity_account_info_nickname_delete_button);
		AlertDialog ask = nextDialog();
		assertEquals(message(11), shadowOf(ask).getMessage());
		press(ask);
		AlertDialog done = nextDialog();
		assertEquals(message(43), shadowOf(done).getMessage());
		assertTrue(walker.withdrawn);
		assertNull(members.memberByNickName(NICK));
		press(done);
		assertFalse(App.isLogin());
		assertTrue(info.isFinishing());
	}

	/**
	 * The remote viewer is handed the member's picture URL and shows the 120-wide image, which a
	 * double tap zooms. The local viewer turns a camera file upright from its EXIF orientation.
	 */
	@Test
	public void pictureViewersShowTheServersPictureAndALocalFileUprightZoomable() throws Exception {
		MemberModule.Member walker = loggedIn();
		members.setPicture(walker, "walk.jpg", Files.readAllBytes(jpeg(File.createTempFile("member", ".jpg"), 120, 80).toPath()));
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		ImageView thumbnail = info.findViewById(R.id.activity_account_info_thumbnail);
		assertTrue(Host.idleUntil(() -> thumbnail.getDrawable() != null, 10000));
		click(info, R.id.activity_account_info_thumbnail);
		Intent viewer = shadowOf(info).getNextStartedActivity();
		// The thumbnail passes the server's picture URL, not a downloaded copy, to the viewer.
		assertEquals(members.pictureUrl(walker), viewer.getStringExtra(CommonPictureActivity.INTENT_EXTRA_URL));
		ImageView shown = Host.open(viewer).findViewById(R.id.activity_common_picture_imageview);
		assertTrue(Host.idleUntil(() -> shown.getDrawable() != null, 10000));
		assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// The image matrix's scale before any gesture, so the later check measures the double tap
		// alone.
		float fitted = scale(shown);
		for (int i = 0; i < 4; i++) { // a double tap zooms to twice the fitted size
			// Down, up, down, up at the same point at times 0, 100, 200 and 300 ms make one double
			// tap.
			shown.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		}
		// 0.001 allows for float rounding in the matrix product.
		assertEquals(2 * fitted, scale(shown), 0.001);

		File photo = jpeg(new File(App.getDirTempPath(), "camera.jpg"), 120, 80);
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Rotate-90 means the 120x80 file must be shown as 80x120.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Activity local = Host.open(new Intent(app, AccountPictureActivity.class).putExtra(AccountPictureActivity.INTENT_EXTRA_FILE_NAME, photo.getPath()));
		ImageView upright = local.findViewById(R.id.activity_common_picture_imageview);
		Bitmap bitmap = ((BitmapDrawable) upright.getDrawable()).getBitmap();
		assertEquals(80, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());
		// MATRIX is the scale type a zoomable view needs, so the local viewer is zoomable too.
		assertEquals(ImageView.ScaleType.MATRIX, upright.getScaleType());
	}

	/**
	 * The camera route first, including the popup being recreated while the camera is in front.
	 * Then delete, then an album URI with no file path behind it.
	 */
	@Test
	public void picturePopupHandsACameraPictureCroppedOrADelete() throws Exception {
		// The info screen stays open so that the popup's results reach its thumbnail.
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		HostMediaStore media = HostMediaStore.install();
		ActivityController<AccountAboutPicturePopupActivity> cameraPopup = Robolectric.buildActivity(AccountAboutPicturePopupActivity.class).setup();
		Activity popup = cameraPopup.get();
		ListView menu = popup.findViewById(R.id.activity_setup_top_popup_listview);
		shadowOf(menu).performItemClick(1);
		ShadowActivity.IntentForResult camera = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes to the file the output URI stands for (Android made it a media store URI)
		File output = media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(output, 640, 480);
		popup = cameraPopup.recreate().get(); // the device ran low on memory while the camera was in front
		// The camera result carries no data, so the recreated popup must find the picture at the
		// output file on its own.
		shadowOf(popup).receiveResult(camera.intent, Activity.RESULT_OK, null);
		answerCrop(popup, Uri.fromFile(output));
		shadowOf(info.getMainLooper()).idle();
		ImageView thumbnail = info.findViewById(R.id.activity_account_info_thumbnail);
		// 256 wide is the crop's bitmap, not the 640x480 photo.
		assertEquals(256, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		popup = Robolectric.buildActivity(AccountAboutPicturePopupActivity.class).setup().get();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(2);
		// Delete leaves the thumbnail's drawable without a bitmap and closes the popup.
		assertNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		assertTrue(popup.isFinishing());

		// an album picture that another app hands on without a file path is told, not dropped
		popup = Robolectric.buildActivity(AccountAboutPicturePopupActivity.class).setup().get();
		shadowOf((ListView) popup.findViewById(R.id.activity_setup_top_popup_listview)).performItemClick(0);
		ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
		// The URI belongs to PhotosApp's provider rather than the media store, so no file path is
		// found for it and message 29 is toasted.
		Robolectric.setupContentProvider(CommunityTest.PhotosApp.class, CommunityTest.PhotosApp.AUTHORITY);
		shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + CommunityTest.PhotosApp.AUTHORITY + "/park.jpg")));
		assertEquals(message(29), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Empty fields are refused one at a time in form order: nickname gives message 0, password 1
	 * and confirmation 10. Once they are filled, country position 0 gives message 0 again and
	 * nothing is posted. While editing, a missing current password gives message 12, and a new
	 * password without its confirmation gives 13.
	 */
	@Test
	public void signUpAndEditRefuseMissingOrWrongFieldsInOrder() throws Exception {
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		int[] fields = {R.id.activity_account_info_nickname_edittext, R.id.activity_account_info_pw_edittext, R.id.activity_account_info_pw_confirm_edittext};
		String[] values = {"walker", "secret", "secret"};
		// messages[i] is expected before fields[i] is filled, so each click fails on the first
		// field still empty.
		int[] messages = {0, 1, 10};
		for (int i = 0; i < fields.length; i++) {
			click(info, R.id.activity_account_info_agree_button);
			assertEquals(message(messages[i]), shadowOf(nextDialog()).getMessage());
			type(info, fields[i], values[i]);
		}
		((Spinner) info.findViewById(R.id.activity_account_info_country_spinner)).setSelection(0);
		// The spinner reports its selection through the main looper, so the looper is idled before
		// the click.
		shadowOf(info.getMainLooper()).idle();
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(0), shadowOf(nextDialog()).getMessage());
		// No refusal may reach the server.
		assertTrue(server.requests("/api/member/new.asp").isEmpty());

		loggedIn();
		info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		TextView nick = info.findViewById(R.id.activity_account_info_nickname_delete_textview);
		assertTrue(Host.idleUntil(() -> NICK.equals(nick.getText().toString()), 10000));
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(12), shadowOf(nextDialog()).getMessage());
		type(info, R.id.activity_account_info_current_pw_edittext, "secret");
		type(info, R.id.activity_account_info_pw_edittext, "better");
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(13), shadowOf(nextDialog()).getMessage());
		// Refused edits must not reach the server either.
		assertTrue(server.requests("/api/member/edit.asp").isEmpty());
	}

	/**
	 * Login is true for the login endpoint and sends nickName and the encrypted passwd; a path the
	 * server doesn't serve gives false.
	 */
	@Test
	public void clientFormPostLoginPostsToTheLoginEndpoint() throws Exception {
		members.add("walker", encrypt("secret"), "M", 5);
		String url = app.getString(R.string.url_login);
		assertTrue(ClientFormPostLogin.Login(app, url, "walker", encrypt("secret")));
		assertEquals("walker", server.requests("/api/member/login.asp").get(0).params.get("nickName"));
		assertEquals(encrypt("secret"), server.requests("/api/member/login.asp").get(0).params.get("passwd"));
		assertFalse(ClientFormPostLogin.Login(app, url.replace("login.asp", "none.asp"), "walker", encrypt("secret")));
	}

	@Test
	public void signUpShowsTheMessageOfTheServersRefusal() throws Exception {
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		TextView nickResult = info.findViewById(R.id.activity_account_info_nick_result_textview);
		type(info, R.id.activity_account_info_nickname_edittext, "walker");
		assertTrue(Host.idleUntil(() -> message(3).equals(nickResult.getText().toString()), 10000));
		members.add("walker", encrypt("other"), "F", 1); // taken since the check
		type(info, R.id.activity_account_info_pw_edittext, "secret");
		type(info, R.id.activity_account_info_pw_confirm_edittext, "secret");
		click(info, R.id.activity_account_info_agree_button);
		assertEquals(message(2), shadowOf(nextDialog()).getMessage());
		assertFalse(App.isLogin());
	}

	/**
	 * Setting the cookies keeps CK_NickIdx readable and puts them on the community URL;
	 * setLogin(null) logs out and removes them there.
	 */
	@Test
	public void loginCookiesAreReadBackFromTheCommunityUrl() throws Exception {
		App.setCookie(List.of(new BasicClientCookie("ASPSESSIONID", "x1"), new BasicClientCookie("CK_NickIdx", "42")));
		assertEquals("42", App.getCookieNickIdx());
		assertTrue(CookieManager.getInstance().getCookie(app.getString(R.string.url_community_main)).contains("CK_NickIdx=42"));
		App.setLogin(null);
		assertFalse(App.isLogin());
		assertNull(CookieManager.getInstance().getCookie(app.getString(R.string.url_community_main)));
	}

	/** A member signed up on the server (nickname NICK, password "secret", country 5) and logged in. */
	private MemberModule.Member loggedIn() throws Exception {
		MemberModule.Member walker = members.add(NICK, encrypt("secret"), "M", 5);
		// No login request is sent: the login state is set straight from the member's idx.
		App.setLogin("CK_NickIdx=" + walker.idx);
		return walker;
	}

	/** The host's crop activity: answers the crop the popup started with the picture cut to 256x256. */
	private static void answerCrop(Activity popup, Uri picture) {
		// Takes the next activity started for a result, so it must come right after the pick or
		// camera result that starts the crop.
		ShadowActivity.IntentForResult crop = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// A 256x256 picture, which is why the later checks expect width 256.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 256, 256, true);
		shadowOf(popup).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/**
	 * Reads only the x scale, which is all the double tap check compares.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * setText fires the field's text watchers, so checks such as the nickname check run as if the
	 * text were typed.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void press(AlertDialog dialog) {
		// The button's work is run through the main looper before the caller asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(dialog.getContext().getMainLooper()).idle();
	}
}
