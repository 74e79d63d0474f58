/*
 * Login screen that posts a nickname and an encrypted password to the login URL. On success it
 * stores the response cookies through App.setCookie and closes. The layout is wrapped in a
 * VirtualKeyboardLayout, and its keyboard events switch the background image's scale type. If
 * external storage is not mounted, a non-cancelable alert offers only to close the screen. The
 * new-account button replaces this screen with AccountInfoActivity. getCookie reads a value from
 * the WebView cookie store.
 */
package com.health.walking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.health.walking.security.StringEncrypter;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.VirtualKeyboardLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener, VirtualKeyboardLayout.VirtualKeyboardListener {
	private ImageView loginImageView;
	private Button loginImageButton;
	
	private Button newAccountButton;
	private ImageButton topBackImageButton;

	private EditText nickEditText;
	private EditText pwEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			/* 가상 키보드 셋팅 */
			VirtualKeyboardLayout virtualLayout = new VirtualKeyboardLayout(this, R.layout.activity_login);
			setContentView(virtualLayout);

			topBackImageButton = (ImageButton) findViewById(R.id.activity_login_top_back_imagebutton);
			loginImageView = (ImageView) findViewById(R.id.activity_login_bg_imgeview);
			nickEditText = (EditText) findViewById(R.id.activity_login_id_edittext);
			pwEditText = (EditText) findViewById(R.id.activity_login_pw_edittext);
			loginImageButton = (Button) findViewById(R.id.activity_login_imagebutton);
			
			newAccountButton = (Button) findViewById(R.id.activity_login_nick_imagebutton);

			nickEditText.setNextFocusDownId(R.id.activity_login_pw_edittext);

			// 이벤트 리스너 등록
			loginImageButton.setOnClickListener(this);
			newAccountButton.setOnClickListener(this);
			topBackImageButton.setOnClickListener(this);

			// The alert cannot be cancelled, so its single button, which finishes the activity, is
			// the only way to dismiss it.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.sd_card_not_exits));
				builder.setPositiveButton(getString(R.string.string_common_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		LogUtil.d("v = "+view);
		// 백버튼 클릭 시
		if (view.equals(topBackImageButton)) {
			finish();
		}

		// 로그인 버튼 선택 시
		else if (view.equals(loginImageButton)) {
			try {
				// The loading dialog shown here is hidden either in the callback's finally block
				// or in the outer catch, if the request could not be started.
				LoadingDialog.show(this, false);
				String url = getString(R.string.url_login);
				LogUtil.d("login url = "+url);
				// The key and IV come from string resources. Only the password is encrypted, and
				// the nickname is sent as typed.
				StringEncrypter stringEncrypter = new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));
				Map<String, String> params = new HashMap<String, String>();
				params.put("nickName", nickEditText.getText().toString());
				params.put("passwd", stringEncrypter.encrypt(pwEditText.getText().toString()));
				
				LogUtil.d("params.keySet() = "+params.keySet());
				AQuery aQuery = new AQuery(App.getContext());
				// AQuery runs this callback after onClick returns, so its finally hides the loading
				// dialog when the request answers.
				aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {					
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						try {
							LogUtil.d("url = "+url+"\nobject = "+object);
							LogUtil.d("status"+status);
							// Any status other than 200 shows a network toast and clears the login
							// through App.setLogin(null).
							if(status.getCode()==200){
								if (object.getString("RESULT").equalsIgnoreCase("Y")) {
									//쿠키 정보를 받아 온다.
									List<Cookie> cookies = status.getCookies();
									LogUtil.e("##############################################");
									LogUtil.e("cookies.size() = " + cookies.size());
									LogUtil.e("##############################################");
									
									App.setCookie(cookies);
									AccountActivity.this.finish();
								} else {									
									String message = object.getString("MSG");
									// The last two characters of MSG are parsed as a 1-based index
									// into App.APP_MSG_STRING. For example, a message ending in
									// "03" shows entry 2. Non-digits or an index out of range
									// throw and land in the catch, which clears the login.
									message = message.substring(message.length() - 2, message.length());
									Toast.makeText(AccountActivity.this, App.APP_MSG_STRING[Integer.parseInt(message)-1], Toast.LENGTH_SHORT).show();									
								}
							}else{
								Toast.makeText(AccountActivity.this, AccountActivity.this.getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
								App.setLogin(null);
							}
						} catch (Exception e) {
							// This also catches a null JSON object or a missing RESULT or MSG key.
							LogUtil.e(e);
							App.setLogin(null);
						} finally {
							LoadingDialog.hide();
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				App.setLogin(null);
				LoadingDialog.hide();
			}
		}
		
		//닉네임 등록 하기
		else if (view.equals(newAccountButton)) {
			Intent accountIntent = new Intent(this, AccountInfoActivity.class);
			startActivity(accountIntent);
			// This screen finishes, so going back from the account screen does not return here.
			finish();
		}		
	}
	
    /**
     * Returns the text between the first and second '=' of the last ';'-separated cookie
     * containing cookieName, or null if none matches. Matching is by substring, so "id" also
     * matches "sid=5", and "tok=x=y" yields "x".
     */
    public String getCookie(String siteName,String cookieName){
        String cookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies == null) {
            return null;
        }
        String[] cookieList=cookies.split("[;]");
        for (String cookie : cookieList ){

            if(cookie.contains(cookieName)){
                String[] nameValue=cookie.split("[=]");
                cookieValue = nameValue[1];

            }
        }
        return cookieValue;
    }	

	/**
	 * 가상키보드 이벤트 처리 리스너
	 */
	@Override
	public void onVirtualKeyboardEvent(boolean isVisible) {
		// 가상키보드가 보여지는 모드인경우 호출
		if (isVisible) {
			// While the keyboard takes space, CENTER_CROP keeps the background's aspect ratio.
			// FIT_XY stretches it to the full view again once the keyboard is hidden.
			loginImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// 가상키보드가 감춰지는 모드인경우 호출
		else {
			loginImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
