/*
 * Runs the startup screen's network chain and picks where the app goes next. onCreate sends a
 * one-way log request, then fetches the banner list; its callback stores the first intro and
 * detail-bottom banners in App and, in a finally block, fetches the app info, so that runs even
 * when banner parsing fails. The app info goes into the AppInfoEnum singleton, and showIntroAlert
 * combines it with a date and time saved in SharedPreferences to decide whether a notice is due.
 * The dialog buttons or startMain then exit, open a link in a browser, or start
 * HomeFragmentActivity; onResume starts home once the user returns from such a link.
 */
package com.health.walking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.integration.app.info.AppInfoEnum;
import com.app.integration.app.info.AppInfoObject;
import com.google.gson.Gson;
import com.health.walking.object.BannerData;
import com.health.walking.security.StringEncrypter;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends Activity {

    /**
     * Private preference file holding when the notice was last shown; showAlertDialog writes both
     * keys below and showIntroAlert reads them back to throttle the notice.
     */
    private static final String PREFERENCE_NAME_INTRO = "PREFERENCE_NAME_INTRO";
    private static final String PREFERENCE_KEY_INTRO_ALERT_DATE = "PREFERENCE_KEY_INTRO_ALERT_DATE";
    private static final String PREFERENCE_KEY_INTRO_ALERT_TIME = "PREFERENCE_KEY_INTRO_ALERT_TIME";

    /**
     * Public static reference to the live intro screen, set in onCreate and cleared in onDestroy,
     * so it is null whenever no intro screen exists.
     */
    public static IntroActivity instance = null;

    /**
     * Set to true only after startMain has launched a browser for a link; onResume reads and
     * clears it to move on to the home screen.
     */
    private boolean isPopupOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The log request is fire-and-forget and sent on every creation, independent of the banner
        // and app info chain below.
        mainLogQuery();

	    final View rootView = findViewById(android.R.id.content);
	    rootView.setBackgroundColor(Color.BLACK);

        instance = this;

        // Starts the chain: banner list first, then app info from its callback, then the notice or
        // the home screen.
        netAppBannerInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs on first start, when the flag is still false, so the home screen is
        // only started here after returning from a browser link.
        if (isPopupOpen) {
            isPopupOpen = false;

            Intent intentMain = new Intent(IntroActivity.this, HomeFragmentActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMain);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestory");

        instance = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back calls App.exit instead of the default finish, so there is no way back past this
        // screen.
        App.exit();
        return;
    }

    //app 정보 취듯
    private void netReqAppInfo() {
        // Requests the app info and, on a 200 response, stores it and hands control to
        // showIntroAlert; reached only from the banner callback's finally block.
        try {
            // With an UNKNOWN network state no request is sent; the dialog cannot be dismissed and
            // its only button exits the app.
            if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.network_unknown));

                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.exit();
                    }
                });
                alertDialog.show();
            } else {
                // This loading dialog is hidden in both the success path and the catch of the
                // callback below.
                LoadingDialog.show(this, true);

                //app info 얻어오다
                LogUtil.d("app info url format = " + getString(R.string.url_api_app_info_json));
                // The format string's placeholders are filled in this order: version code, package
                // name, then the fixed store name, so the order must match the resource.
                String url = String.format(getString(R.string.url_api_app_info_json), AndroidUtil.getPackageVersionCode(this), getPackageName(), "GOOGLE");
                LogUtil.d("app info url = " + url);
	            new AQuery(this).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
		            @Override
		            public void callback(String url, JSONObject object, AjaxStatus status) {
			            try {
				            LogUtil.d("url = " + url + "\nobject = " + object);
				            LogUtil.d(status);
				            // A non-200 status is turned into an exception so it takes the same
				            // catch path as a parse failure: the error dialog is shown and no
				            // navigation happens, leaving the user on this screen.
				            if (status.getCode() == 200) {
					            // The whole response body is mapped onto AppInfoObject and kept in
					            // the singleton that showIntroAlert and the dialog buttons read
					            // later.
					            AppInfoObject appInfo = new Gson().fromJson(object.toString(), AppInfoObject.class);
					            AppInfoEnum.INSTANCE.setAppInfoObject(appInfo);
					            LogUtil.d("appInfo.toString = " + AppInfoEnum.INSTANCE.toString());

					            //인트로 창을 출력할때 로딩창를 제거
					            LoadingDialog.hide();

					            // True means the notice took over: its dialog's buttons decide
					            // where to go, or with no notice text it went home. False means
					            // no notice is due, so go straight to home.
					            boolean alertResult = showIntroAlert();
					            LogUtil.d("alertResult = " + alertResult);
					            if (alertResult) {
						            // 알림이 표시 되는 상태라면 계속 진행...
					            } else {
						            // fail
						            IntroActivity.this.startMain(null);
					            }

				            } else {
					            throw new NullPointerException();
				            }

			            } catch (Exception e) {
				            LogUtil.e(e);
				            LoadingDialog.hide();

				            // Shows the network error message with a single confirm button;
				            // nothing in this branch starts another screen.
				            DialogUtils.showDialog(IntroActivity.this, IntroActivity.this.getString(R.string.string_common_info), IntroActivity.this.getString(R.string.network_unknown), IntroActivity.this.getString(R.string.string_common_confirm));
			            }
		            }
	            });
            }
        } catch (Exception e) {
            // Reached when building the request fails before it is sent; only a short toast is
            // shown and the chain stops here.
            LogUtil.e(e);

            Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    private void netAppBannerInfo() {
        // Fetches the banner list and keeps the first banner of each kind in App; whatever happens
        // inside the callback, its finally block calls netReqAppInfo, so the app info request
        // follows both success and failure.
        try {
            if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.network_unknown));

                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.exit();
                    }
                });
                alertDialog.show();
            } else {
                // netReqAppInfo shows the loading dialog again right after this one is hidden, so
                // the user sees one continuous loading state.
                LoadingDialog.show(this, true);

	            LogUtil.d("app info url format = " + getString(R.string.url_api_banner_list));
	            // Only the store name fills this format string, unlike the app info URL.
	            String url = String.format(getString(R.string.url_api_banner_list), "GOOGLE");
	            LogUtil.d("app info url = " + url);
	            new AQuery(this).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
		            @Override
		            public void callback(String url, JSONObject json, AjaxStatus status) {
			            try {
				            LogUtil.d("url = " + url + "\n json = " + json);
				            LogUtil.d(status);

				            if (status.getCode() == 200) {

					            // intro Banner
					            JSONArray dataJSONArray = json.getJSONArray("INTRO_BANNER");
					            // Each entry must carry all four keys; a missing key throws
					            // JSONException, which skips the rest of this block and goes to
					            // the catch.
					            ArrayList<BannerData> arrList = new ArrayList<BannerData>();
					            for(int i=0; i<dataJSONArray.length(); i++) {
						            JSONObject dataObj = dataJSONArray.getJSONObject(i);
						            BannerData bannerData = new BannerData(dataObj.getString("banner_id"),
								            dataObj.getString("img_url"), dataObj.getString("link_url"),
								            dataObj.getString("btype"));
						            arrList.add(bannerData);
					            }
					            // The list is never null here; only its first entry is kept, and
					            // an empty array clears App.introBanner to null.
					            if (arrList != null && arrList.size() > 0) {
						            App.introBanner = arrList.get(0);
					            } else {
						            App.introBanner = null;
					            }

					            // Detail Bottom Banner
					            dataJSONArray = json.getJSONArray("DETAIL_BOTTOM_BANNER");
					            arrList = new ArrayList<BannerData>();
					            for(int i=0; i<dataJSONArray.length(); i++) {
						            JSONObject dataObj = dataJSONArray.getJSONObject(i);
						            // Detail-bottom banners get an empty type, since the type is
						            // read only for the intro banner.
						            BannerData bannerData = new BannerData(dataObj.getString("banner_id"),
								            dataObj.getString("img_url"), dataObj.getString("link_url"),
								            "");
						            arrList.add(bannerData);
					            }

					            if (arrList != null && arrList.size() > 0) {
						            App.bottomBanner = arrList.get(0);
					            } else {
						            App.bottomBanner = null;
					            }

					            // Hidden before the finally block runs, so netReqAppInfo starts
					            // with no loading dialog showing.
					            LoadingDialog.hide();
				            } else {
					            throw new NullPointerException();
				            }

			            } catch (Exception e) {
				            LogUtil.e(e);
				            LoadingDialog.hide();

				            DialogUtils.showDialog(IntroActivity.this, IntroActivity.this.getString(R.string.string_common_info), IntroActivity.this.getString(R.string.network_unknown), IntroActivity.this.getString(R.string.string_common_confirm));
			            } finally {
				            // 메인을 호출..
				            netReqAppInfo();
			            }
		            }
	            });
            }
        } catch (Exception e) {
            // Only request setup errors land here; because the callback never runs, the app info
            // is not requested and the screen stays as it is.
            LogUtil.e(e);

            Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With a url, opens it in a browser and keeps this screen until the user returns (see
     * onResume). With null, starts HomeFragmentActivity and finishes. A url that no app can open
     * is logged and goes to HomeFragmentActivity instead.
     */
    public void startMain(String url) {
        LogUtil.d("startMain()");

        try {
            if (url != null) {

                Intent callBrowser = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK and MULTIPLE_TASK open the link in a task of its own, leaving this
                // screen underneath to be resumed.
                callBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                callBrowser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callBrowser.setData(Uri.parse(url));
                IntroActivity.this.startActivity(callBrowser);

                // Set after startActivity so it is only true when the browser launch did not
                // throw; onResume uses it to go home on return.
                isPopupOpen = true;
            } else {

                Intent intent = new Intent(IntroActivity.this, HomeFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntroActivity.this.startActivity(intent);

                finish();
            }

        } catch (Exception e) {
            LogUtil.e(e);
            // 링크를 열 수 없으면 메인으로
            if (url != null) {
                startMain(null);
            }
        }
    }

    public void mainLogQuery() {
        // Sends the encrypted device id to the log endpoint with no handler, so the response and
        // any server error are ignored.
        LogUtil.d("contentsLogQuery Start ----------------------------------");
        try {
            String logUrl = getString(R.string.url_api_main_log);

            // Key and IV both come from string resources and are read through the application
            // context.
            StringEncrypter stringEncrypter = new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));

            Map<String, Object> params = new HashMap<String, Object>();
            // 디바이스 아이디
            params.put("device_id", stringEncrypter.encrypt(AndroidUtil.getDeviceId(this)));

            LogUtil.d("logUrl = " + logUrl);
            // The params map makes AQuery send the device id as form data; the empty callback name
            // and null handler mean nothing runs on completion.
            new AQuery(this).ajax(logUrl, params, JSONObject.class, null, "");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private boolean showIntroAlert() {

        // Returns true only when showAlertDialog was called; it returns false when the update flag
        // is not "Y", when the interval has not passed, or when any step throws, such as a missing
        // app info object.
        try {
            LogUtil.d("IntegrationAppInfo.getUpdateYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getUpdateYn());

            // 알림에 대한 작업이 필요한지 검토..
            if (AppInfoEnum.INSTANCE.getAppInfoObject().getUpdateYn().equalsIgnoreCase("Y")) {

                // 마지막에 표시된 시간을 검토
                SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME_INTRO, MODE_PRIVATE);
                // Both values are empty until showAlertDialog first saves them, so on a first run
                // the date check below differs from today and the notice is shown.
                String saveDate = pref.getString(PREFERENCE_KEY_INTRO_ALERT_DATE, "");// 날
                String saveTime = pref.getString(PREFERENCE_KEY_INTRO_ALERT_TIME, "");    // 시간

                String currentDate = DateUtil.getDate();
                String currentTime = DateUtil.getTime();

                LogUtil.d("saveDate = |" + saveDate + "|, saveTime = |" + saveTime + "|");
                LogUtil.d("currentDate = " + currentDate + ", currentTime = " + currentTime);

                // day가 다르면 알림창 노출
                if (!saveDate.equals(currentDate)) {
                    showAlertDialog(currentDate, currentTime);
                    return true;
                } else {

                    // 계산법이 저장된 날짜와 현재 날짜가 같으면 시간이 알림 노출 시간과 비교하여 노출 함.
                    LogUtil.d("alertHour  = " + AppInfoEnum.INSTANCE.getAppInfoObject().getViewCnt());
                    // This log line already parses both times, so a non-numeric saved or current
                    // time throws here and the method returns false through the outer catch.
                    LogUtil.d("(currentTime - saveTime)  = " + (Integer.valueOf(currentTime) - Integer.valueOf(saveTime)));

                    int alertHour = 0;
                    try {
                        // 2 가 들어올 경우 int형으로 casting 후 변수로 선언 함.
                        alertHour = 24 / AppInfoEnum.INSTANCE.getAppInfoObject().getViewCnt();
                    } catch (Exception e) {

                    }

                    LogUtil.d("alertHour = " + alertHour);
                    // Times are compared as plain integers with the hour count scaled by 100: with
                    // alertHour 12 the difference must reach 1200, so a saved 300 and a current
                    // 1530 differ by 1230 and the notice shows. With alertHour 0 any non-negative
                    // difference shows it.
                    if (Integer.valueOf(currentTime) - Integer.valueOf(saveTime) >= alertHour * 100) {
                        showAlertDialog(currentDate, currentTime);
                        return true;
                    }
                }

            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return false;
    }

    /**
     * The date and time are saved before the dialog is built. The interval in showIntroAlert
     * therefore counts from this call even when versionMsg is null, when no dialog is shown and
     * the home screen starts instead.
     */
    private void showAlertDialog(String currentDate, String currentTime) {
        // Saves the time, then either shows the notice dialog or, with no message text, goes
        // straight home; the dialog is not cancelable, so one of its two buttons decides what
        // happens next.
        try {

            // 알림 표시
            // 시간 저장
            {
                SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME_INTRO, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREFERENCE_KEY_INTRO_ALERT_DATE, currentDate);
                editor.putString(PREFERENCE_KEY_INTRO_ALERT_TIME, currentTime);
                // commit writes synchronously, so the saved time is already stored before any
                // button handler can start another screen.
                editor.commit();
            }

            // Without a message there is nothing to show, so home starts at once; showIntroAlert
            // still returns true because navigation has been handled here.
            if (AppInfoEnum.INSTANCE.getAppInfoObject().getVersionMsg() != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.string_common_info));
                alertDialog.setCancelable(false);
                alertDialog.setMessage(AppInfoEnum.INSTANCE.getAppInfoObject().getVersionMsg());
                alertDialog.setPositiveButton(getString(R.string.string_common_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            LogUtil.d("IntegrationAppInfo.getCloseYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn());
	                        // A type "3" intro banner is logged by its id when the user confirms;
	                        // other types and a missing banner are skipped.
	                        if (App.introBanner != null) {
		                        if (App.introBanner.getBtype().equals("3")) {
			                        App.contentsLogQuery(App.introBanner.getBannerId());
		                        }
		                    }

                            // 강제업데이트일 경우.
                            if (AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn().equalsIgnoreCase("Y")) {
                                if (AppInfoEnum.INSTANCE.getAppInfoObject().getUrl() != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(AppInfoEnum.INSTANCE.getAppInfoObject().getUrl()));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // No app can open the link; the failure is only logged and
                                        // the exit below still runs.
                                        LogUtil.e(e);
                                    }
                                }
                                App.exit();

                            } else {

                                // Not a forced update: a null url goes straight home, while a link
                                // opens in a browser and onResume later starts home.
                                startMain(AppInfoEnum.INSTANCE.getAppInfoObject().getUrl());
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.string_common_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            LogUtil.d("IntegrationAppInfo.getCloseYn() = " + AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn());
                            // 강제업데이트일 경우 확인 버튼 외에는 클릭 불가
                            if (AppInfoEnum.INSTANCE.getAppInfoObject().getCloseYn().equalsIgnoreCase("Y")) {
                                App.exit();
                            } else {
                                startMain(null);
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
                alertDialog.show();
            } else {
                startMain(null);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
