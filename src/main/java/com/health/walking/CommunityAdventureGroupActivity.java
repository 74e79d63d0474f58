/*
 * Hosts a WebView that loads a link given in the intent, titled by intent extras, with a bottom
 * button that opens the current bottom banner's link. A WebViewBridge object is exposed to the
 * page's JavaScript. URLs that WebViewBridge.openOutsidePage accepts are handed off instead of
 * loaded, both for the first link and for later navigation. Public reload, loadUrl and onPageLoad
 * let other code drive the page. The two inner clients tie page progress to the progress bar and
 * show JavaScript alerts and confirms as native dialogs.
 */
package com.health.walking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.walking.bridge.WebViewBridge;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

public class CommunityAdventureGroupActivity extends Activity implements View.OnClickListener {
	
	public static final String INTENT_EXTRA_LINK_URL = "INTENT_EXTRA_LINK_URL";
	public static final String INTENT_EXTRA_TOP_TITLE = "INTENT_EXTRA_TOP_TITLE";
	public static final String INTENT_EXTRA_BOTTOM_TITLE = "INTENT_EXTRA_BOTTOM_TITLE";
	 
	private RelativeLayout webViewHolderLayout;
	private TextView topTitleTextView;
	private Button bottomButton;
	
	private ProgressBar progressBar;
	/**
	 * Public so code outside the activity can reach the page. It is null only if setup failed
	 * before the lookup.
	 */
	public WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			LogUtil.e("************************************************************");
		
			setContentView(R.layout.activity_adventure_group);
	
			topTitleTextView = (TextView) findViewById(R.id.activity_adventure_top_title_textview);
			bottomButton = (Button) findViewById(R.id.activity_adventure_button);
			webViewHolderLayout = (RelativeLayout) findViewById(R.id.activity_adventure_webview_holder_layout);
			progressBar = (ProgressBar) findViewById(R.id.activity_adventure_webview_loading_bar);
			webView = (WebView) findViewById(R.id.activity_adventure_webview);
			
			// JavaScript and DOM storage are on for the page and the bridge. LOAD_NO_CACHE makes
			// each load ignore the cache and go to the network.
			WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setAppCacheEnabled(true);
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
	        webSettings.setDefaultTextEncodingName("UTF-8");
	
	        // The bridge receives both this activity and the WebView, and scripts in the page
	        // reach it under BRIDGE_NAME.
	        webView.addJavascriptInterface(new WebViewBridge(this, webView), WebViewBridge.BRIDGE_NAME);
			
			webView.setWebChromeClient(new CustomWebChromeClient());
			webView.setWebViewClient(new CustomWebViewClient());
		 
			LogUtil.intent(getIntent());
			
			String linkUrl = getIntent().getStringExtra(INTENT_EXTRA_LINK_URL);	 
			String topTitle = getIntent().getStringExtra(INTENT_EXTRA_TOP_TITLE);	 
			String bottomTitle = getIntent().getStringExtra(INTENT_EXTRA_BOTTOM_TITLE);	 
			
			LogUtil.d("linkUrl = " + linkUrl);
			LogUtil.d("topTitle = " + topTitle);
			LogUtil.d("bottomTitle = " + bottomTitle);
			
			topTitleTextView.setText(topTitle);
			bottomButton.setText(bottomTitle);
			
			bottomButton.setOnClickListener(this);
			
			// When openOutsidePage handles the first link itself, this activity closes at once
			// without loading anything.
			if(WebViewBridge.openOutsidePage(this, linkUrl)){
				finish();
			}else{
				webView.loadUrl(linkUrl);
			}
		}catch(Throwable e){
			LogUtil.e(e);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its holder and emptied before destroy, so the destroyed
		// view is no longer part of the layout.
		try{
			if(webView != null){
				webViewHolderLayout.removeView(webView); 
				webView.removeAllViews();
				webView.destroy();
			}
		}catch(Throwable e){
			LogUtil.e(e);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen outright and does not step back through the WebView's history.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.d("v = " + v.toString());
		try{
			if(v.equals(bottomButton)){
				try{
					// Reads App.bottomBanner at click time. If it is null, or no app handles its
					// link, the exception is logged and the screen stays open.
					App.contentsLogQuery(App.bottomBanner.getBannerId());
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.bottomBanner.getLinkUrl())));
					finish();
				}catch(Exception e){
					LogUtil.e(e);	
				}
			}
		}catch(Throwable e){
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * Both helpers skip a null WebView and drop any error silently, so callers get no signal when
	 * a reload or load fails.
	 */
	public void reload(){
		try{
			if(webView != null){
				webView.reload(); 
			}
		}catch(Throwable e){}
	}
	
	public void loadUrl(String url){
		try{
			if(webView != null){
				webView.loadUrl(url); 
			}
		}catch(Throwable e){}
	}
	
	/**
	 * Unlike loadUrl, this has no null check and relies on the catch to log a failure.
	 */
	public void onPageLoad(String Url){
		try{
			webView.loadUrl(Url);
		}catch(Throwable e){	
			LogUtil.e(e);	
		}
	}
	
	private class CustomWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs 0 to 100 as reported by the WebView and goes straight to the bar.
			progressBar.setProgress(newProgress);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommunityAdventureGroupActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.show();
            return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommunityAdventureGroupActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.show();
            return true;
		}
	}
	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("view = " + view + ", url = " + url);
			return WebViewBridge.openOutsidePage(CommunityAdventureGroupActivity.this, url) || super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.d("view = " + view + ", url = " + url);
			// Each new page shows the bar again and resets it to zero, because onPageFinished hid
			// it after the last load.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			
			LogUtil.d("webView.canGoBack() = " + webView.canGoBack());
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			LogUtil.d("view = " + view + ", errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d("view = " + view + ", url = " + url);
			try{
				progressBar.setVisibility(View.GONE);
			}catch(Throwable e){
				LogUtil.e(e);	
			}
		}
	}
}
