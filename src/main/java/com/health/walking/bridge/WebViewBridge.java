/*
 * Exposes an activity's actions to page script in a WebView: each method marked
 * @JavascriptInterface can be called from JavaScript once an instance is registered, presumably
 * under BRIDGE_NAME. Getters return device and package details as strings, with null turned into
 * "" in most of them. Other methods start activities, show toasts, share text, or start image
 * downloads through DownloadTask, posting to the UI thread where the call needs it. The static
 * isLog flag is shared by every instance, is switched by setPrintLog from the page, and gates most
 * tracing. openOutsidePage is a static helper that routes pages from other hosts to an external
 * browser.
 */
package com.health.walking.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.health.walking.App;
import com.health.walking.CommonPictureActivity;
import com.health.walking.CommunityAdventureGroupActivity;
import com.health.walking.HomeFragmentActivity;
import com.health.walking.asynctask.DownloadTask;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

public class WebViewBridge {
	/**
	 * Static, so a setPrintLog call from any page turns tracing on or off for all bridges.
	 */
	private static boolean isLog = false;

	public static final String BRIDGE_NAME = "WalkingBridge";
		
	private Activity activity;
	private WebView webView;
	
	/**
	 * Hands a page of another host than the backend's to the browser, so that it never runs with
	 * this bridge, and returns true; returns false for the backend's own pages.
	 */
	public static boolean openOutsidePage(Activity activity, String url) {
		if (Uri.parse(activity.getString(R.string.url_community_main)).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
			return false;
		}
		// A failure to start the browser is only logged, and true is still returned, so the caller
		// treats the URL as handled.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return true;
	}

	public WebViewBridge(Activity activity, WebView webView) {
		if (isLog){
			System.out.println("WebViewBridge(Activity " + activity + ", WebView " + webView + ")");
		}
		this.activity = activity;
		this.webView = webView;
	}
	
	@JavascriptInterface
	public void callTest(){
		if (isLog){
			System.out.println("callTest()");
		}
		Toast.makeText(activity, "callTest", Toast.LENGTH_SHORT).show();
		System.out.println("WalkingBridge callTest()");
	}
	
