/*
 * Shows one picture, loaded from an intent URL, in a pinch-zoomable view with a close button.
 * onTouchEvent watches for a mostly horizontal swipe and consumes it. Every other gesture falls
 * through to the default handling.
 */
package com.health.walking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.health.walking2015.R;
import com.elrotec.android.ui.photoview.PhotoViewAttacher;
import com.elrotec.android.util.LogUtil;

public class CommonPictureActivity extends Activity implements View.OnClickListener {
	public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
	
    private ImageButton closeImageButton;
    private ImageView imageView;
	private PhotoViewAttacher imageAttacher;
	
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			setContentView(R.layout.activity_common_picture);
			
			imageView = (ImageView) findViewById(R.id.activity_common_picture_imageview);
			closeImageButton = (ImageButton) findViewById(R.id.activity_common_picture_close_imagebutton);
	        // PhotoViewAttacher adds zoom and pan to the image view. It must exist before
	        // setImageViewPicture runs, because the load callback calls update on it.
	        imageAttacher = new PhotoViewAttacher(imageView);
			
			closeImageButton.setOnClickListener(this);
			
			url = getIntent().getStringExtra(INTENT_EXTRA_URL);
			
			LogUtil.d("url = " + url);
			
			setImageViewPicture(url);
		}catch(Throwable e){
			LogUtil.e(e);	
		}
	}
	@Override
	public void onBackPressed() {
		// finish is called before super, so the activity is closing even if the default back
		// handling does nothing else.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(closeImageButton)){
			onBackPressed();
		}
	}
	
	/**
	 * Swipe state shared across the events of one gesture: DOWN records the start point, MOVE
	 * marks motion, and UP measures the distance.
	 */
	private boolean isMove;
	private float touchX;
	private float touchY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			touchX = event.getX();
			touchY = event.getY();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			isMove = true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(isMove){
				LogUtil.d("Math.abs(touchY - event.getY()) = " + Math.abs(touchY - event.getY()));
				LogUtil.d("Math.abs(touchX - event.getX()) = " + Math.abs(touchX - event.getX()));
				// A swipe is consumed only when the vertical drift is at most 250 and the
				// horizontal travel is at least 90. For example, x 100→300 with y drift 20 gives
				// 200 and 20, so the method returns true. Moving x 100→150 gives only 50, so the
				// event goes to super.
				if(Math.abs(touchY - event.getY()) > 250 || Math.abs(touchX - event.getX()) < 90){
					isMove = false;
					LogUtil.d("이동 좌표 값이 작다. 액션 처리 하지 않는다.");
				}else{	
					// Consume the horizontal swipe
					return true;
				}
				isMove = false;
			}else{
				isMove = false;			
			}
		}		
		return super.onTouchEvent(event);
	}
	
	private void setImageViewPicture(String url){
        AQuery ajaxQuery = new AQuery(this);
        ajaxQuery.id(imageView).image(url,false, true, 0, 0, new BitmapAjaxCallback() {
 
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
            	iv.setImageBitmap(bm);
            	// update makes the attacher re-read the newly set drawable, so zoom bounds match
            	// the loaded picture instead of the empty view.
            	imageAttacher.update();
            }
        }.header ("User-Agent", "android"));
	}
}
