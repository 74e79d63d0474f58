/*
 * Application class that, when the process starts, stores the application context in a static
 * field, prepares external-storage folders, loads saved pedometer, unit and push settings into
 * static fields, and starts the pedometer service when needed. Almost every static helper reads
 * that context and one SharedPreferences file, so onCreate must have run before any of them is
 * called. Each setter writes its preference with a synchronous commit and then reloads the
 * matching static field from the file. Login state is a cookie string kept in the same
 * preferences, and step logs are sent only when that string holds a CK_NickIdx entry. GCM
 * registration runs off the main thread and stores the ID with the app version, so a new version
 * registers again.
 */
package com.health.walking;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.gcm.util.ServerUtilities;
import com.health.walking.object.BannerData;
import com.health.walking.security.StringEncrypter;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.AsyncHttpPost;
import com.elrotec.android.util.DispatchQueue;
import com.elrotec.android.util.FileUtils;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class, which covers the executeOnExecutor call in
 * registerInBackground that is guarded by a runtime SDK check.
 */
@SuppressLint("NewApi")
public class App extends Application {

    /**
     * Used as the folder name under external storage by makeAppFileDirectory and as the preference
     * file name in initPlayServices; it equals PREFERENCE_NAME, so both names open the same
     * preference file.
     */
    public static final String APP_NAME = "PowerWalking";
    /**
     * Sent to the push server on registration and unregistration, and printed in the startup
     * banner.
     */
    public static final String CURRENT_MARKET = "GOOGLE";
    public static final String PREFERENCE_NAME = "PowerWalking";
    public static final String PREFERENCE_KEY_PASSOMETER_ONOFF = "PREFERENCE_KEY_PASSOMETER_ONOFF"; // 만보계 온오프
    public static final String PREFERENCE_KEY_PASSOMETER_WALK_ONOFF = "PREFERENCE_KEY_PASSOMETER_WALK_ONOFF"; // 만보계 파워워킹
    public static final String PREFERENCE_KEY_GCM_ONOFF = "PREFERENCE_KEY_GCM_ONOFF"; // GCM On/Off
    public static final String PREFERENCE_KEY_GCM_LOG_YN = "PREFERENCE_KEY_GCM_LOG_YN"; // GCM 최종 로그 전송했는지
    public static final String PREFERENCE_KEY_GCM_PROPERTY_REG_ID = "PREFERENCE_KEY_GCM_PROPERTY_REG_ID"; // GCM REG ID
    public static final String PREFERENCE_KEY_PROPERTY_APP_VERSION = "PREFERENCE_KEY_PROPERTY_APP_VERSION"; // REG ID 저장 시 앱 버전

    public static final String PREFERENCE_KEY_SENSITIVITY = "PREFERENCE_KEY_SENSITIVITY"; // 만보계 감도
    public static final String PREFERENCE_KEY_DISTANCE = "PREFERENCE_KEY_DISTANCE"; // 거리단위 - 만보계
    public static final String PREFERENCE_KEY_WEIGHT = "PREFERENCE_KEY_WEIGHT"; // 무게단위 - 만보계
    /**
     * Holds the whole cookie string passed to setLogin; isLogin and getCookieNickIdx read login
     * state only from this entry, not from the WebView cookie store.
     */
    public static final String PREFERENCE_KEY_LOGIN_COOKIES = "PREFERENCE_KEY_LOGIN_COOKIES"; // 로그인 쿠키
    public static final String APP_COOKIE_NICK_IDX = "CK_NickIdx"; // 로그인 성공유무 쿠키 (CK_NickIdx)

    public static final String APP_LOGIN_PW = "passwd"; // 저장된 비밀번호
    public static final String APP_LOGIN_NICK = "nickName"; // 로그인 성공유무 쿠키 (nickName)

    private static File appDir;
    /**
     * Mirror of the stored on/off setting, refreshed by checkPassometerService, setPedometerONOFF
     * and exit; volatile so a write on one thread is seen by readers on others.
     */
    public static volatile boolean isPassometerOn;
    /**
     * Mirror of the walk-mode setting; onCreate replaces this initializer through
     * initPedometerRunMode, whose default is also true.
     */
    public static volatile boolean isWalking = false;
    /**
     * Application context assigned first in onCreate and null until then; most static helpers call
     * methods on it directly.
     */
    public static volatile Context context = null;
    public static volatile boolean isLangKr = false;