	@JavascriptInterface
	public void showToast(String message){
		if (isLog){
			System.out.println("showToast(" + message + ")");
		}
	    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void setPrintLog(boolean _isLog){
		System.out.println("setPrintLog(boolean + " + _isLog + ")");
		
		// The println above runs whether or not logging is enabled; only later traces depend on
		// the new value.
		isLog = _isLog;
		if (isLog){
			System.out.println("isLog = " + isLog);
		}
	}
	
	@JavascriptInterface
	public void reload(){
		if (isLog){
			System.out.println("reload()");
		}
		if (null != webView){
			webView.reload();
		}
	}
	
	@JavascriptInterface
	public void activityFinish(){
		if (isLog){
			System.out.println("activityFinish() : activity = " + activity.getLocalClassName());
		}
		if(null != activity){
			activity.finish();
		}
	}
	
	@JavascriptInterface
	public void launchMarket(String packageNames){
		if (isLog){
			System.out.println("launchMarket(String " + packageNames + ")");
		}
		if(null != activity){
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageNames));
			activity.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void launchWebBrowser(String url){
		if (isLog){
			System.out.println("launchWebBrowser(String " + url + ")");
		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	@JavascriptInterface
	public String getPhoneNum(){
		if (isLog){
			System.out.println("getPhoneNum()");
		}
		String phoneNum = AndroidUtil.getPhoneNum(activity);
		
		// Mapping null to "" means page script always receives a string.
		return null != phoneNum ? phoneNum : "";
	}
	
	@JavascriptInterface
	public String getDeviceId(){
		if (isLog){
			System.out.println("getDeviceId()");
		}
		String deviceId = AndroidUtil.getDeviceId(activity);
		return null != deviceId ? deviceId : "";
	}
	
	@JavascriptInterface
	public String getAppVersion(){
		if (isLog){
			System.out.println("getAppVersion()");
		}
		String appVer = AndroidUtil.getPackageVersion(activity);
		return null != appVer ? appVer : "";
	}
	
	@JavascriptInterface
	public String getPackageName(){
		if (isLog){
			System.out.println("getPackageName()");
		}
		// Unlike the neighbouring getters, this one passes the helper's value through unchanged.
		return AndroidUtil.getPackagePkgName(activity);
	}
	
	@JavascriptInterface
	public String getAppVersionCode(){
		if (isLog){
			System.out.println("getAppVersionCode()");
		}
		int appVer = AndroidUtil.getPackageVersionCode(activity);
		// The integer version code is returned as decimal text, for example 12 becomes "12".
		return String.valueOf(appVer);
	}
	
	/**
	 * 수다방 워킹톡 닉네임 리스트에 닉네임 등록.
	 * @param nickname 닉네임
	 * @param idx 유저 인덱스.
	 */
	@JavascriptInterface
	public void addTalkZoneListNickName(String nickname, String idx){
		if (isLog){
			System.out.println("addTalkZoneListNickName(" + nickname + ", " + idx + ")");
		}
		// The call has an effect only when the hosting activity is HomeFragmentActivity; in other
		// activities it is ignored.
		if(activity instanceof HomeFragmentActivity){
			((HomeFragmentActivity)activity).addListNickname(nickname, idx);
		}
	}
	
	/**
	 * 공유 하기.
	 * @param url
	 */
	@JavascriptInterface
	public void sendShareIntentText(String url){
		
		try{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
	
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "["+activity.getString(R.string.app_name)+"]");
			
			StringBuffer text = new StringBuffer();
			
			// The body is entry 21 of the message_code array, a newline, then the URL, while the
			// subject is the bracketed app name.
			text.append(
					activity.getResources().getStringArray(R.array.message_code)[21]);
			text.append("\n");
			text.append(url);
			
			
			
			
			sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString() );
			sendIntent.setType("text/plain");
			activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.string_share)));
			
		} catch (Exception e){
			LogUtil.e(e);
		}
	}

	@JavascriptInterface
	public void startActivityMemberPicture(final String url)
	{
		try
		{
			if (isLog){
				System.out.println("startActivityMemberPicture(" + url + ")");
			}
			// Bridge methods are called off the UI thread, so starting the activity is posted to
			// the activity's UI thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						Intent i = new Intent(activity, CommonPictureActivity.class);
						i.putExtra(CommonPictureActivity.INTENT_EXTRA_URL, url);
						activity.startActivity(i);
					}catch(Throwable e){
						LogUtil.e(e);
					}
					
				}
				
			});
			
		}
		catch(Throwable e)
		{
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void setCommunityImageDownload(final String []urls)
	{
		try
		{
			if (isLog){
				System.out.println("setCommunityImageDownload("+(null == urls ? null : urls.length)+")");
			}
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Downloads are attempted only when external storage is mounted; otherwise a
					// confirm dialog is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED )) 
					{
						int nCnt = 0;
						
						for(int i = 0 ; i < urls.length ; ++i)
						{
							if(urls[i].equals(""))
								nCnt++;
						}
						
						if(nCnt == urls.length)
							Toast.makeText(activity, "등록 된 이미지가 없습니다.", Toast.LENGTH_SHORT).show();
						else
						{
							
							// The whole array is passed on, including empty entries, because
							// DownloadTask itself skips entries that are not http or https.
							new DownloadTask(activity).execute(urls);		
						}
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(activity.getString(R.string.sd_card_not_exits));
						builder.setPositiveButton(activity.getString(R.string.string_common_confirm), null);
						builder.show();	
					}
				}
			});
		}
		catch(Throwable e)
		{
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void launchAdventureGroupActivity(final String topTitle, final String bottomTitle, final String webUrl)
	{
		try
		{
			if (isLog){
				System.out.println("launchAdventureGroupActivity("+topTitle+","+bottomTitle+","+webUrl+")");
			}
			Intent intent = new Intent(activity, CommunityAdventureGroupActivity.class);
			
			intent.putExtra(CommunityAdventureGroupActivity.INTENT_EXTRA_TOP_TITLE, topTitle);
			intent.putExtra(CommunityAdventureGroupActivity.INTENT_EXTRA_BOTTOM_TITLE, bottomTitle);
			intent.putExtra(CommunityAdventureGroupActivity.INTENT_EXTRA_LINK_URL, webUrl);
			activity.startActivity(intent);
			
		}
		catch(Exception e)
		{
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public boolean isLangKr()
	{
		if (isLog){
			System.out.println("isLangKr()");
		}
		// Returns the current value of the static App.isLangKr field at the moment of the call.
		return App.isLangKr;
	}
}
