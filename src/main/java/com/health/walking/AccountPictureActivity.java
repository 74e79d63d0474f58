/*
 * Full-screen viewer for one picture file whose path arrives in the INTENT_EXTRA_FILE_NAME extra.
 * setImageViewPicture reads the EXIF orientation and size, decodes the file, rotates it upright
 * and refreshes a PhotoViewAttacher, which supplies zoom and pan on the image view. The close
 * button and back both finish the activity. onTouchEvent keeps press coordinates across events so
 * that a long, mostly horizontal swipe is consumed and other gestures reach the default handling.
 */
package com.health.walking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.health.walking2015.R;
import com.elrotec.android.ui.photoview.PhotoViewAttacher;
import com.elrotec.android.util.ImageUtils;
import com.elrotec.android.util.LogUtil;

import java.io.File;

public class AccountPictureActivity extends Activity implements View.OnClickListener {
	public static final String INTENT_EXTRA_FILE_NAME = "INTENT_EXTRA_FILE_NAME";
	
	private ImageView imageView;
	private ImageButton closeImageButton;
	private String fileName;
	private File file;
	private PhotoViewAttacher imageAttacher;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_common_picture);
	
			imageView = (ImageView) findViewById(R.id.activity_common_picture_imageview);
			closeImageButton = (ImageButton) findViewById(R.id.activity_common_picture_close_imagebutton);
			imageAttacher = new PhotoViewAttacher(imageView);
	
			closeImageButton.setOnClickListener(this);
	
			fileName = getIntent().getStringExtra(INTENT_EXTRA_FILE_NAME);
			LogUtil.d("fileName = " + fileName);
			// Without the extra, fileName is null and this throws. The catch then leaves the image
			// view empty.
			file = new File(fileName);
			
			setImageViewPicture();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// finish is called first, and the default back handling then runs as well.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeImageButton)) {
			onBackPressed();
		}
	}

	/**
	 * These fields are shared across events: DOWN records the start point, MOVE marks that the
	 * finger moved, and UP compares the end point with the start.
	 */
	private float touchX, touchY;
	private boolean isMove;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove = true;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {			
			if(isMove) {
				LogUtil.d("Math.abs(touchY - event.getY()) = "+Math.abs(touchY - event.getY()));
				LogUtil.d("Math.abs(touchX - event.getX()) = "+Math.abs(touchX - event.getX()));
				// As an example, a press from (100,100) to (300,150) moves 50 vertically and 200
				// horizontally, so it is consumed. A vertical move over 250, or a horizontal move
				// under 90, goes to the default handling instead.
				if(Math.abs(touchY - event.getY()) > 250) { // 세로대각선 길이 파악해서 짧은 값 매칭하자.
					isMove = false;
					LogUtil.d("이동 좌표 값이 작다. 액션 처리 하지 않는다.");
					return super.onTouchEvent(event);
				} else if(Math.abs(touchX - event.getX()) < 90) { // 가로대각선 길이 파악해서 짧은 값 매칭하자.
					isMove = false; 
					LogUtil.d("이동 좌표 값이 작다. 액션 처리 하지 않는다.");
					return super.onTouchEvent(event);
				} else {
					// 가로 이동만 큰 경우 이벤트를 소비한다.
					return true;
				}
			} else {
				isMove = false;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 
	 * 보여줄 이미지의 회전값 파악하여 이미지뷰에 뿌린다.
	 * 
	 */
	private void setImageViewPicture(){
			// These defaults mean that if EXIF reading fails, the file is decoded at full size
			// with no rotation.
			int orientation = 0;
			int imageWidth = 0;
			int imageHeight = 0;
	
			try {
				//이미지 크기 및 회전값 파악하기 위해 exifInterface 실행
				LogUtil.i("file.getAbsolutePath() = " + file.getAbsolutePath());
				LogUtil.i("file.length() = " + file.length());
				ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
				
				LogUtil.i("ExifInterface.ORIENTATION_ROTATE_90 = " + ExifInterface.ORIENTATION_ROTATE_90);
				LogUtil.i("ExifInterface.ORIENTATION_ROTATE_180 = " + ExifInterface.ORIENTATION_ROTATE_180);
				LogUtil.i("ExifInterface.ORIENTATION_ROTATE_270 = " + ExifInterface.ORIENTATION_ROTATE_270);
				
				//회전값
				orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				//가로길이
				imageWidth = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
				//세로길이
				imageHeight = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
				
				LogUtil.i("orientation = " + orientation);
				LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) = " + imageHeight);
				LogUtil.i("exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) = " + imageWidth);

			} catch (Throwable e) {
				LogUtil.e(e);
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, with no alpha
			// channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			//이미지 크기 최적화 작업을 한다.-> 보여주기 위함.
			if (imageWidth > 1500 || imageHeight > 1500) {
				// A sample size of 2 halves each side. For example, a 3000 by 2000 photo decodes
				// to 1500 by 1000, a quarter of the pixels.
				options.inSampleSize = 2; //가로 또는 세로 길이가 1500 보다 크면 1/2 로 축소 한다. 
			} else{
				options.inSampleSize = 1;
			}	
            options.inPurgeable = true;

            LogUtil.d("options.inSampleSize = "+options.inSampleSize);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            
            //만약 회전이미지가 있다면...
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
			}
			
			imageView.setImageBitmap(bitmap);
			// update makes the attacher recompute its matrix for the new bitmap, so zoom and pan
			// fit the new image.
			imageAttacher.update();
	}
}