    /**
     * Sensitivity maps to a threshold as SHAKE_THRESHOLD_DEFAULT plus
     * SHAKE_THRESHOLD_DATA[position] times SHAKE_THRESHOLD_GAP, so the seven positions give 340 to
     * 520 in steps of 30.
     */
    private static int SHAKE_THRESHOLD_DEFAULT = 430;
    private static int SHAKE_THRESHOLD_GAP = 30;
    private static int[] SHAKE_THRESHOLD_DATA = {-3, -2, -1, 0, 1, 2, 3};
    /**
     * Index into SHAKE_THRESHOLD_DATA, valid from 0 to 6; the default 3 selects offset 0, so the
     * threshold is exactly 430.
     */
    public static volatile int SHAKE_THRESHOLD_POSITION = 3;
    /**
     * Derived value; the 485 here is overwritten when onCreate calls initPedometerData, which
     * gives 430 for the default position.
     */
    public static volatile int SHAKE_THRESHOLD = 485;

    public static String[] DISTANCE_DATA = {"km", "mi"};
    public static String[] DISTANCE_DATA_H = {"km/h", "mi/h"};
    /**
     * Index shared by DISTANCE_DATA and DISTANCE_DATA_H, so 0 reads km and km/h and 1 reads mi and
     * mi/h; any other value makes the log lines in initDistanceData and setDistanceData throw
     * ArrayIndexOutOfBoundsException.
     */
    public static volatile int DISTANCE_POSITION = 0;

    public static String[] WEIGHT_DATA = {"kg", "lb"};
    /**
     * Index into WEIGHT_DATA, 0 for kg and 1 for lb; outside that range the log lines in
     * initWeightData and setWeightData throw.
     */
    public static volatile int WEIGHT_POSITION = 0;

    public static BannerData bottomBanner, introBanner;

    /**
     * Created lazily in initPlayServices or registerInBackground; the work queued by
     * sendRegistrationIdToBackend uses it, so it must be set before that work runs.
     */
    private GoogleCloudMessaging gcm;
    /**
     * Registration ID loaded at startup; it is an empty string when none is stored or when the
     * stored one belongs to another app version.
     */
    private String regid;

    @Override
    public void onCreate() {

        System.out.println("");
        System.out.println("HealthWalking Application");
        System.out.println("");

        LogUtil.e("---------------------------------------------------");
        LogUtil.e("---------------------- HealthWalking -----------------------");
        LogUtil.e("----------------------" + CURRENT_MARKET + "-----------------------");
        LogUtil.e("---------------------------------------------------");

        // Must come first: the later steps reach SharedPreferences, system services and the
        // package manager through this static field.
        context = getApplicationContext();
        LogUtil.d("context = " + context);

        // 앱 관련 디렉토리 생성
        makeAppFileDirectory();
        // 앱내 사용 공통 문자열 설정
        setMsgString();

        // isLangKr becomes true only when the system language code is exactly ko; every other
        // locale gives false.
        setLangKr();

        // GCM
        initPlayServices();

        // Runs on every process start, so the pedometer service is started here whenever the
        // setting is on and the service is not found running.
        checkPassometerService();

        // Each init call loads one stored setting into its static mirror; a stored index outside
        // its array's range throws here and aborts the rest of onCreate.
        initDistanceData();

        initPedometerData();

        initPedometerRunMode();

        initWeightData();

        // 만보계용 DB
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Builds a four-digit year followed by a zero-padded month number, adding 1 because
        // Calendar months count from 0; a month index of 2 ends the name with 03.
        String tableName = String.format("%4d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        LogUtil.i("tableName = " + tableName);
        // The manager is built with this month's table name and closed at once, so only the work
        // its constructor does is kept.
        DBManager db = new DBManager(this, tableName);
        db.close();

        // Display metrics are only logged; any failure here is caught so it cannot stop startup.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            LogUtil.i("displayMetrics.widthPixels = " + displayMetrics.widthPixels);
            LogUtil.i("displayMetrics.heightPixels = " + displayMetrics.heightPixels);
            LogUtil.i("displayMetrics.densityDpi = " + displayMetrics.densityDpi);
            LogUtil.i("displayMetrics.density = " + displayMetrics.density);
            LogUtil.i("displayMetrics.scaledDensity = " + displayMetrics.scaledDensity);
            LogUtil.i("displayMetrics.xdpi = " + displayMetrics.xdpi);
            LogUtil.i("displayMetrics.ydpi = " + displayMetrics.ydpi);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        super.onCreate();
    }

    /**
     * One named DispatchQueue shared by all callers; sendRegistrationIdToBackend posts its network
     * work here so it runs off the caller's thread.
     */
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /**
     * 공통 메세지 배열 설정
     */
    public static String[] APP_MSG_STRING = null;

    /**
     * Fills APP_MSG_STRING from the message_code array resource; the array stays null until
     * onCreate runs.
     */
    private void setMsgString() {
        APP_MSG_STRING = getResources().getStringArray(R.array.message_code);
    }

    private void setLangKr() {
        Locale systemLocale = getResources().getConfiguration().locale;
        String strSystemLanguage = systemLocale.getLanguage();
        isLangKr = strSystemLanguage.equals("ko");
    }

    @Override
    public void onTerminate() {
        System.out.println("onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        System.out.println("onLowMemory");
        super.onLowMemory();
    }

    /**
     * Returns the application context stored in onCreate, or null before that.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Set by makeAppFileDirectory; both stay null when external storage is not mounted, so callers
     * must check for null.
     */
    private static String dirPicturePath;
    private static String dirTmpPath;

    /**
     * Called from onCreate on each start; the tmp folder is deleted with its contents and then
     * recreated, while the picture folder and its files are kept.
     */
    public static void makeAppFileDirectory() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appDir = new File(Environment.getExternalStorageDirectory(), App.APP_NAME);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            File picDir = new File(appDir.getAbsoluteFile() + File.separator + "picture");
            if (!picDir.exists()) {
                picDir.mkdir();
            }

            File tmpDir = new File(appDir.getAbsoluteFile() + File.separator + "tmp");
            // Deleting before the exists check means the tmp folder is recreated empty on every
            // call.
            FileUtils.deleteDir(tmpDir.getAbsolutePath());
            if (!tmpDir.exists())
                tmpDir.mkdir();

            dirPicturePath = picDir.getAbsolutePath();
            dirTmpPath = tmpDir.getAbsolutePath();

        } else { // 외부 저장소가 마운트되지 않은 경우
            // All three are cleared, so getAppFileDirPath, getDirPicturePath and getDirTempPath
            // report null instead of paths from an earlier call.
            appDir = null;
            dirPicturePath = null;
            dirTmpPath = null;
        }
    }

