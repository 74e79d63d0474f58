/*
 * Handles an exit request from an Activity. When the server-supplied app info has an end-update
 * flag of "Y", it shows a notice dialog with the end message. Otherwise the user must press back
 * twice, and the first press only shows a toast. The last date the notice was shown is kept in
 * private shared preferences so that the once-a-day mode can compare it with DateUtil.getDate().
 * The double-press flag is static and shared by every caller until initFinishKey clears it. Each
 * path that leaves the app goes through finishExit, which closes the activity and starts
 * AdlibFullBannerFinishActivity.
 */
package com.app.integration.app.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.health.walking.AdlibFullBannerFinishActivity;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class TerminateAlertDialog {

	private static final String PREFERENCE_NAME_TERMINATE = "PREFERENCE_NAME_TERMINATE";
	private static final String PREFERENCE_KEY_TERMINATE_ALERT_DATE = "PREFERENCE_KEY_TERMINATE_ALERT_DATE";
	private static Activity activity;
	/**
	 * Set by the first back press and cleared only by initFinishKey; a later call while it is true
	 * closes the activity and leaves through the finish interstitial.
	 */
	private static boolean isFinishKey;
	
	public static void initFinishKey(){
		isFinishKey = false;
	}
	
	/**
	 * Returns true only when this press set the double-press flag and showed the toast. It returns
	 * false when a dialog was shown, when the app exited, or when an exception made it finish the
	 * activity.
	 */
	public static boolean showTerminateAlert(Activity context) {
		boolean isTerminateAlertDialog = false;

		try {
			LogUtil.d("AppInfoEnum.INSTANCE.getAppInfoObject() = "+AppInfoEnum.INSTANCE.getAppInfoObject());
			if(AppInfoEnum.INSTANCE.getAppInfoObject()!=null){
				LogUtil.d("IntegrationAppInfo.getEndUpdateYn() = "+ AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn());
			}			
			//서버모드일 경우
			if(AppInfoEnum.INSTANCE.getAppInfoObject()!=null && AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn()!=null && AppInfoEnum.INSTANCE.getAppInfoObject().getEndUpdateYn().equalsIgnoreCase("Y")){
				
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME_TERMINATE,Activity.MODE_PRIVATE);
				// The empty default can never match today's date, so the notice is always shown on
				// the first run.
				String saveDate = sharedPreferences.getString(PREFERENCE_KEY_TERMINATE_ALERT_DATE, "");
				String currentDate = DateUtil.getDate();
				
				LogUtil.d("saveDate = "+saveDate + ", currentDate = "+currentDate);
				LogUtil.d("IntegrationAppInfo..getEndViewCnt() = "+AppInfoEnum.INSTANCE.getAppInfoObject().getEndViewCnt());
				
				//1회만 보여 줄경우
				if(AppInfoEnum.INSTANCE.getAppInfoObject().getEndViewCnt().equals("Y")){
					
					// 오늘 처음
					if(!saveDate.equals(currentDate)){
						// Once the dialog has stored today's date, the next call today falls into
						// the double-press branch instead.
						showAlertDialog(context, currentDate);
						
					}else{ //오늘 2번째 
						
						if(isFinishKey){ // 더블 백키
							finishExit(context);
						}else{
							isFinishKey = true;
							Toast.makeText(context, context.getString(R.string.message_more_backkey_finish), Toast.LENGTH_SHORT).show();
							isTerminateAlertDialog = true;
						}						
					}
					
				}else{ //여러번 보여줄 경우
					showAlertDialog(context, currentDate);					
				}	
				
			}else{
				LogUtil.d("isFinishKey = "+ isFinishKey);
				// 서버모드 아닐경우
				if(isFinishKey){ // 더블 백키
					finishExit(context);
				}else{
					isFinishKey = true;
					Toast.makeText(context, context.getString(R.string.message_more_backkey_finish), Toast.LENGTH_SHORT).show();
					isTerminateAlertDialog = true;
				}	
			}

		} catch (Exception e) {
			LogUtil.e(e);
			// Any failure while deciding closes the activity directly and skips the finish
			// activity.
			context.finish();
		}

		return isTerminateAlertDialog;
	}

	
	/**
	 * 
	 * 서비스 종료 알림 setting
	 * 
	 * @param activity
	 * @param currentDate
	 */
	private static void showAlertDialog(final Activity activity, String currentDate){
		try {
			// The date is committed before the dialog is built, so the notice counts as shown
			// today even if building or showing the dialog fails.
			SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCE_NAME_TERMINATE,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(PREFERENCE_KEY_TERMINATE_ALERT_DATE, currentDate);		        	
			editor.commit();
			
        	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
			alert_confirm.setTitle(activity.getString(R.string.string_common_info));
			alert_confirm.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getEndMsg());
			// Dismissing the dialog with back leaves the activity open and does not touch the
			// double-press flag.
			alert_confirm.setCancelable(true);
			alert_confirm.setPositiveButton(activity.getString(R.string.string_common_finish), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					finishExit(activity);					
				}
			});
			// The button labelled confirm opens the end URL in a viewing app. If that fails, the
			// error is only logged and the activity stays open.
			alert_confirm.setNegativeButton(activity.getString(R.string.string_common_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					try {
						LogUtil.d("IntegrationAppInfo.getEndUrl() = "+ AppInfoEnum.INSTANCE.getAppInfoObject().getEndUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(AppInfoEnum.INSTANCE.getAppInfoObject().getEndUrl()));
						activity.startActivity(intent);
						
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			});
			alert_confirm.show();									    		 
			
		} catch (Exception e) {
			LogUtil.e(e);
		}	
	}
	
	/**
	 * 
	 * 액티비티를 닫고 앱을 종료한다.
	 * 
	 */
	private static void finishExit(Activity activity){
		try {
			// The activity is finished first, then the finish activity is started from it as the
			// way out.
			activity.finish();
			activity.startActivity(new Intent(activity, AdlibFullBannerFinishActivity.class));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
