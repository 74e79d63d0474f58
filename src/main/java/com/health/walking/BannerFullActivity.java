/*
 * Shows a full-screen banner image fetched from a URL passed in the launching intent, with a close
 * button. Tapping the image records the click through App.contentsLogQuery. It then either
 * launches an installed app or opens its store page. Both the image tap and the close button
 * finish the activity.
 */
package com.health.walking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

public class BannerFullActivity extends Activity implements View.OnClickListener {
	
	public static final String INTENT_EXTRA_BANNER_ID = "INTENT_EXTRA_BANNER_ID";
	public static final String INTENT_EXTRA_BANNER_IMGURL = "INTENT_EXTRA_BANNER_IMGURL";
	public static final String INTENT_EXTRA_BANNER_URL = "INTENT_EXTRA_BANNER_URL";
	
	private ImageButton closeImageView;
	private ImageView bannerImageView;
	
	private String bannerId;
	private String imageUrl;
	private String moveUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any failure during setup, including a missing view or a bad image URL, is only logged
		// and leaves the activity open with whatever was set up.
		try{
			setContentView(R.layout.activity_fullscreen_banner_popup);
			
			bannerImageView = (ImageView) findViewById(R.id.activity_fullscreen_banner_imageview); 
			closeImageView = (ImageButton) findViewById(R.id.activity_fullscreen_banner_close_imagebutton);

			closeImageView.setOnClickListener(this);
			bannerImageView.setOnClickListener(this);
			
			// All three extras may be absent, in which case the fields stay null and the later
			// load and click paths run with null.
			bannerId = getIntent().getStringExtra(INTENT_EXTRA_BANNER_ID);	 
			imageUrl = getIntent().getStringExtra(INTENT_EXTRA_BANNER_IMGURL);	 
			moveUrl = getIntent().getStringExtra(INTENT_EXTRA_BANNER_URL);	 
			
			LogUtil.d("imageUrl = " + imageUrl);
			LogUtil.d("moveUrl = " + moveUrl);
			 
	        AQuery ajaxQuery = new AQuery(this);
	        
			// With AQuery's image call, false and true turn memory caching off and file caching
			// on. Overriding callback replaces the default image assignment, which is why the
			// bitmap is set by hand.
			ajaxQuery.id(bannerImageView).image(imageUrl,false, true, 0, 0, new BitmapAjaxCallback() {
	            @Override
	            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	            	iv.setImageBitmap(bm);
	            }
	        }.header ("User-Agent", "android"));
		}catch(Throwable e){
			LogUtil.e(e);	
		}
	}
	@Override
	public void onClick(View v) {
		try{
			if(v.equals(bannerImageView)){
				App.contentsLogQuery(bannerId);
				// moveUrl is treated as a package name. If App.packageCheck reports it installed,
				// the app is launched. Otherwise its store page is opened.
				if(App.packageCheck(moveUrl)){
					PackageManager packageManager = getPackageManager(); 
					Intent intent = packageManager.getLaunchIntentForPackage(moveUrl); 
					// getLaunchIntentForPackage returns null for a package with no launcher entry.
					// In that case nothing starts, but the activity still finishes.
					if(intent != null){ 
						startActivity(intent);
					} 
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + moveUrl));
		    		// NEW_TASK lets the store page open in its own task, separate from this popup.
		    		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		    		startActivity(intent);	
				}
				finish();
			}else if(v.equals(closeImageView)){
				finish();
			}
		}catch(Throwable e){
			LogUtil.e(e);	
		}
	}
}