    /**
     * Returns null when appDir was never set or storage was unmounted: the null dereference is
     * caught and logged instead of thrown.
     */
    public static String getAppFileDirPath() {
        String path = null;
        try {
            path = appDir.getAbsolutePath();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return path;
    }

    public static String getDirPicturePath() {
        return dirPicturePath;
    }

    public static String getDirTempPath() {
        return dirTmpPath;
    }

    /**
     * 앱 종료
     */
    public static void exit() {
        // Clears the tmp folder and finishes the intro screen if it is still open, then kills the
        // process only when the pedometer setting is off; while it is on, the process is left
        // running.
        LogUtil.e("다이어트 앱 종료");

        // Each step has its own try, so a failure, such as appDir being null when storage was
        // unmounted, does not skip the later steps.
        try {
            // SD카드의 임시 파일 삭제(tmp file delete.)
            File tmpDir = new File(appDir.getAbsoluteFile() + File.separator + "tmp");
            FileUtils.deleteDir(tmpDir.getAbsolutePath());
        } catch (Throwable e) {

        }
        try {
            /**
             * intro 종료
             */
            if (IntroActivity.instance != null) {
                // Clearing the static reference after finish lets later callers see that the intro
                // screen is already gone.
                IntroActivity.instance.finish();
                IntroActivity.instance = null;
            }
        } catch (Throwable e) {

        }

        try {
            /**
             * 프로세스 죽이기
             */
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // A missing key counts as on, as in checkPassometerService(), so the process is kept.
            isPassometerOn = prefs.getBoolean(PREFERENCE_KEY_PASSOMETER_ONOFF, true);

            if (!isPassometerOn) {
                // The pedometer database is closed before killProcess, which ends the process at
                // once and leaves no later point to close it.
                DBPassometerManager dbPassometerManager = DBPassometerManager.getInstance(context);
                dbPassometerManager.close();

                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                LogUtil.i("만보계 동작 중이라 프로세스는 죽이지 않음.");
            }
        } catch (Exception ex) {
            LogUtil.e("kill Process exception = " + ex);
        }
    }

    /**
     * 만보계 서비스 실행 여부를 확인하고 설정값에 따라 서비스를 시작하거나 중지
     */
    public static void checkPassometerService() {
        // A service counts as running only when its class name equals the same string used as the
        // intent action below; at most 100 running services are examined.
        try {
            boolean isServiceRun = false;

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(100);

            for (ActivityManager.RunningServiceInfo run : rs) {
                LogUtil.i("Service Name = " + run.service.getClassName());
                if (run.service.getClassName().equals("com.health.walking.passometer.service")) {
                    isServiceRun = true;
                    break;
                }
            }

            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Default true: with no stored setting the pedometer counts as on. exit() reads the
            // same key with the same default.
            isPassometerOn = prefs.getBoolean(PREFERENCE_KEY_PASSOMETER_ONOFF, true);
            LogUtil.i("isPassometerOn = " + isPassometerOn);
            LogUtil.i("isServiceRun = " + isServiceRun);

            if (isPassometerOn && isServiceRun == false) {
                // The service is addressed by an implicit intent action, not by a class.
                Intent i = new Intent("com.health.walking.passometer.service");
                context.startService(i);
            } else {
                try {
                    Intent i = new Intent("com.health.walking.passometer.service");
                    context.stopService(i);
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * commit writes synchronously, so reading the key back right after yields the value just
     * stored, and the static mirror is refreshed from it.
     */
    public static void setPedometerONOFF(boolean onoff) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(PREFERENCE_KEY_PASSOMETER_ONOFF, onoff);
        e.commit();

        isPassometerOn = prefs.getBoolean(PREFERENCE_KEY_PASSOMETER_ONOFF, true);
        LogUtil.i("===========================================================");
        LogUtil.i("PREFERENCE_KEY_PASSOMETER_ONOFF = " + isPassometerOn);
        LogUtil.i("===========================================================");
    }

    /**
     * Walk mode defaults to true when it was never saved.
     */
    public static void initPedometerRunMode() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        isWalking = prefs.getBoolean(PREFERENCE_KEY_PASSOMETER_WALK_ONOFF, true);

        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
        LogUtil.i("PREFERENCE_KEY_PASSOMETER_WALK = " + isWalking);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * Same write-then-reload pattern as setPedometerONOFF, for the walk-mode key.
     */
    public static void setPedometerRunMode(boolean isWalk) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(PREFERENCE_KEY_PASSOMETER_WALK_ONOFF, isWalk);
        e.commit();

        isWalking = prefs.getBoolean(PREFERENCE_KEY_PASSOMETER_WALK_ONOFF, true);
        LogUtil.i("===========================================================");
        LogUtil.i("PREFERENCE_KEY_PASSOMETER_WALK = " + isWalking);
        LogUtil.i("===========================================================");
    }

    /**
     * Loads the saved sensitivity position, 3 when never saved, and derives SHAKE_THRESHOLD from
     * it.
     */
    public static void initPedometerData() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SHAKE_THRESHOLD_POSITION = prefs.getInt(PREFERENCE_KEY_SENSITIVITY, 3);
        // Worked example: position 5 reads offset 2, so the threshold is 430 + 2 × 30 = 490;
        // position 0 gives 430 − 90 = 340.
        SHAKE_THRESHOLD = (SHAKE_THRESHOLD_DEFAULT + (SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION] * SHAKE_THRESHOLD_GAP));

        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
        LogUtil.i("SHAKE_THRESHOLD_POSITION = " + SHAKE_THRESHOLD_POSITION);
        LogUtil.i("SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION] = " + SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION]);
        LogUtil.i("SHAKE_THRESHOLD = " + SHAKE_THRESHOLD);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * Position must be 0 to 6; it is saved first and the threshold is then recomputed from the
     * saved value, so a position outside that range throws at the array lookup after it has been
     * saved.
     */
    public static void setPedometerData(int position) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(PREFERENCE_KEY_SENSITIVITY, position);
        e.commit();

        SHAKE_THRESHOLD_POSITION = prefs.getInt(PREFERENCE_KEY_SENSITIVITY, 3);
        SHAKE_THRESHOLD = (SHAKE_THRESHOLD_DEFAULT + (SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION] * SHAKE_THRESHOLD_GAP));

