/*
 * Routes a tapped push notification to its target, then closes itself so it is never left on
 * screen. On the first pass only, while the "PREFERENCE_KEY_GCM_LOG_YN" flag in the "PowerWalking"
 * preferences is false, it reports the push id to a server URL through AQuery and then sets the
 * flag. It then reads the "linkType" and "linkUrl" extras and picks one of three destinations: the
 * intro screen for "pageLink", the installed app named by the link's "id" query parameter, or a
 * plain view of the link.
 */
package com.health.walking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class GCMNotificationGatewayActivity extends Activity {

	private static final String TAG = "[GCMNotificationGatewayActivity]";
	Intent pushIntent = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean pushLogSave = getSharedPreferences("PowerWalking", Context.MODE_PRIVATE).getBoolean("PREFERENCE_KEY_GCM_LOG_YN", false);
        pushIntent = getIntent();
		if (!pushLogSave) {
			// 로그저장 여부를 Y로 변경
			
			int pushId = pushIntent.getIntExtra("pushId", 0);
			
			LogUtil.d("로그저장 : "+ pushId);
			
			AQuery aq = new AQuery(GCMNotificationGatewayActivity.this);
			
	    	// The push id is formatted into the URL template from resources; AQuery sends the
	    	// request asynchronously and passes the JSON result to a method named
	    	// connectedPushLogResult on this activity.
	    	String pushLogUrl = String.format(getString(R.string.url_connected_push_log),pushId);
	    	aq.ajax(pushLogUrl, JSONObject.class, this, "connectedPushLogResult");
			
			SharedPreferences pref= getSharedPreferences("PowerWalking", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Setting the flag stops later notifications from sending the report again.
			editor.putBoolean("PREFERENCE_KEY_GCM_LOG_YN", true);
			editor.commit();
		}

		int pushId = pushIntent.getIntExtra("pushId", 0);
        String linkType = pushIntent.getStringExtra("linkType");
		String linkUrl = pushIntent.getStringExtra("linkUrl");
	
        LogUtil.d("linkType:"+linkType);
        LogUtil.d("linkUrl:"+linkUrl);
        LogUtil.d("pushId:"+pushId);
		
		Intent intent;
	    // The comparison ignores case, and a null linkType falls through to the link checks.
	    if( linkType !=null &&  linkType.equalsIgnoreCase("pageLink")){ //인트로로보낸다
			intent = new Intent(this,IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            LogUtil.d("메인으로 이동 : "+ linkType +" | "+linkUrl);
        	
	    }else if ( linkUrl !=null &&  packageCheck(Uri.parse(linkUrl).getQueryParameter("id"))) {
	    	
			PackageManager packageManager = getPackageManager();
	        // The "id" query parameter is taken as a package name; this branch runs only when
	        // packageCheck found that package among installed apps.
	        intent  =  packageManager.getLaunchIntentForPackage(Uri.parse(linkUrl).getQueryParameter("id"));
	         LogUtil.d("노설치 실행 : "+ linkType +" | "+linkUrl); 
			
		}else{ //링크를 연다
			
			// A null link becomes an empty Uri rather than failing here; if no activity can open
			// it, the catch below shows the failure toast.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl != null ? linkUrl : ""));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			 LogUtil.d("노설치 되어있음 고고 : "+ linkType +" | "+linkUrl); 
			
		}
    	
    	// Any failure to start the chosen intent shows a toast instead of crashing, and finish()
    	// still runs afterwards.
    	try{
    		startActivity(intent);
    	}catch(Exception e){
    		Toast.makeText(this, R.string.string_push_link_fail, Toast.LENGTH_SHORT).show();
    	}

    	
		finish();
		
		
	}
    
    
    //같은 패키지 있는지 체크
	private boolean packageCheck(String packageName) {
		// Scans every installed application and returns true on the first exact package-name
		// match; a null name or an empty list gives false.
		boolean check = false;
		List<ApplicationInfo> list;
		PackageManager pm = this.getPackageManager();

		list = pm.getInstalledApplications(0);
		int nSize = list.size();
		ApplicationInfo app;
		for (int i = 0; i < nSize; i++) {
			app = list.get(i);
			
			if (app.packageName.equals(packageName)) {
				check = true;
				break;

			}

		}
		return check;
	}
    
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy(); ");
	}

	
}
