/*
 * Shows one screen that either creates a member account or edits the logged-in member's account,
 * and onCreate picks the mode from App.isLogin(). In edit mode netReqNewMemberInfo loads the
 * member and fills nickname, country, sex and picture. In create mode the nickname is checked with
 * the server as it is typed, and the country is preselected from the device locale. The register
 * button validates the fields, posts a multipart form on a background thread and handles the JSON
 * reply on the UI thread; a successful create then logs in through netLoginRequest. Picture
 * changes arrive only through the public responsePictureImageView and deletePictureImageView
 * methods, which set thumbnailFile and thumbnailDeleted for the next upload.
 */
package com.health.walking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.health.walking.object.MemberObject;
import com.health.walking.security.StringEncrypter;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.ImageUtils;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.MultipartUtility;
import com.elrotec.android.util.VirtualKeyboardLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * The activity is its own click, spinner, keyboard and text listener, so onClick tells sources
 * apart by comparing the view it gets with the stored button fields.
 */
public class AccountInfoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, VirtualKeyboardLayout.VirtualKeyboardListener, TextWatcher {
    /**
     * Shown only in edit mode. The text of currentPassEditText is required there and is sent
     * encrypted as passwd.
     */
    private LinearLayout currentPasswordLayout;
    private EditText currentPassEditText;

	/**
	 * Set at the start of onCreate and cleared in onDestroy, so it is null whenever no account
	 * screen exists and any code reaching the activity through it has to check for null first.
	 */
	public static AccountInfoActivity instance = null;

	private TextView passEditTitleTextView;
	private EditText passEditText;
	private TextView passEditConfirmTitleTextView;
	private EditText passConfirmEditText;
	private Button maleButton;
	private Button femaleButton;
	private Spinner countrySpinner;
	private Button registerButton;

	private ImageView thumbnailBgImageView;
	private ImageView thumbnailImageView;
	private ImageButton cameraImageButton;

    /**
     * Resized JPEG written from the last picked picture. When it is null, register sends img_del=Y
     * instead of a user_img file part, and edit sends it only once the picture was deleted.
     */
    private File thumbnailFile;
    /**
     * Set by deletePictureImageView, so an edit without a new picture keeps the member's picture.
     */
    private boolean thumbnailDeleted;

	private LinearLayout nickEditLayout;
	private RelativeLayout nickViewLayout;
	private TextView nickTextView;
	private EditText nickNameEditText;
	private Button deleteButton;
	private LinearLayout nickResultLayout;
	private TextView nickResultTextView;

	private ImageButton topBackImageButton;
	private TextView topTitleTextView;
	private TextView topLogoutTextView;
	
	/**
	 * Spinner position copied by onItemSelected and sent as a decimal string in the country field.
	 * Both the create and the edit validation reject the value 0 as "no country chosen".
	 */
	private int countryCode;
	/**
	 * Holds "M" or "F" and is set only by onClickMaleButton and onClickFemaleButton. Create mode
	 * calls onClickMaleButton in onCreate, so there it is never null at submit time; in edit mode
	 * it stays null until the info reply arrives.
	 */
	private String sex;
	
	/**
	 * Bound to this activity and shared by the info, delete and nickname-check requests and by the
	 * picture loading in the info callback.
	 */
	private AQuery ajaxQuery;
	
	/**
	 * Stays null until a member info reply with status 200 is parsed. onClickViewPicture checks
	 * for null before it reads the thumbnail URL.
	 */
	private MemberObject memberInfo;

