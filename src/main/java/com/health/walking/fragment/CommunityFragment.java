/*
 * Shows the community web pages in a WebView, with a native comment bar under the page for posting
 * comments with an optional picture. onCreateView sets up the views and the WebView, exposes a
 * JavaScript bridge, and loads the home page; onPageFinished then shows the comment bar only while
 * the home page is displayed. Posting reads the typed text, an optional nickname prefix in
 * nickTextView, and the prepared image in thumbnailFile, and sends them as a multipart request on
 * a background thread. The reply is handled back on the UI thread. thumbnailFile is filled by
 * responsePictureImageView and cleared by backspace, deletePictureImageView or a successful post,
 * while the static nickIdx follows the nickname label. Back presses from the host activity are
 * routed to onBack, which walks the WebView history before letting the activity go back.
 */
package com.health.walking.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.walking.AccountActivity;
import com.health.walking.App;
import com.health.walking.CommunityPicturePopupActivity;
import com.health.walking.HomeFragmentActivity;
import com.health.walking.bridge.WebViewBridge;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.ImageUtils;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.MultipartUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the two comment-bar buttons and the key listener for backspace
 * handling in the comment box. It also registers itself as the host activity's back-key listener
 * so that onBack receives back presses while this tab is shown.
 */
@SuppressWarnings("deprecation")
public class CommunityFragment extends BaseTabChildFragment implements View.OnClickListener, View.OnKeyListener, HomeFragmentActivity.onKeyBackPressedListener {
    private RelativeLayout webViewHolderLayout;
    private ProgressBar progressBar;
    public WebView webView;
    private EditText commentEditText;
    private ImageButton pictureAddImageButton;
    private TextView nickTextView;
    private ImageView addedImageView;
    private LinearLayout commentLayout;
    private ImageButton commentRegImageButton;
    /**
     * Static, so one value is shared by every instance and outlives the view. addListNickname sets
     * it; onMainPageLoad and the backspace handler reset it to an empty string.
     */
    private static String nickIdx = "";// 닉네임idx
    /**
     * Holds the scaled, rotated JPEG to attach to the next comment; null means no picture is
     * attached.
     */
    private File thumbnailFile;
    /**
     * Receives the result of the network-error dialog shown by onReceivedError; any exception
     * raised while handling it is only logged.
     */
    private Handler callbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                LogUtil.e(msg.toString());
                switch (msg.what) {
                    case DialogUtils.CALLBACK_CONFIRM:
                        // Confirming the error dialog retries the page that failed.
                        webView.reload();
                        break;
                }
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community, container, false);
        try {
            LogUtil.e("************************************************************");
            webViewHolderLayout = (RelativeLayout) v.findViewById(R.id.activity_community_webview_holder_layout);
            progressBar = (ProgressBar) v.findViewById(R.id.activity_community_webview_loading_bar);
            webView = (WebView) v.findViewById(R.id.activity_community_webview);
            commentLayout = (LinearLayout) v.findViewById(R.id.activity_community_comment_layout);
            nickTextView = (TextView) v.findViewById(R.id.activity_community_comment_nick_textview);
            commentEditText = (EditText) v.findViewById(R.id.activity_community_comment_edittext);
            commentRegImageButton = (ImageButton) v.findViewById(R.id.activity_community_comment_reg_imagebutton);
            pictureAddImageButton = (ImageButton) v.findViewById(R.id.activity_community_comment_imageadd_button);
            addedImageView = (ImageView) v.findViewById(R.id.activity_community_comment_addedpic_imageview);

            // The hint is entry 45 of the message_code string array, so that array must have at
            // least 46 entries.
            commentEditText.setHint(getResources().getStringArray(R.array.message_code)[45]);
            commentEditText.setOnKeyListener(this);
            pictureAddImageButton.setOnClickListener(this);
            commentRegImageButton.setOnClickListener(this);

            // Both views start hidden; onPageFinished makes the comment bar visible once the home
            // page has loaded.
            commentLayout.setVisibility(View.GONE);
            addedImageView.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            // The page relies on JavaScript and DOM storage. LOAD_NO_CACHE makes every load go to
            // the network, even though the app cache is enabled.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // Page scripts can call into native code through the bridge object under the name
            // BRIDGE_NAME.
            webView.addJavascriptInterface(new WebViewBridge(getActivity(), webView), WebViewBridge.BRIDGE_NAME);
            webView.setWebChromeClient(new CustomWebChromeClient());
            webView.setWebViewClient(new CustomWebViewClient());

            // Resets the comment state and loads the community home URL.
            onMainPageLoad();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The WebView is removed from its holder and cleared of child views before destroy(), so
        // it is no longer attached to the layout when it is destroyed.
        super.onDestroyView();
        try {
            if (webView != null) {
                webViewHolderLayout.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * The fragment registers as the back listener again on every resume, because onBack clears the
     * registration before handing a press to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeFragmentActivity) getActivity()).setOnKeyBackPressedListener(this);
    }

    /**
     * The first registration happens at attach time, so back presses reach this fragment even
     * before its first resume.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeFragmentActivity) activity).setOnKeyBackPressedListener(this);
    }

    /**
     * Together the three branches cover every case. Off the home page with history, the WebView
     * goes back one page. Off the home page with no history, the home page is loaded again. On the
     * home page, whatever the history, the fragment clears itself as listener and calls the
     * activity's onBackPressed.
     */
    @Override
    public void onBack() {
        if (webView.canGoBack() && !isMainUrl()) {
            webView.goBack();
        } else if (webView.canGoBack() == false && isMainUrl() == false) {
            onMainPageLoad();
        } else if (isMainUrl()) {
            HomeFragmentActivity activity = ((HomeFragmentActivity) getActivity());
            activity.setOnKeyBackPressedListener(null);
            activity.onBackPressed();
        }
        // Whichever branch ran, focus leaves the comment box and the keyboard is hidden 300 ms
        // later through a runnable posted to the edit text.
        commentEditText.clearFocus();
        commentEditText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("v = " + v.toString());
        try {
            // Clicks are matched against the two button fields; a click from any other view does
            // nothing.
            if (v.equals(pictureAddImageButton)) {
                onAddedImageButton();
            } else if (v.equals(commentRegImageButton)) {
                netTalkZoneCommentReg();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Only starts the picture popup activity; this method receives no result from it.
     */
    private void onAddedImageButton() {
        startActivity(new Intent(getActivity(), CommunityPicturePopupActivity.class));
    }

    /**
     * Clears the nickname label, the static nickIdx and the draft comment before loading the home
     * URL, so a draft meant for a nickname is not carried over. The attached image in
     * thumbnailFile is kept.
     */
    public void onMainPageLoad() {
        try {
            nickTextView.setText("");
            CommunityFragment.setNickIdx("");
            commentEditText.setText("");
            commentEditText.clearFocus();
            commentEditText.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                }
            }, 300);
            webView.loadUrl(getString(R.string.url_webview_community_home));
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Does nothing if the WebView is null, and silently swallows any exception.
     */
    public void reload() {
        try {
            if (webView != null) {
                webView.reload();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Same guard as reload(): no WebView means no load, and errors are dropped without logging.
     */
    public void loadUrl(String url) {
        try {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Entry 44 of message_code is the prompt. "No" only closes the dialog, and "yes" opens
     * AccountActivity through getActivity() rather than the activity argument.
     */
    public void alertShowLogin(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getStringArray(R.array.message_code)[44]);
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivity(new Intent(getActivity(), AccountActivity.class));
            }
        });
        builder.show();
    }

    /**
     * Checks run in order. If the user is not logged in, the login dialog appears. A blank comment
     * (empty after trimming) shows message entry 30. A null cookie nick index again shows the
     * login dialog. Only when all checks pass does the method show the blocking loading dialog and
     * start a worker thread for the request.
     */
    public void netTalkZoneCommentReg() {
        final String nick_idx;
        try {
            LogUtil.d("commentEditText.getText().toString() = " + commentEditText.getText().toString());
            if (App.isLogin()) {
                if (commentEditText.getText().toString().trim().length() > 0) {

                    commentEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                    nick_idx = App.getCookieNickIdx();
                    if (nick_idx != null) {
                        LoadingDialog.show(getActivity(), false);

                        try {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        String url = getString(R.string.url_api_community_talk_comment_reg);
                                        LogUtil.d("req url = " + url);
                                        LogUtil.d("nick_idx = " + nick_idx);
                                        // Gets the plain nickname back from the label.
                                        // addListNickname writes "abc| ", removing the bar gives
                                        // "abc ", and trimming gives "abc".
                                        String nickName = nickTextView.getText().toString().replaceAll("\\|", "").trim();
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("CK_NickIdx", nick_idx);
                                        MultipartUtility multipart = new MultipartUtility(url, "utf-8");
                                        multipart.addFormField("CK_NickIdx", App.getCookieNickIdx());
                                        // With no nickname, the comment is sent as typed. With
                                        // one, it is sent as "abc###SUDA###hello" for the nickname
                                        // "abc" and the text "hello".
                                        if (nickName.length() == 0) {
                                            multipart.addFormField("comment", commentEditText.getText().toString());
                                        } else {
                                            multipart.addFormField("comment", nickName+"###SUDA###"+commentEditText.getText().toString());
                                        }
                                        // The image field is added only when a picture was
                                        // prepared by responsePictureImageView.
                                        if (thumbnailFile != null) {
                                            multipart.addFilePart("upImg", thumbnailFile);
                                        }
                                        // finish() completes the request, and the string it
                                        // returns is parsed as JSON on the UI thread.
                                        final String result = multipart.finish();
                                        LogUtil.i("result = " + result);
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    JSONObject json = new JSONObject(result);
                                                    // Success means the RESULT value contains "Y". In
                                                    // that case the nickname, text, preview and image
                                                    // reference are all cleared, and the page is
                                                    // reloaded to show the new comment.
                                                    if (json.getString("RESULT").contains("Y")) {
                                                        nickTextView.setText("");
                                                        commentEditText.setText("");
                                                        addedImageView.setVisibility(View.GONE);
                                                        thumbnailFile = null;
                                                        reload();
                                                    } else {
                                                        String message = json.getString("MSG");
                                                        // The last two characters of MSG are read as a
                                                        // one-based index into message_code. For example, a
                                                        // MSG ending in "07" selects entry 6. A non-numeric
                                                        // ending throws, and the catch below only logs it.
                                                        DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[Integer.parseInt(message.substring(message.length() - 2, message.length())) - 1]);
                                                    }
                                                } catch (Throwable e) {
                                                    LogUtil.e(e);
                                                } finally {
                                                    // The dialog is hidden here and also in the worker's
                                                    // finally block, so it is dismissed even when the
                                                    // request throws before any UI work is posted.
                                                    LoadingDialog.hide();
                                                }
                                            }
                                        });
                                    } catch (Throwable e) {
                                        LogUtil.e(e);
                                    } finally {
                                        LoadingDialog.hide();
                                    }
                                }
                            }).start();
                        } catch (Throwable e) {
                            // This catch covers only failures to create or start the thread. It
                            // also drops the attached image.
                            LogUtil.e(e);
                            LoadingDialog.hide();
                            thumbnailFile = null;
                        }
                    } else {
						alertShowLogin(getActivity());
					}
                } else {
                    DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[30]);
                }
            } else {
                alertShowLogin(getActivity());
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * The label and nickIdx are updated through nickTextView.post, which runs the work on the UI
     * thread, so callers on any thread can use this method. The keyboard is requested only when
     * the comment box does not already have focus.
     */
    public void addListNickname(final String nickName, final String nickIdx) {
        try {
            LogUtil.d("nickName = " + nickName);
            nickTextView.post(new Runnable() {
                public void run() {
                    try {
                        // The "| " suffix is what netTalkZoneCommentReg removes to recover the
                        // nickname.
                        nickTextView.setText(nickName + "| ");
                        CommunityFragment.setNickIdx(nickIdx);
                        LogUtil.i("commentEditText.isFocused() = " + commentEditText.isFocused());
                        if (commentEditText.isFocused() == false) {
                            commentEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Only backspace on an empty comment is consumed; every other key returns false and goes on to
     * the edit text. Example, with a nickname and an image both set: on the first backspace, its
     * key-down fails the image test because the label is not empty, and its key-up clears the
     * nickname. On the second backspace, key-down removes the image because the label is now
     * empty, and key-up clears the already-empty nickname again.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        LogUtil.d("keyCode = " + keyCode + ", event = " + event);
        String comment = commentEditText.getText().toString();
        LogUtil.d(event.toString());
        LogUtil.d("comment = " + comment + ", comment.length() = " + comment.length());

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL && comment.length() == 0) {// action_up 일 경우 백스페이스가 빈 상태에서 작동할 경우 닉네임 지움
            nickTextView.setText("");
            CommunityFragment.setNickIdx("");
            result = true;
        }
        // Backspace on an empty comment with no nickname removes the attached image
        else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && comment.length() == 0 && nickTextView.getText().length() == 0
                && thumbnailFile != null) {
            thumbnailFile = null;
            addedImageView.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    /**
     * Replaces the page with an empty HTML document that has no base URL and no history URL, which
     * blanks the view.
     */
    public void loadVoidWebView() {
        String html = "<html><body></body></html>";
        String mime = "text/html";
        String encoding = "utf-8";
        webView.loadDataWithBaseURL(null, html, mime, encoding, null);
    }

    /**
     * A page counts as home when the home URL starts with the current original URL, so the current
     * URL may be the home URL or any prefix of it. For example, with a home URL of H?a=1, a
     * current URL of H gives true and H/list gives false. When nothing is loaded yet, the original
     * URL is null and the result is false.
     */
    private boolean isMainUrl() {
        boolean isMainUrl = false;
        String currentPageUrl = webView.getOriginalUrl();
        if (currentPageUrl != null) {
            isMainUrl = getString(R.string.url_webview_community_home).startsWith(currentPageUrl);
            LogUtil.d("currentPageUrl:" + currentPageUrl);
            LogUtil.d("mainUrl:" + getString(R.string.url_webview_community_home));
            LogUtil.d("isMainUrl:" + isMainUrl);
        }
        return isMainUrl;
    }

    /**
     * The next onPageFinished overrides whatever is set here, based on isMainUrl().
     */
    public void setCommentLayoutVisibility(boolean isVisible) {
        if (isVisible) {
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadUrl, there is no null check here, and failures are logged instead of dropped.
     */
    public void onPageLoad(String Url) {
        try {
            webView.loadUrl(Url);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public static String getNickIdx() {
        return nickIdx;
    }

    public static void setNickIdx(String nickIdx) {
        CommunityFragment.nickIdx = nickIdx;
    }

    /**
     * Prepares a picked image for upload. It reads the EXIF orientation, decodes the full image,
     * scales it to at most 960 pixels wide, rotates it upright, and saves it as a new JPEG in the
     * app's temp directory. The result is kept in thumbnailFile and the preview is shown. A
     * network state of UNKNOWN only shows a toast, and a null or missing file does nothing.
     */
    public void responsePictureImageView(File file) {
        try {
            LogUtil.d("file = " + file);
            if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
                if (file != null && file.exists()) {
                    DateUtil.getDateTimeMills();
                    int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    try {
                        LogUtil.i("file.getAbsolutePath() = " + file.getAbsolutePath());
                        LogUtil.i("file.length() = " + file.length());
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_90 = " + ExifInterface.ORIENTATION_ROTATE_90);
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_180 = " + ExifInterface.ORIENTATION_ROTATE_180);
                        LogUtil.i("ExifInterface.ORIENTATION_ROTATE_270 = " + ExifInterface.ORIENTATION_ROTATE_270);

                        // A missing tag reads as ORIENTATION_NORMAL. If reading throws,
                        // orientation stays UNDEFINED, and the switch below applies no rotation.
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        LogUtil.i("orientation = " + orientation);
                        LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) = " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                        LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) = " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }

                    // 폭을 최대 960으로 줄이고 비율에 맞게 높이를 계산
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four, and sample size 1 decodes
                    // at full resolution before scaling.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 1;
                    options.inPurgeable = true;

                    // decodeFile returns null for a file it cannot decode. The next line then
                    // throws, and the outer catch clears thumbnailFile.
                    Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    LogUtil.e("src.width = " + src.getWidth() + ", h = " + src.getHeight());
                    // Only wider images are shrunk, keeping the aspect ratio with integer
                    // division. For example, 4032x3024 becomes 960 by 3024*960/4032 = 720, while
                    // an image 800 pixels wide keeps its size.
                    int w = 960;
                    if (src.getWidth() < w) {
                        w = src.getWidth();
                    }
                    int h = src.getHeight() * w / src.getWidth();
                    Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true);
                    LogUtil.e("bitmap.width = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());

                    // Rotation happens after scaling, so the 960 limit applies to the width before
                    // rotating; a 960x720 bitmap turned 90 degrees ends up 720x960.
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
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            break;
                    }

                    FileOutputStream fos = null;
                    // The file name is the current time in milliseconds with a .jpg extension, in
                    // the app's temp directory.
                    thumbnailFile = new File(App.getDirTempPath() + File.separator + DateUtil.getDateTimeMills() + ".jpg");
                    try {
                        fos = new FileOutputStream(thumbnailFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // The stream is closed and set to null on the normal path, so the finally
                        // block only closes it when compress or close threw first.
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Throwable e) {
                                LogUtil.e(e);
                            }
                            fos = null;
                        }
                    }
                    try {
                        // The preview is shown on the UI thread because this method may be called
                        // from another thread. Only its visibility changes here. If the activity
                        // is gone and this throws, the image is dropped and the loading dialog is
                        // hidden.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addedImageView.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Throwable e) {
                        thumbnailFile = null;
                        LoadingDialog.hide();
                        LogUtil.e(e);
                    }
                }
            } else {
				Toast.makeText(getActivity(), R.string.network_unknown, Toast.LENGTH_SHORT).show();
			}
        } catch (Throwable e) {
            LogUtil.e(e);
            thumbnailFile = null;
        }
    }

    public void deletePictureImageView() {
        addedImageView.setVisibility(View.GONE);
        thumbnailFile = null;
    }

    /**
     * Mirrors page load progress in the progress bar and turns JavaScript alert and confirm calls
     * into native dialogs. Returning true tells the WebView the dialog is handled, so the page
     * script waits until the JsResult is confirmed or cancelled.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK makes the page's confirm() return true, and Cancel makes it return false.
                    result.confirm();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.show();
            return true;
        }
    }

    /**
     * Drives the progress bar and the comment bar from page events, and sends network errors to a
     * retry dialog.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("view = " + view + ", url = " + url);
            // A URL that WebViewBridge.openOutsidePage handles is kept out of the WebView; any
            // other URL is decided by the base class.
            return WebViewBridge.openOutsidePage(getActivity(), url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.d("view = " + view + ", url = " + url);
            // Each new page starts with a visible progress bar reset to zero.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            LogUtil.d("webView.canGoBack() = " + webView.canGoBack());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.d("view = " + view + ", errorCode = " + errorCode + ", description = " + description + ", failingUrl = "
                    + failingUrl);
            progressBar.setVisibility(View.GONE);
            // Confirming this dialog sends CALLBACK_CONFIRM to callbackHandler, which reloads the
            // page.
            DialogUtils.showCallbackOnlyConfirmDialog(getActivity(), getString(R.string.network_unknown), callbackHandler);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("view = " + view + ", url = " + url);
            try {
                progressBar.setVisibility(View.GONE);
                // The comment bar is visible only while the home page is shown, and this runs
                // after every finished load.
                if (isMainUrl()) {
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
    }

}
