/*
 * Handles intents from GCM on the IntentService worker thread and turns each data message into a
 * custom-layout system notification. onHandleIntent filters by message type and checks the on/off
 * preference. It then sends a receipt request for the push, URL-decodes the title and message, and
 * passes them with the link and image extras to generateNotification. That method downloads the
 * optional images through getBitmapFromURL, fills two RemoteViews layouts and posts the
 * notification under the push id, with a tap intent for GCMNotificationGatewayActivity. Both the
 * opt-out return and the normal end call completeWakefulIntent to release the wake lock taken by
 * GcmBroadcastReceiver.
 */
package com.health.walking2015;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.health.walking.GCMNotificationGatewayActivity;
import com.health.walking.receiver.GcmBroadcastReceiver;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 
 * GCM 푸쉬 처리, Notification 을 처리한다.
 * 
 */
@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 3451278;

	public GcmIntentService() {
		// The name given here is used for the service's worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.i("GcmIntentService()");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				LogUtil.i("Received recoverable error: " + messageType);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				LogUtil.i("Received deleted messages notification");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.

				String gcmMessage = intent.getStringExtra("msg");

				/*
				 * Push를 받았을 때 Notification을 표시 안 하기 수신여부
				 */
				SharedPreferences pref = getSharedPreferences("PowerWalking", Context.MODE_PRIVATE);
				// Defaults to true, so notifications show until false has been stored under this
				// key in the "PowerWalking" preferences.
				boolean pushYn = pref.getBoolean("PREFERENCE_KEY_GCM_ONOFF", true);
				if (pushYn == false) {
					// Releases the wake lock before the early return, because the release at the
					// end of the method is skipped on this path.
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				try {
					String pushIdText = null, linkType = null, linkUrl = null, imgUrl = null, bigImgUrl = null;

					pushIdText = intent.getStringExtra("pushId");

					/*
					 * - 요청받은 Push를 로그 서버에 보낸다.
					 */
					try {
						// Any exception from the receipt request is swallowed, so a failure there
						// does not stop the notification from being shown.
						AQuery ajaxQuery = new AQuery(this);
						String receiveUrl = String.format(getString(R.string.url_received_push_log), pushIdText);

						ajaxQuery.ajax(receiveUrl, String.class, 0, "");
					} catch (Exception e) {
					}

					/*
					 * - 메시지와 제목은 URL 디코딩한다.
					 */
					gcmMessage = intent.getStringExtra("message");
					// Missing text becomes empty. URLDecoder also turns '+' into a space, so
					// "Hi%21+there" becomes "Hi! there".
					gcmMessage = gcmMessage != null ? URLDecoder.decode(gcmMessage) : "";
					String gcmTitle = intent.getStringExtra("title");
					gcmTitle = gcmTitle != null ? URLDecoder.decode(gcmTitle) : "";
					linkType = intent.getStringExtra("linkType");
					linkUrl = intent.getStringExtra("linkUrl");
					imgUrl = intent.getStringExtra("imgUrl");
					bigImgUrl = intent.getStringExtra("bigImgUrl");

					LogUtil.d(String.format("pushId = %s, gcmMessage = %s, linkType = %s, linkUrl = %s, imgUrl = %s", pushIdText, gcmMessage, linkType, linkUrl, imgUrl));

					// 0 is passed as the default to the parser. Every push that ends up with 0
					// shares notification id 0 and request code 0, so each such push replaces the
					// last one.
					int pushId = StringUtils.parseInt(pushIdText, 0);

					pref = getSharedPreferences("PowerWalking", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// commit() writes synchronously, so the flag is stored before the notification
					// is built.
					editor.putBoolean("PREFERENCE_KEY_GCM_LOG_YN", false);
					editor.commit();

					generateNotification(this, pushId, gcmTitle, gcmMessage, linkType, linkUrl, imgUrl, bigImgUrl);

				} catch (Exception e) {
					// Any failure from decoding through posting is only logged, and the wake lock
					// is still released below.
					LogUtil.e(e);
				}
				LogUtil.i("GcmIntentService.java | onHandleIntent Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * 
	 * GCM 푸쉬 처리, Notification 을 처리한다.
	 * 
	 * @description intent 넣기
	 * @param context
	 * @param pushId
	 * @param title
	 * @param gcmMessage
	 * @param linkType
	 * @param linkUrl
	 * @param imgUrl
	 * @param bigImgUrl
	 */
	private static void generateNotification(Context context, int pushId, String title, String gcmMessage, String linkType, String linkUrl, String imgUrl, String bigImgUrl) {
		// Callers must pass a non-null title and message; onHandleIntent ensures this by replacing
		// null with the empty string.
		LogUtil.d("generateNotification pushId = " + pushId + ", gcmMessage = " + gcmMessage + ", linkType = " + linkType + ", linkUrl = " + linkUrl);

		Bitmap imageBitmap = null;
		Bitmap smallImageBitmap = null;

		// Newlines are removed, so "a\nb" is shown as "ab".
		String gcmMessageReplace = gcmMessage.replaceAll("\n", "");
		String linkUrlReplace = linkUrl != null ? linkUrl : "";
		// An empty title falls back to the app name. The result feeds both layouts, the builder
		// title and the ticker.
		String titleReplace = title.equalsIgnoreCase("") ? context.getString(R.string.app_name) : title;

		if (bigImgUrl != null && !bigImgUrl.equalsIgnoreCase("")) {
			LogUtil.d("이미지 있다. : " + bigImgUrl + " | " + bigImgUrl);
			// Image downloads block this worker thread. A failed or undecodable download leaves
			// the bitmap null, and the notification is still posted without it.
			imageBitmap = getBitmapFromURL(bigImgUrl);
		}

		if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
			LogUtil.d("이미지 있다. : " + imgUrl + " | " + imgUrl);
			smallImageBitmap = getBitmapFromURL(imgUrl);
		} else {
			try {
				LogUtil.d("이미지 없다. : [" + imgUrl + "]|" + imgUrl);
			} catch (Exception e) {
			}
		}

		int androidSdkVersion = android.os.Build.VERSION.SDK_INT;

		LogUtil.i("androidSdkVersion = " + androidSdkVersion);

		/*
		 * - 팝업창 Activity
		 */
		Intent notifyIntent = new Intent(context, GCMNotificationGatewayActivity.class);
		// linkUrl is passed as "" rather than null, while linkType is passed as received and may
		// be null.
		notifyIntent.putExtra("linkUrl", linkUrlReplace);
		notifyIntent.putExtra("linkType", linkType);
		notifyIntent.putExtra("pushId", pushId);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, outside any
		// existing activity task.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Distinct request codes keep a separate PendingIntent, with its own extras, for each
		// pushId; a later push with the same pushId updates its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, pushId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.row_notification_gcm_normal);
		/*
		 * 아이콘 숨김 처리
		 */
		if (smallImageBitmap == null) {
			// Without a small image, the whole icon container is hidden rather than left empty.
			contentView.setViewVisibility(R.id.notification_icon_layout, View.GONE);
		} else {
			contentView.setImageViewBitmap(R.id.notification_icon, smallImageBitmap);
		}
		contentView.setTextViewText(R.id.notification_title, titleReplace);
		contentView.setTextViewText(R.id.notification_message, gcmMessageReplace);

		RemoteViews contentViewBigStyle = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.row_notification_gcm_bigpictrestyle);
		/*
		 * 아이콘 숨김 처리
		 */
		if (smallImageBitmap == null) {
			contentViewBigStyle.setViewVisibility(R.id.notification_icon_layout, View.GONE);
		} else {
			contentViewBigStyle.setImageViewBitmap(R.id.notification_icon, smallImageBitmap);
		}
		contentViewBigStyle.setTextViewText(R.id.notification_title, titleReplace);
		contentViewBigStyle.setTextViewText(R.id.notification_message, gcmMessageReplace);

		/*
		 * 큰이미지 추가
		 */
		if (imageBitmap != null) {
			// The big picture view is made visible only when the large image has loaded.
			contentViewBigStyle.setImageViewBitmap(R.id.notification_bigpicture_imageview, imageBitmap);
			contentViewBigStyle.setViewVisibility(R.id.notification_bigpicture_imageview, View.VISIBLE);
		}

		NotificationCompat.Builder noti = new NotificationCompat.Builder(context);
		noti.setSmallIcon(R.drawable.icon_small);
		noti.setContentTitle(titleReplace);
		noti.setContentText(gcmMessageReplace);
		noti.setAutoCancel(false);
		noti.setPriority(NotificationCompat.PRIORITY_HIGH);

		if (androidSdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			noti.setTicker(titleReplace); // 상태바 알림 안내
			noti.setContent(contentViewBigStyle);
		}

		Notification n = noti.build();
		// These fields are set on the built Notification after build(), so they take precedence
		// over the builder. The collapsed view is always the normal layout, and auto-cancel is on
		// despite setAutoCancel(false).
		n.contentIntent = contentIntent;
		n.contentView = contentView;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are OR-ed into the existing defaults rather than replacing them.
		n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		// The expanded view is attached only on Jelly Bean and later, and only with a big image,
		// so text-only pushes keep the collapsed layout.
		if (androidSdkVersion >= Build.VERSION_CODES.JELLY_BEAN && imageBitmap != null) {
			n.bigContentView = contentViewBigStyle;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using pushId as the notification id means a repeat of the same pushId replaces the shown
		// notification instead of adding another.
		notificationManager.notify(pushId, n);
	}

	/**
	 * Downloads and decodes an image synchronously. It returns null on any IOException, including
	 * a malformed URL, and BitmapFactory also yields null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		} finally {
			// The stream is closed and the connection dropped on every exit, including the
			// successful return.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