	/**
	 * The network_unknown message for a failed edit or register upload, run on the UI thread.
	 */
	private final Runnable networkUnknownDialog = new Runnable() {
		@Override
		public void run() {
			try {
				DialogUtils.simpleDialog(AccountInfoActivity.this, getString(R.string.network_unknown));
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Assigned first, before any view lookup, so the static reference exists even if a
            // later step throws into the catch below.
            instance = this;
            ajaxQuery = new AQuery(instance);

            // The layout is inflated inside a VirtualKeyboardLayout built from the resource id,
            // and setContentView receives that wrapper instead of the id.
            VirtualKeyboardLayout viewGroup = new VirtualKeyboardLayout(this, R.layout.activity_account_info);
            setContentView(viewGroup);

            topBackImageButton = (ImageButton) findViewById(R.id.activity_account_info_top_back_imagebutton);
            topTitleTextView = (TextView) findViewById(R.id.activity_account_info_top_title_textview);
            topLogoutTextView = (TextView) findViewById(R.id.activity_account_info_top_logout_textview);

            thumbnailBgImageView = (ImageView) findViewById(R.id.activity_account_info_bg);
            thumbnailImageView = (ImageView) findViewById(R.id.activity_account_info_thumbnail);
            cameraImageButton = (ImageButton) findViewById(R.id.activity_account_info_camera_imagebutton);


            nickEditLayout = (LinearLayout) findViewById(R.id.activity_account_info_nickname_edit_layout);
            nickViewLayout = (RelativeLayout) findViewById(R.id.activity_account_info_nickname_delete_layout);
            nickTextView = (TextView) findViewById(R.id.activity_account_info_nickname_delete_textview);
            nickNameEditText = (EditText) findViewById(R.id.activity_account_info_nickname_edittext);
            deleteButton = (Button) findViewById(R.id.activity_account_info_nickname_delete_button);
            nickResultLayout = (LinearLayout) findViewById(R.id.activity_account_info_nick_result_layout);
            nickResultTextView = (TextView) findViewById(R.id.activity_account_info_nick_result_textview);

            currentPasswordLayout = (LinearLayout) findViewById(R.id.activity_account_info_current_pw_edittext_layout);
            currentPassEditText = (EditText) findViewById(R.id.activity_account_info_current_pw_edittext);
			passEditTitleTextView = (TextView) findViewById(R.id.activity_account_info_pw_title);
			passEditText = (EditText) findViewById(R.id.activity_account_info_pw_edittext);
			passEditConfirmTitleTextView = (TextView) findViewById(R.id.activity_account_info_pw_confirm_title);
			passConfirmEditText = (EditText) findViewById(R.id.activity_account_info_pw_confirm_edittext);

            maleButton = (Button) findViewById(R.id.activity_account_info_sex_male_button);
            femaleButton = (Button) findViewById(R.id.activity_account_info_sex_female_button);

            countrySpinner = (Spinner) findViewById(R.id.activity_account_info_country_spinner);
            // The spinner rows come from R.array.country_code. The selected row index, not a code
            // string, is what becomes countryCode.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country_code, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(adapter);
            registerButton = (Button) findViewById(R.id.activity_account_info_agree_button);

            topBackImageButton.setOnClickListener(this);
            topLogoutTextView.setOnClickListener(this);
            thumbnailImageView.setOnClickListener(this);
            cameraImageButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            maleButton.setOnClickListener(this);
            femaleButton.setOnClickListener(this);
			registerButton.setOnClickListener(this);
			// The listener is attached before either mode calls setSelection, so the programmatic
			// selections here and in the info callback reach onItemSelected and update
			// countryCode.
			countrySpinner.setOnItemSelectedListener(this);

			// Edit mode shows logout, the current-password field and a read-only nickname, and
			// relabels the password fields as new-password fields. Create mode shows the editable
			// nickname with its availability result.
			if (App.isLogin()) {
				topLogoutTextView.setVisibility(View.VISIBLE);
				topTitleTextView.setText(getString(R.string.string_account_info_title_edit));
                currentPasswordLayout.setVisibility(View.VISIBLE);
				nickResultLayout.setVisibility(View.GONE);
				nickEditLayout.setVisibility(View.GONE);
				nickViewLayout.setVisibility(View.VISIBLE);
                topLogoutTextView.setVisibility(View.VISIBLE);
                passEditTitleTextView.setText(R.string.string_account_info_pw_new);
                passEditConfirmTitleTextView.setText(R.string.string_account_info_pw_new);
				passEditText.setHint(R.string.string_account_info_pass_typing_new);
				passConfirmEditText.setHint(R.string.string_account_info_pass_typing_new_confirm);

				// The fields fill in asynchronously. Until the reply arrives, sex is still null,
				// and submitting fails the sex check.
				netReqNewMemberInfo();
            } else {
				// The text watcher is attached only in create mode, so nickname availability
				// requests are sent only while registering and never for the fixed nickname in
				// edit mode.
				nickNameEditText.addTextChangedListener(this);
				topLogoutTextView.setVisibility(View.GONE);
				topTitleTextView.setText(getString(R.string.string_account_info_title_new));
                currentPasswordLayout.setVisibility(View.GONE);
				nickResultLayout.setVisibility(View.VISIBLE);
				nickEditLayout.setVisibility(View.VISIBLE);
				nickViewLayout.setVisibility(View.GONE);
                passEditTitleTextView.setText(R.string.string_account_info_pw);
                passEditConfirmTitleTextView.setText(R.string.string_account_info_pw);
				passEditText.setHint(R.string.string_account_info_pass_typing);
				passConfirmEditText.setHint(R.string.string_account_info_pass_typing_confirm);
                // Selects male by default so that a new registration always starts with a sex
                // value.
                onClickMaleButton();
                
                Locale locale = getResources().getConfiguration().locale;
                String contury = locale.getDisplayCountry();
                String conturyCode = locale.getCountry();
                String lang = locale.getLanguage();
                
                LogUtil.e("locale=" + locale);
                LogUtil.e("contury=" + contury);
                LogUtil.e("conturyCode=" + conturyCode);
                LogUtil.e("lang=" + lang);
                
                // The locale's two-letter country code is trimmed and matched against
                // R.array.nationCode to pick the initial spinner row.
                countrySpinner.setSelection(setInitNation(conturyCode.trim()));
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }
	
	// Spinner position of the given country code (nation list index + 1); the list length if not found
	private int setInitNation(String conturyCode) {
		String[] nationCode = getResources().getStringArray(R.array.nationCode);
		
		int returnCode = nationCode.length;
		for(int i = 0; i < nationCode.length; i++) {
			LogUtil.i("conturyCode=" + conturyCode + ";nationCode[returnCode]=" + nationCode[i] + ";returnCode=" + i);
			if(nationCode[i].equals(conturyCode)) {
				returnCode = i + 1;
				break;
			}
		}
		return returnCode;
	}


	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so that the static reference never points at a destroyed
		// activity.
		instance = null;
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
		// Back simply finishes the screen with no confirmation, so typed fields and a picked but
		// unsent picture are dropped.
		finish();
	}

	@Override
	public void onClick(View v) {
		LogUtil.d("v = " + v.toString());
				
		// View.equals is identity here, so each branch matches exactly one of the stored view
		// fields.
		if (v.equals(topBackImageButton)) {
			onBackPressed();
		} else if (v.equals(topLogoutTextView)) {
		    onClickLogout();
		} else if (v.equals(thumbnailImageView)) {
		    onClickViewPicture(); 
		} else if (v.equals(cameraImageButton)) {
		    // Opens the picture popup without waiting for a result. In this class thumbnailFile
		    // changes only through responsePictureImageView and deletePictureImageView.
		    startActivity(new Intent(this, AccountAboutPicturePopupActivity.class));
		} else if (v.equals(maleButton)) {
            onClickMaleButton();
		} else if (v.equals(femaleButton)) {
            onClickFemaleButton();
		} else if (v.equals(registerButton)) {
			// The mode is read again at click time instead of cached from onCreate, so the button
			// follows the current login state.
			if (App.isLogin()) {
				netReqNewMemberEdit();
			} else {
				netReqNewMemberNew();
			}
		} else if (v.equals(deleteButton)) {
			// Asks for confirmation first, and only the OK button goes on to the withdrawal
			// request in onClickMemberShipCancel. Cancel just closes the dialog.
			try {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountInfoActivity.this);
                builder.setMessage(getResources().getStringArray(R.array.message_code)[11]);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            onClickMemberShipCancel();
                        } catch (Throwable e) {
                            LogUtil.e(e);
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
	}
	
	/**
	 * A locally picked picture takes precedence and opens in AccountPictureActivity from its file
	 * path. Otherwise the member's server URL opens in CommonPictureActivity. With neither, or
	 * with an empty URL, the tap does nothing.
	 */
	private void onClickViewPicture() {
        if (thumbnailFile != null) {
            Intent intent = new Intent(AccountInfoActivity.this, AccountPictureActivity.class);
            intent.putExtra("INTENT_EXTRA_FILE_NAME", thumbnailFile.getAbsolutePath());
            startActivity(intent);
        } else if (memberInfo != null && !memberInfo.getThumbnailUrl().equals("")) {
            Intent intent = new Intent(AccountInfoActivity.this, CommonPictureActivity.class);
            intent.putExtra(CommonPictureActivity.INTENT_EXTRA_URL, memberInfo.getThumbnailUrl());
            startActivity(intent);
        }
	}

    /**
     * sex and the two buttons' selected state change together, and the chosen button is made
     * unclickable, so the pair acts like a radio group and a repeated tap on the current choice
     * does nothing.
     */
    private void onClickMaleButton() {
        sex = "M";
        maleButton.setSelected(true);
        maleButton.setClickable(false);
        femaleButton.setSelected(false);
        femaleButton.setClickable(true);
    }

    private void onClickFemaleButton() {
        sex = "F";
        maleButton.setSelected(false);
        maleButton.setClickable(true);
        femaleButton.setSelected(true);
        femaleButton.setClickable(false);
    }

	@Override
	public void onVirtualKeyboardEvent(boolean isShow) {
		App.isLogin();
	}

	/**
	 * Posts nickName and passwd to the login URL. The create flow passes the password already
	 * encrypted. When RESULT is "Y", the response cookies are stored through App.setCookie and the
	 * screen finishes. Any non-200 status or exception clears the login with App.setLogin(null).
	 */
	private void netLoginRequest(String id, String password) {
		try {
			// The request is asynchronous, so the finally block below hides the loading dialog as
			// soon as the request is queued, not when the reply arrives.
			LoadingDialog.show(this, false);

			String url = getString(R.string.url_login);
			LogUtil.d("login url = " + url);

			new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));

			Map<String, String> params = new HashMap<String, String>();
			params.put("nickName", id);
			params.put("passwd", password);

			LogUtil.d("params.toString() = " + params.toString());
			new AQuery(App.getContext()).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					try {
						LogUtil.d("url = " + url + "\nobject = " + object);
						LogUtil.d("status" + status);
                        if (status.getCode() == 200) {
							if (object.getString("RESULT").equalsIgnoreCase("Y")) {
								List<Cookie> cookies = status.getCookies();
			                 	LogUtil.e("##############################################");
			                 	LogUtil.e(cookies.toString());
			                 	LogUtil.e("##############################################");
			                	App.setCookie(cookies);
			                	AccountInfoActivity.this.finish();
							} else {
							    String message = object.getString("MSG");
							    // The last two characters of MSG are read as a 1-based message
							    // number. A MSG ending in "07" shows App.APP_MSG_STRING[6]. A MSG
							    // shorter than two characters or not ending in digits throws into
							    // the catch, which clears the login.
							    message = message.substring(message.length()-2, message.length());
								Toast.makeText(AccountInfoActivity.this, App.APP_MSG_STRING[Integer.parseInt(message) - 1], Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AccountInfoActivity.this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
							App.setLogin(null);
						}
					} catch (Exception e) {
						LogUtil.e(e);
						App.setLogin(null);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
			App.setLogin(null);
		} finally {
			LoadingDialog.hide();
		}
	}

	private void netReqNewMemberInfo() {
		try {
			// A network state of UNKNOWN is treated as offline: no request is sent, and a dialog
			// appears instead.
			if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN){
				LoadingDialog.show(this, true);
				
				String url = getString(R.string.url_api_member_info);
				LogUtil.d("app info url = " + url);
				
				Map<String, String> params = new HashMap<String, String>();
				// The member is identified only by the nick index kept with the session cookie, so
				// this request assumes a login has already stored it.
				params.put("CK_NickIdx", App.getCookieNickIdx());
	
				LogUtil.d("params.toString() = " + params.toString());
				ajaxQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						try {
							LogUtil.d("url = " + url + "\nobject = " + object);
							LogUtil.d(status);
							if (status.getCode() == 200) {
								// Gson maps the whole reply onto MemberObject. Result, thumbnail
								// URL, country, nickname and sex are all read from that object
								// below.
								memberInfo = new Gson().fromJson(object.toString(), MemberObject.class);
								
								LogUtil.d("info = " + memberInfo.toString());
								if (memberInfo.getResult().equalsIgnoreCase("Y")) {
									// The picture loads only when the URL contains "http".
									// Otherwise the image views keep their layout defaults. With
									// AQuery's arguments, memory caching is off and file caching
									// is on.
									if (memberInfo.getThumbnailUrl().contains("http")) {
			            	    		ajaxQuery.id(thumbnailBgImageView)
				            	    		.image(memberInfo.getThumbnailUrl(), false, true);
			            	    		ajaxQuery.id(thumbnailImageView)
				            	    		.image(memberInfo.getThumbnailUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
				                    		@Override
				                    		public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				                    			iv.setImageBitmap(bm);
				                    		}
				                    	}.header("User-Agent", "android"));
									}

                                    // The stored country is used directly as a spinner position,
                                    // and the selection change calls onItemSelected, which copies
                                    // it into countryCode.
                                    countrySpinner.setSelection(memberInfo.getCountry());

									// The nickname is stored encrypted and is decrypted with the
									// app's key and IV before display. The shown text is what the
									// edit request later sends back as nickName.
									StringEncrypter encrypter = new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));
									LogUtil.d("encrypter.decrypt(info.getNickName()) = " + encrypter.decrypt(memberInfo.getNickName()));
									nickTextView.setText(encrypter.decrypt(memberInfo.getNickName()));

                                    // Only an exact "M" selects male. Any other value, including
                                    // lowercase, selects female.
                                    if (memberInfo.getSex().equals("M")) {
                                        onClickMaleButton();
                                    } else {
                                        onClickFemaleButton();
                                    }
								} else {
									// A RESULT other than "Y" is thrown so that it reaches the
									// same catch as parse failures and shows the network_unknown
									// dialog.
									throw new Exception("결과 값 N");
								}
							} else {
								throw new IOException("서버 응답 오류."); 
							}
						} catch (Exception e) {
							LogUtil.e(e);
							DialogUtils.simpleDialog(AccountInfoActivity.this, getString(R.string.network_unknown));
						} finally {
							// Runs for every outcome of the callback, so the loading dialog shown
							// before the request is always hidden once the reply is handled.
							LoadingDialog.hide();
						}
					}
				});
			} else {
				DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
			}
		} catch (Exception e) {
			LogUtil.e(e);
			Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logout happens only locally with App.setLogin(null) after confirmation; no request is sent.
	 * It is refused while the network state is UNKNOWN.
	 */
	private void onClickLogout() {
	    try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AccountInfoActivity.this);
            builder.setMessage(getResources().getStringArray(R.array.message_code)[41]);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (AndroidUtil.getNetworkState(AccountInfoActivity.this) != NetworkInfo.State.UNKNOWN){
                            App.setLogin(null);

                            AccountInfoActivity.this.finish();
                        } else {
                            Toast.makeText(AccountInfoActivity.this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
	}

    /**
     * Posts the member's nick index to the delete URL. Unlike the info request, RESULT must be
     * exactly "Y" here. On success a second dialog appears, and only its OK clears the login and
     * finishes the screen.
     */
    private void onClickMemberShipCancel() {
        try {
            if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN){
                LoadingDialog.show(this, true);

                String url = getString(R.string.url_api_member_delete);
                LogUtil.d("app info url = " + url);

                Map<String, String> params = new HashMap<String, String>();
                params.put("CK_NickIdx", App.getCookieNickIdx());

                LogUtil.d("params.toString() = " + params.toString());
                ajaxQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        try {
                            LogUtil.d("url = " + url + "\nobject = " + object);
                            LogUtil.d(status);
                            if (status.getCode() == 200) {
                                if (object.getString("RESULT").equals("Y")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountInfoActivity.this);
                                    builder.setMessage(getResources().getStringArray(R.array.message_code)[43]);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                App.setLogin(null);
                                                AccountInfoActivity.this.finish();
                                            } catch (Throwable e) {
                                                LogUtil.e(e);
                                            }
                                        }
                                    });
                                    builder.show();
                                } else {
                                    String message = object.getString("MSG");
                                    // Same two-digit mapping as elsewhere, but into
                                    // R.array.message_code. A MSG ending in "12" shows entry 11.
                                    DialogUtils.simpleDialog(AccountInfoActivity.this, getResources().getStringArray(R.array.message_code)[Integer.parseInt(message.substring(message.length()-2, message.length())) - 1]);
                                }
                            } else {
                                throw new IOException("서버 응답 오류.");
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                            DialogUtils.simpleDialog(AccountInfoActivity.this, getString(R.string.network_unknown));
                        } finally {
                            LoadingDialog.hide();
                        }
                    }
                });
            } else {
                DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
            }
        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a picked image file, reads its EXIF orientation, decodes it at full size, scales it to
     * at most 960 pixels wide keeping the aspect ratio, rotates it upright, saves it as a JPEG in
     * the temp directory and shows it. The saved file becomes thumbnailFile, which the next
     * register or edit uploads as user_img.
     */
    public void responsePictureImageView(final File file) {
        try {
            LogUtil.d("file = " + file);

            // When offline, the picture is ignored and the previous thumbnailFile stays in place;
            // only a toast is shown.
            if (AndroidUtil.getNetworkState(AccountInfoActivity.this) != NetworkInfo.State.UNKNOWN) {
                if (file != null && file.exists()){
                    DateUtil.getDateTimeMills();
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    // Stays 0 if reading EXIF fails, and 0 matches no rotate case, so such images
                    // are saved unrotated.
                    int orientation = 0;
                    try {
                        LogUtil.i("file.getAbsolutePath() = " + file.getAbsolutePath());
                        LogUtil.i("file.length() = " + file.length());
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_90 = " + ExifInterface.ORIENTATION_ROTATE_90);
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_180 = " + ExifInterface.ORIENTATION_ROTATE_180);
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_270 = " + ExifInterface.ORIENTATION_ROTATE_270);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        LogUtil.i("orientation = " + orientation);
                        LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) = " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                        LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) = " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four and has no alpha, which
                    // JPEG output does not need. inSampleSize 1 decodes at full resolution before
                    // the explicit scaling below.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 1;
                    options.inPurgeable = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    LogUtil.e("src.width = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());
                    int maxWidth = 960;
                    if (bitmap.getWidth() < maxWidth) {
                        maxWidth = bitmap.getWidth();
                    }
                    // Multiplying before dividing keeps integer precision. A 3264x2448 source
                    // becomes 960 by 2448*960/3264 = 720. A 640x480 source keeps width 640 and
                    // height 480.
                    int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
                    bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
                    LogUtil.e("bitmap.width = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());
                    // Rotation happens after scaling, so the 960 cap applies to the unrotated
                    // width. The 960x720 example tagged ROTATE_90 ends up 720 wide and 960 tall.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 270);
                            break;
                        default:
                    }
                    final Bitmap thumbnailBitMap = bitmap;

                    // The name is the current time in milliseconds plus ".jpg", placed in App's
                    // temp directory. The field is assigned before the write below.
                    thumbnailFile = new File(App.getDirTempPath() + File.separator + DateUtil.getDateTimeMills() + ".jpg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(thumbnailFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Throwable e) {
                                LogUtil.e(e);
                            }
                        }
                    }

                    try {
                        // The image views are updated through runOnUiThread, so this method can be
                        // called from a worker thread. On the UI thread the runnable runs at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thumbnailBgImageView.setImageBitmap(thumbnailBitMap);
                                thumbnailImageView.setImageBitmap(thumbnailBitMap);
                            }
                        });
                    } catch (Throwable e) {
                        // When the preview cannot be posted, thumbnailFile is cleared so the next
                        // upload does not send this picture.
                        thumbnailFile = null;
                        LoadingDialog.hide();
                        LogUtil.e(e);
                    }
                }
            } else {
                Toast.makeText(this, R.string.network_unknown, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            thumbnailFile = null;
        }
    }

    /**
     * Takes an in-memory bitmap and runs the same scale, save and preview steps as the file
     * overload. orientation is fixed at 0 here, so no rotation is applied. A null bitmap shows the
     * attach-failure dialog and leaves thumbnailFile unchanged.
     */
    public void responsePictureImageView(Bitmap bitmap) {
        try {
            LogUtil.d("bitmap = " + bitmap);

            if (AndroidUtil.getNetworkState(AccountInfoActivity.this) != NetworkInfo.State.UNKNOWN) {
                if (bitmap != null){
					DateUtil.getDateTimeMills();
					
                    int orientation = 0;

					int maxWidth = 960;
					if (bitmap.getWidth() < maxWidth) {
						maxWidth = bitmap.getWidth();
					}
					// Same width cap as the file overload: a 1920x1080 bitmap becomes 960 by
					// 1080*960/1920 = 540.
					int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
                    bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
                    LogUtil.e("bitmap.width = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = ImageUtils.getRotatedBitmap(bitmap, 270);
                            break;
                        default:
                    }
                    final Bitmap thumbnailBitMap = bitmap;

                    thumbnailFile = new File(App.getDirTempPath() + File.separator + DateUtil.getDateTimeMills() + ".jpg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(thumbnailFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Throwable e) {
                                LogUtil.e(e);
                            }
                        }
                    }

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thumbnailBgImageView.setImageBitmap(thumbnailBitMap);
                                thumbnailImageView.setImageBitmap(thumbnailBitMap);
                            }
                        });
                    } catch (Throwable e) {
                        thumbnailFile = null;
                        LoadingDialog.hide();
                        LogUtil.e(e);
                    }
				} else {
                    DialogUtils.simpleDialog(this, "사진 첨부에 실패하였습니다.");
				}
            } else {
                Toast.makeText(this, R.string.network_unknown, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            thumbnailFile = null;
        }
    }

    /**
     * Removes the preview and any picked file and sets thumbnailDeleted. The next edit then sends
     * img_del=Y, and the next register sends img_del=Y because thumbnailFile is null.
     */
    public void deletePictureImageView() {
        try {
            thumbnailBgImageView.setImageBitmap(null);
            thumbnailImageView.setImageBitmap(null);
            thumbnailFile = null;
            thumbnailDeleted = true;
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

	/**
	 * Validates the edit form in a fixed order and shows the message for the first check that
	 * fails: nickname, current password, new password and confirmation equal, sex, country.
	 * Leaving both new-password fields empty passes the equality check and keeps the password,
	 * because newpasswd is sent only when non-empty.
	 */
	private void netReqNewMemberEdit() {
		try {
			final String nickName = nickTextView.getText().toString().trim();
            final String curPassword = currentPassEditText.getText().toString().trim();
            final String newPassword = passEditText.getText().toString().trim();
            final String reNewPassword = passConfirmEditText.getText().toString().trim();
			LogUtil.d("nickName = " + nickName);

			if (nickName.length() == 0) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[0]);
            } else if (curPassword.length() == 0) {
                DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[12]);
			} else if (!newPassword.equals(reNewPassword)) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[13]);
			} else if (sex == null) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[42]);
			} else if (countryCode == 0) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[0]);
			} else {
				nickNameEditText.clearFocus();
                currentPassEditText.clearFocus();
                passEditText.clearFocus();
				passConfirmEditText.clearFocus();

				// The multipart upload runs on a new thread, and only the JSON handling returns to
				// the UI thread. The field values were read into finals beforehand, so the worker
				// never touches the EditTexts.
				if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN){
					LoadingDialog.show(this, true);
	
					try {
			            new Thread(new Runnable() {
			                @Override
			                public void run() {
			            		try {
									
									String nick_idx = App.getCookieNickIdx();
									LogUtil.d("nick_idx = " + nick_idx);
									
								    StringEncrypter encrypter = new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));
		
									String url = getString(R.string.url_api_member_edit);

									LogUtil.d("req url = " + url);
						    		LogUtil.d("nick_idx = " + nick_idx);
		
									final MultipartUtility multipart = new MultipartUtility(url, "utf-8");
		
									multipart.addFormField("CK_NickIdx", App.getCookieNickIdx());
									multipart.addFormField("nickName", nickName);
                                    // The current password is always sent, encrypted with the
                                    // app's key and IV, alongside the fields being changed.
                                    multipart.addFormField("passwd", encrypter.encrypt(curPassword));
									multipart.addFormField("country", Integer.toString(countryCode));
                                    multipart.addFormField("sex", sex);
									if (newPassword.length() > 0) {
									    multipart.addFormField("newpasswd", encrypter.encrypt(newPassword));
									}
									// There are three picture cases. Deleted with nothing picked
									// afterwards sends img_del=Y. A newly picked file is sent as
									// the user_img part. When neither applies, no picture field is
									// sent at all.
									if(thumbnailFile == null && thumbnailDeleted) {
										multipart.addFormField("img_del", "Y");
									}else if (thumbnailFile != null) {
										multipart.addFilePart("user_img", thumbnailFile);
									}

									// finish completes the request and returns the reply body as a
									// string, which is then parsed on the UI thread.
									final String result = multipart.finish();
		
									LogUtil.i("result = " + result);
		
			                        runOnUiThread(new Runnable() {
			                            @Override
			                            public void run() {
			                        		try {
												JSONObject json = new JSONObject(result);
		
												String result = json.getString("RESULT");
												String message = json.getString("MSG");
			
												// The check is contains("Y") rather than an exact
												// match, so any RESULT containing a capital Y counts
												// as success.
												if (result.contains("Y")) {
    												DialogUtils.simpleDialog(AccountInfoActivity.this, getResources().getStringArray(R.array.message_code)[23]);

    												// After a successful save the member info is
    												// requested again, so the nickname, country, sex and
    												// picture show what the server now holds.
    												netReqNewMemberInfo();
												} else {
    												DialogUtils.simpleDialog(AccountInfoActivity.this, getResources().getStringArray(R.array.message_code)[Integer.parseInt(message.substring(message.length()-2, message.length())) - 1]);
												}
											} catch (Throwable e) {
												LogUtil.e(e);
												// Called directly because this code is already on
												// the UI thread; the worker's catch below posts the
												// same runnable through runOnUiThread instead.
												networkUnknownDialog.run();
											} finally {
												LoadingDialog.hide();
											}
			                            }
			                        });
			                    } catch (Throwable e) {
			                    	LogUtil.e(e);
			                    	runOnUiThread(networkUnknownDialog);
			        			} finally {
			        				LoadingDialog.hide();
			        			}
			
			                }
			            }).start();
			        } catch (Throwable e) {
			        	LogUtil.e(e);
						LoadingDialog.hide();
			        }					
	
				} else {
					DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
		}
	}

	/**
	 * Validates the registration form in a fixed order and shows the message for the first check
	 * that fails: nickname, password, password and confirmation equal, sex, country. Then it
	 * uploads the account on a worker thread the same way the edit does.
	 */
	private void netReqNewMemberNew() {
		try {
			final String nickName = nickNameEditText.getText().toString().trim();
			final String password = passEditText.getText().toString().trim();
			final String rePassword = passConfirmEditText.getText().toString().trim();
			LogUtil.d("nickName = " + nickName);

			if (nickName.length() == 0) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[0]);
			} else if (password.length() == 0) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[1]);
			} else if (!password.equals(rePassword)) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[10]);
            } else if (sex == null) {
                DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[42]);
            } else if (countryCode == 0) {
				DialogUtils.simpleDialog(this, getResources().getStringArray(R.array.message_code)[0]);
			} else {
				nickNameEditText.clearFocus();
				passEditText.clearFocus();
				passConfirmEditText.clearFocus();

				if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN){
					LoadingDialog.show(this, true);
	
					try {
			            new Thread(new Runnable() {
			                @Override
			                public void run() {
			            		try {
								    // Declared final because the UI-thread reply handler uses it
								    // again to encrypt the password for the follow-up login.
								    final StringEncrypter encrypter = new StringEncrypter(App.getContext().getString(R.string.security_key), App.getContext().getString(R.string.security_iv));
		
									String url = getString(R.string.url_api_member_new);

									LogUtil.d("req url = " + url);
		
									final MultipartUtility multipart = new MultipartUtility(url, "utf-8");
		
									multipart.addFormField("nickName", nickName);
									multipart.addFormField("passwd", encrypter.encrypt(password));
									multipart.addFormField("country", Integer.toString(countryCode));
                                    multipart.addFormField("sex", sex);
									// A new account has no stored picture, so the request sends
									// either the picked file as user_img or img_del=Y when none
									// was picked or the picked one was deleted.
									if(thumbnailFile == null) {
										multipart.addFormField("img_del", "Y");
									} else {
										multipart.addFilePart("user_img", thumbnailFile);
									}

									final String result = multipart.finish();
		
									LogUtil.i("result = " + result);
		
			                        runOnUiThread(new Runnable() {
			                            @Override
			                            public void run() {
			                        		try {
												JSONObject json = new JSONObject(result);
		
												String result = json.getString("RESULT");
												String message = json.getString("MSG");
			
												if (result.contains("Y")) {
		    										DialogUtils.simpleDialog(AccountInfoActivity.this, getResources().getStringArray(R.array.message_code)[24]);

													// After a successful registration the same nickname
													// and encrypted password are used to log in, and
													// that login finishes the screen when it succeeds.
													netLoginRequest(nickName, encrypter.encrypt(password));
												} else {
    												DialogUtils.simpleDialog(AccountInfoActivity.this, getResources().getStringArray(R.array.message_code)[Integer.parseInt(message.substring(message.length()-2, message.length())) - 1]);
												}
			
											} catch (Throwable e) {
												LogUtil.e(e);
												networkUnknownDialog.run();
											} finally {
												LoadingDialog.hide();
											}
			                            }
			                        });
			                    } catch (Throwable e) {
			                    	LogUtil.e(e);
			                    	runOnUiThread(networkUnknownDialog);
			        			} finally {
			        				LoadingDialog.hide();
			        			}
			
			                }
			            }).start();
			        } catch (Throwable e) {
			        	LogUtil.e(e);
						LoadingDialog.hide();
			        }					
	
				} else {
					DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			DialogUtils.simpleDialog(this, getString(R.string.network_unknown));
		}
	}

	/**
	 * Sends the current nickname to the availability URL and shows the answer in
	 * nickResultTextView: a fixed message on "Y", otherwise the message chosen by MSG's last two
	 * digits. Every failure path puts network_unknown in the same text view instead of opening a
	 * dialog.
	 */
	private void netReqNickNameCheck() {
		try {
			final String nickName = nickNameEditText.getText().toString().trim();
			LogUtil.d("nickName = " + nickName);
			
			if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN){
				String url = getString(R.string.url_api_member_nick_check);
				LogUtil.d("req url = " + url);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("nickName", nickName);
	
				LogUtil.d("params.toString() = " + params.toString());
				ajaxQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						try {
							LogUtil.d("url = " + url + "\nobject = " + object);
							LogUtil.d(status);
							if (status.getCode() == 200) {
								String result = object.getString("RESULT");
								String message = object.getString("MSG");

								if (result.equals("Y")) {
								    nickResultTextView.setText(getResources().getStringArray(R.array.message_code)[3]);
								} else {
									// A MSG ending in "03" shows message_code[2].
									nickResultTextView.setText(getResources().getStringArray(R.array.message_code)[Integer.parseInt(message.substring(message.length()-2, message.length())) - 1]);
								}
							} else {
								throw new IOException("서버 응답 오류.");
							}
						} catch (Exception e) {
							LogUtil.e(e);
							nickResultTextView.setText(getString(R.string.network_unknown));
						}
					}
				});
			} else {
				nickResultTextView.setText(getString(R.string.network_unknown));
			}
		} catch (Exception e) {
			LogUtil.e(e);
			nickResultTextView.setText(getString(R.string.network_unknown));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Called after each edit of the nickname field, because the watcher is attached only in create
	 * mode. Every change, including deletions, starts a new check request.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		netReqNickNameCheck();
	}

	/**
	 * Stores the raw row index, so countryCode matches the row order of R.array.country_code, and
	 * row 0 is what the validations reject.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		countryCode = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