        LogUtil.i("===========================================================");
        LogUtil.i("=============position = " + position + "=======================");
        LogUtil.i("===========================================================");
        LogUtil.i("SHAKE_THRESHOLD_POSITION = " + SHAKE_THRESHOLD_POSITION);
        LogUtil.i("SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION] = " + SHAKE_THRESHOLD_DATA[SHAKE_THRESHOLD_POSITION]);
        LogUtil.i("SHAKE_THRESHOLD = " + SHAKE_THRESHOLD);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }


    /**
     * Loads the distance unit index, 0 (km) when never saved.
     */
    public static void initDistanceData() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        DISTANCE_POSITION = prefs.getInt(PREFERENCE_KEY_DISTANCE, 0);

        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
        LogUtil.i("DISTANCE_POSITION = " + DISTANCE_POSITION);
        LogUtil.i("DISTANCE_DATA[DISTANCE_POSITION] = " + DISTANCE_DATA[DISTANCE_POSITION]);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * Saves the index, reloads DISTANCE_POSITION from preferences and logs the unit it selects.
     */
    public static void setDistanceData(int position) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(PREFERENCE_KEY_DISTANCE, position);
        e.commit();

        DISTANCE_POSITION = prefs.getInt(PREFERENCE_KEY_DISTANCE, 0);

        LogUtil.i("===========================================================");
        LogUtil.i("=============position = " + position + "=======================");
        LogUtil.i("===========================================================");
        LogUtil.i("DISTANCE_POSITION = " + DISTANCE_POSITION);
        LogUtil.i("DISTANCE_DATA[DISTANCE_POSITION] = " + DISTANCE_DATA[DISTANCE_POSITION]);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * Loads the weight unit index, 0 (kg) when never saved.
     */
    public static void initWeightData() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        WEIGHT_POSITION = prefs.getInt(PREFERENCE_KEY_WEIGHT, 0);

        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
        LogUtil.i("WEIGHT_POSITION = " + WEIGHT_POSITION);
        LogUtil.i("WEIGHT_DATA[WEIGHT_POSITION] = " + WEIGHT_DATA[WEIGHT_POSITION]);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * Saves the index, reloads WEIGHT_POSITION from preferences and logs the unit it selects.
     */
    public static void setWeightData(int position) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(PREFERENCE_KEY_WEIGHT, position);
        e.commit();

        WEIGHT_POSITION = prefs.getInt(PREFERENCE_KEY_WEIGHT, 0);

        LogUtil.i("===========================================================");
        LogUtil.i("=============position = " + position + "=======================");
        LogUtil.i("===========================================================");
        LogUtil.i("WEIGHT_POSITION = " + WEIGHT_POSITION);
        LogUtil.i("WEIGHT_DATA[WEIGHT_POSITION] = " + WEIGHT_DATA[WEIGHT_POSITION]);
        LogUtil.i("===========================================================");
        LogUtil.i("===========================================================");
    }

    /**
     * 로그인 여부 확인
     *
     * @return 저장된 쿠키에 CK_NickIdx 가 있으면 true
     */
    public static boolean isLogin() {
        // Login depends only on the saved cookie string holding a CK_NickIdx entry; an entry with
        // an empty value yields an empty string, which still counts as logged in.
        return getCookieNickIdx() != null;
    }

    /**
     * 로그인 쿠키 설정
     */
    public static void setLogin(String cookieStr) {
        // Passing null logs out: the WebView cookie store is cleared and the preference entry is
        // removed, since SharedPreferences treats a null string as a removal. A non-null value is
        // saved as given, and the WebView cookies are left as they are.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieStr == null) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }
        cookieSyncManager.sync();
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PREFERENCE_KEY_LOGIN_COOKIES, cookieStr);
        e.commit();

        LogUtil.d("prefs.getString(PREFERENCE_KEY_LOGIN_COOKIES, null) != null : "
                + (prefs.getString(PREFERENCE_KEY_LOGIN_COOKIES, null) != null));
    }

    /**
     * 로그인 사용자 NICK IDX
     *
     * @return 저장된 쿠키의 CK_NickIdx 값, 없으면 null
     */
    public static String getCookieNickIdx() {
        // Any failure, such as a null context, is caught and logged, and the method then returns
        // null, which reads as not logged in.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            String loginCookie = prefs.getString(PREFERENCE_KEY_LOGIN_COOKIES, null);
            LogUtil.i("loginCookie != null : " + (loginCookie != null));

            if (loginCookie != null) {
                // Example: a=1; CK_NickIdx=42; b=2 splits into a=1, CK_NickIdx=42 with a leading
                // space, and b=2 with a leading space; the second piece matches, and removing the
                // prefix and trimming gives 42.
                String[] cookies = loginCookie.split(";");
                LogUtil.i("cookies = " + (cookies == null ? null : cookies.length));
                for (String keyvalue : cookies) {
                    // The first piece that contains the name is used, and later pieces are not
                    // examined.
                    if (keyvalue.contains(APP_COOKIE_NICK_IDX)) {
                        LogUtil.e("RESULT found");
                        // replaceAll treats the prefix as a regex; it has no special characters,
                        // so the literal text is removed.
                        return keyvalue.replaceAll("CK_NickIdx=", "").trim();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * GCM init 함수.
     */
    private void initPlayServices() {
        // Registration is skipped when Play Services is not usable or push is turned off; push
        // counts as on when it was never saved.
        if (checkPlayServices()) {
            // APP_NAME and PREFERENCE_NAME have the same value, so this reads the same preference
            // file as the other settings.
            boolean pushYn = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE).getBoolean(PREFERENCE_KEY_GCM_ONOFF, true);
            if (pushYn) {
                gcm = GoogleCloudMessaging.getInstance(this);

                // REGID 를 얻어옴
                regid = getRegistrationId();

                // An empty ID, whether never stored or stored under another app version, starts
                // background registration with retries; a valid stored ID instead makes this start
                // send registration to the server again.
                if (regid.length() == 0) {
                    // REGID 가 없을 때 백그라운드로 REGID 를 등록한다.
                    registerInBackground();
                } else {
                    sendRegistrationIdToBackend(true);
                }
            }
        } else {
            LogUtil.d("No valid Google Play Services APK found.");
        }
    }

    /**
     * True only for a SUCCESS result; any other status returns false, and the user is not
     * prompted.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string rather than null for both the not-stored case and the
     * version-changed case, so callers test only the length.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PREFERENCE_KEY_GCM_PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            LogUtil.d("Registration not found.");
            return "";
        }

        // 앱 버전 변경시 REG ID 갱신
        int registeredVersion = prefs.getInt(PREFERENCE_KEY_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // The default Integer.MIN_VALUE never equals a real version code, so an ID stored without
        // a version is treated as stale.
        if (registeredVersion != currentVersion) {
            LogUtil.d("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Opens this Application's PREFERENCE_NAME file whatever context is passed.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the versionCode of this package; a missing package is rethrown as a RuntimeException
     * instead of returning a value.
     */
    public static int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        // Tries register up to 1000 times; it returns true at the first success and false only
        // after every attempt has failed.
        AsyncTask<String, String, Boolean> asyncTask = new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                boolean flag = false;
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // Backoff: each failure waits 5 seconds, except every 20th failure, which waits 30
                // minutes (1800000 ms); an interrupted wait is logged and the next attempt starts
                // at once.
                for (int count = 1; count <= 1000; count++) {
                    try {
                        // Blocking network call, which is why this loop runs inside an AsyncTask.
                        regid = gcm.register("YOUR_GCM_SENDER_ID");

                        // REG ID 를 서버로 전송, 서버가 받으면 저장함.
                        sendRegistrationIdToBackend(true);
                        // sendRegistrationIdToBackend only queues work, so success here means
                        // register returned an ID; delivery to the server is handled and logged on
                        // globalQueue.
                        flag = true;
                        break;
                    } catch (Exception e) {
                        LogUtil.e(e);
                        // 실패 시 5초 후 재시도, 20회마다 30분 대기
                        try {
                            if (count % 20 == 0)
                                Thread.sleep(1800000);
                            else
                                Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            LogUtil.e(e1);
                        }
                    }
                }
                return flag;
            }

        };
        // From Honeycomb on, execute runs tasks one at a time on a serial executor; the thread
        // pool keeps this long retry loop from holding up other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            asyncTask.execute(null, null, null);
        }
    }

    /**
     * GCM 서버에 register 처리를 위한 핸들러
     *
     */
    public void sendRegistrationIdToBackend(boolean register) {

        if (register) {
            // Work runs later on globalQueue, not on the caller's thread. The ID is stored only
            // once the server took it; on failure it is logged and left unstored, so the next
            // start registers again.
            globalQueue.postRunnable(new Runnable() {
                public void run() {
                    try {
                        // Key and IV come from string resources; the phone number is URL-encoded
                        // as UTF-8 before it is encrypted.
                        StringEncrypter encrypter = new StringEncrypter(getContext().getString(R.string.security_key), getContext().getString(R.string.security_iv));
                        String encPhoneNum = encrypter.encrypt(URLEncoder.encode(AndroidUtil.getPhoneNum(getContext()), "utf-8"));

                        // A fresh ID is fetched here instead of reusing regid, and that ID is the
                        // one sent and stored.
                        String regId = gcm.register("YOUR_GCM_SENDER_ID");
                        ServerUtilities.register(context, regId, AndroidUtil.getDeviceId(context), CURRENT_MARKET, encPhoneNum);
                        storeRegistrationId(context, regId);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
        } else {
            // GCM RegID 등록 해제
            globalQueue.postRunnable(new Runnable() {
                // The unregister path fetches a current ID through register and passes it to
                // ServerUtilities.unregister; any failure is dropped without logging.
                public void run() {
                    try {
                        StringEncrypter encrypter = new StringEncrypter(getContext().getString(R.string.security_key), getContext().getString(R.string.security_iv));
                        encrypter.encrypt(URLEncoder.encode(AndroidUtil.getPhoneNum(getContext()), "utf-8"));

                        ServerUtilities.unregister(context, gcm.register("YOUR_GCM_SENDER_ID"), AndroidUtil.getDeviceId(context), CURRENT_MARKET);
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Saves the ID together with the current versionCode, which getRegistrationId compares later
     * so that an updated app registers again.
     */
    private void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion();
        LogUtil.e("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_KEY_GCM_PROPERTY_REG_ID, regid);
        editor.putInt(PREFERENCE_KEY_PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Copies server cookies into the WebView cookie store for the community URL, then saves the
     * combined cookie string as the login state through setLogin.
     */
    public static void setCookie(List<Cookie> nvps) {
        try {

            // 쿠키 설정
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
            // called first, which the line above ensures.
            CookieSyncManager.getInstance().startSync();

            if (!nvps.isEmpty()) {
                for (int i = 0; i < nvps.size(); i++) {
                    String value = nvps.get(i).getName() + "=" + nvps.get(i).getValue();
                    // Each cookie is set as name=value on the same URL, so getCookie below returns
                    // them all together; an empty list adds nothing, and only cookies already
                    // stored for that URL are read back.
                    cookieManager.setCookie(context.getString(R.string.url_community_main), value);
                }
            }

            // 쿠키 반영 대기
            Thread.sleep(500);
            // Read after a 500 ms pause; the result is the URL's cookies joined with semicolons,
            // which is the form getCookieNickIdx later splits.
            String cookie = CookieManager.getInstance().getCookie(context.getString(R.string.url_community_main));
            // If no cookie is stored, the string is null and decode throws; the exception is
            // logged, setLogin is never reached, and the previous login state stays.
            cookie = URLDecoder.decode(cookie, "utf-8");
            LogUtil.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            LogUtil.e("cookie set : " + (cookie != null));
            LogUtil.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

            App.setLogin(cookie);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 배너 클릭 로그
     *
     * @param strBannerId
     */
    public static void contentsLogQuery(String strBannerId) {
        LogUtil.d("contentsLogQuery Start ----------------------------------");
        // The banner ID is inserted into the click-log URL format string and the request goes out
        // through AQuery; nothing in this class reads the response.
        String logUrl = String.format(App.context.getString(R.string.url_api_banner_click_log), strBannerId);
        LogUtil.d("logUrl = " + logUrl);
        AQuery aq = new AQuery(App.context);
        aq.ajax(logUrl, JSONObject.class, App.context, "");
    }

    /**
     * 만보기 로그 업데이트..
     */
    public static void updateStepLog(int stepCount, String timestamp) {
        LogUtil.d("updateStepLogQuery Start ----------------------------------");
        try {
            // The network state is only logged; it does not decide whether the request is sent.
            LogUtil.i("network?=" + isOnline());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Step logs go out only for a logged-in user, with the parameters CK_NickIdx, steps and t.
        if (App.isLogin()) {
            String url = App.context.getString(R.string.url_api_statistic_log);
            LogUtil.d("app info url = " + url);
            Map<String, String> m = new HashMap<String, String>();
            m.put("CK_NickIdx", App.getCookieNickIdx());
            m.put("steps", String.valueOf(stepCount));
            m.put("t", timestamp);
            LogUtil.d("params.toString() = " + m.toString());
            AQuery aq = new AQuery(App.context);
            // The callback only logs the URL, body and status; a failed request is not retried.
            aq.ajax(url, m, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    try {
                        LogUtil.d("url = " + url + "\nobject = " + object);
                        LogUtil.d(status);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

            });
        }
    }

    /**
     * 만보기 로그 업데이트..
     */
    public static void updateStepLogPostAsync(int stepCount, String timestamp) {
        try {
            LogUtil.i("network?=" + isOnline());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Same login check and parameters as updateStepLog, posted through AsyncHttpPost instead
        // of AQuery.
        if (App.isLogin()) {
            String url = App.context.getString(R.string.url_api_statistic_log);
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("CK_NickIdx", App.getCookieNickIdx());
            m.put("steps", String.valueOf(stepCount));
            m.put("t", timestamp);

            AsyncHttpPost asyncHttpPost = new AsyncHttpPost(m);
            asyncHttpPost.execute(url);
        }
    }

    /**
     * 만보기 로그 업데이트..
     */
    public static void updateStepLogPost(int stepCount, String timestamp) throws IOException {
        try {
            LogUtil.i("network?=" + isOnline());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Blocking version: the POST runs on the caller's thread and failures surface as
        // exceptions, so callers must keep it off the main thread.
        if (App.isLogin()) {
            String url = App.context.getString(R.string.url_api_statistic_log);
            Map<String, String> m = new HashMap<String, String>();
            m.put("CK_NickIdx", App.getCookieNickIdx());
            m.put("steps", String.valueOf(stepCount));
            m.put("t", timestamp);

            URL postUrl;
            try {
                postUrl = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL is rethrown as an unchecked IllegalArgumentException, not as the
                // declared IOException.
                throw new IllegalArgumentException("invalid url: " + url);
            }
            StringBuilder bodyBuilder = new StringBuilder();
            // Pairs are joined as key=value with an ampersand between them, in HashMap iteration
            // order rather than insertion order; for example, three entries give three pairs and
            // two ampersands.
            Iterator<Map.Entry<String, String>> iterator = m.entrySet().iterator();
            // constructs the POST body using the parameters
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                bodyBuilder.append(param.getKey()).append('=')
                        .append(param.getValue());
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
            String body = bodyBuilder.toString();
            LogUtil.v("Posting '" + body + "' to " + url);
            byte[] bytes = body.getBytes();

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) postUrl.openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Fixed-length streaming sends a Content-Length of exactly bytes.length, so the
                // bytes written below must match that count.
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                // post the request
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
                // handle the response
                int status = conn.getResponseCode();
                // Any status other than 200 becomes an IOException, and the finally block still
                // disconnects.
                if (status != HttpURLConnection.HTTP_OK) {
                    // If response is not success
                    throw new IOException("Post failed with error code " + status);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Scans every installed application for an exact package name match and returns true at the
     * first hit.
     */
    public static boolean packageCheck(String packageName) {
        boolean getPackage = false;
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        ApplicationInfo app;
        int nSize = appList.size();
        for (int i = 0; i < nSize; i++) {
            app = appList.get(i);
            if (app.packageName.equals(packageName)) {
                getPackage = true;
                break;
            }
        }

        return getPackage;

    }

    public static void onClickBanner(BannerData linkData) {
        // The banner link is treated as a package name: an installed app is launched, and any
        // other name opens its store page through a market URI.
        if (App.packageCheck(linkData.getLinkUrl())) {
            PackageManager packageManager = App.context.getPackageManager();
            //패키지 설치 유무 확인
            Intent intent = packageManager.getLaunchIntentForPackage(linkData.getLinkUrl());
            // getLaunchIntentForPackage returns null for a package without a launcher activity,
            // and then nothing happens.
            if (intent != null) {//있다면 실행
                App.context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linkData.getLinkUrl()));
            // NEW_TASK is needed because the start comes from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            App.context.startActivity(intent);
        }
    }

    /**
     * Counts Wi-Fi or mobile in the CONNECTED or CONNECTING state as online; no other network
     * types are checked.
     */
    public static boolean isOnline() {
        boolean flag = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If getNetworkInfo returns null for Wi-Fi, the NullPointerException is caught and
            // false is returned without checking mobile.
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) { // connected to wifi
                LogUtil.i("wifi =" + wifi);
                flag = true;
            } else {
                NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { // connected to the mobile
                    LogUtil.i("mobile =" + mobile);
                    flag = true;
                }
            }
        } catch (NullPointerException e) {
            LogUtil.e(e);
        }
        return flag;
    }

}
