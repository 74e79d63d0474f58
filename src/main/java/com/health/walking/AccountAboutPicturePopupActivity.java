/*
 * Popup menu activity that lets the user take an account picture from the gallery, take a new one
 * with the camera, or delete it. The result goes to AccountInfoActivity.instance. Both gallery and
 * camera results are passed to cropImage, which asks a crop activity for a 256 by 256 square
 * bitmap. onActivityResult routes each request code to its step and finishes only after a crop
 * result or a delete. The camera target file is kept in cameraFile and saved in instance state, so
 * it survives if the activity is recreated while the camera runs.
 */
package com.health.walking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;

public class AccountAboutPicturePopupActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/* Static Properties */
	public static int[] CAMERA_ICON = {R.drawable.popup_ico_gallery, R.drawable.popup_ico_picture, R.drawable.popup_ico_delete};
	/**
	 * Filled from the camera_menu resource in onCreate. The adapter indexes this array and
	 * CAMERA_ICON by the same position, so the menu needs no more entries than there are icons.
	 * Positions 0, 1 and 2 map to album, camera and delete in onItemClick.
	 */
	public static String[] CAMERA_STRING;
	/**
	 * These request codes are matched in onActivityResult. The crop step uses CROP_FROM_CAMERA
	 * whether the picture came from the album or from the camera.
	 */
	private static final int PICK_FROM_ALBUM = 1;
	private static final int PICK_FROM_CAMERA = 0;
	private static final int CROP_FROM_CAMERA = 2;

	/* Properties */
	private TextView titleTextView;
	private ImageButton closeImageButton;
	private ListView listView;
	private File cameraFile;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (savedInstanceState != null) {
				// This restores the camera target file so that a capture started before recreation
				// can still be cropped.
				cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
			}
			setContentView(R.layout.activity_quick_popup);
			/* 타이틀 초기화 */
			titleTextView = (TextView)findViewById(R.id.activity_setup_top_title_textview);
			closeImageButton = (ImageButton)findViewById(R.id.activity_setup_top_close_imagebutton);
			listView = (ListView)findViewById(R.id.activity_setup_top_popup_listview);
			closeImageButton.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			CAMERA_STRING = getResources().getStringArray(R.array.camera_menu);
			titleTextView.setText(getString(R.string.string_account_camerapopup_title));
			listView.setAdapter(new SensitivityAdapter(this, CAMERA_STRING));
			//앱 임시디렉토리 생성
			File tempDir = new File(App.getDirTempPath());
			if (!tempDir.exists()) {
				// mkdir creates only the last directory level, and its result is not checked.
				tempDir.mkdir();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.equals(closeImageButton)) {
				finish();
			} 
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		LogUtil.intent(data);
		LogUtil.i(this.cameraFile + ", " + (this.cameraFile == null ? "" : this.cameraFile.exists()));

		// Cancelled or failed results are ignored, so the popup stays open for another choice.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_ALBUM) {
				// 앨범에서 선택: 성공
				try {
					// A null intent throws here, which leads to the toast below.
					Uri uri = data.getData();
					LogUtil.d("data = "+data);
					LogUtil.d("uri = "+uri);
					LogUtil.d("uri = "+uri.getPath());
					LogUtil.d("getRealPathFromURI = "+getRealPathFromURI(uri));
					
					// If no path resolves, constructing the File throws, no crop starts and the user is
					// told the picture can't be used.
					File file = new File(getRealPathFromURI(uri));
					LogUtil.d("file = "+file+", exites() = "+file.exists());
					
					this.cropImage(Uri.fromFile(file));
				} catch (Throwable e) {
					LogUtil.e(e);
					Toast.makeText(this, getResources().getStringArray(R.array.message_code)[29], Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PICK_FROM_CAMERA) {
				// 카메라로부터 선택: 성공
				try {
					// cameraFile is set in onItemClick before the capture starts. If it is null,
					// the exception is only logged and the popup stays open.
					cropImage(Uri.fromFile(cameraFile));
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			} else if (requestCode == CROP_FROM_CAMERA) { 
				// 이미지 크롭: 성공
				try {
					//CROP후 선택한 사진이미지 전달
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop intent asked for return-data, so the cropped bitmap comes back
						// in the data extra rather than in a file.
						Bitmap bitmap = (Bitmap) extras.get("data");
						AccountInfoActivity.instance.responsePictureImageView(bitmap);
					}
					
					// The popup closes after a crop result even when no bitmap came back.
					finish();
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		}
	}

	private String getRealPathFromURI(Uri contentURI) {
		String result = null;
		Cursor cursor = null;
		try {
			// When the resolver returns no cursor, the URI's own path is used. Otherwise the value
			// is the DATA column of the first row. If the column is missing, getString fails and
			// the method returns null.
			cursor = getContentResolver().query(contentURI, null, null, null, null);
			if (cursor == null) {
				result = contentURI.getPath();
			} else {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
			}			
		} catch (Throwable e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;		
	}

	private void cropImage(Uri contentUri) {
		// 이미지 크롭
		Intent intent = new Intent("com.android.camera.action.CROP");
		// This requests a square crop with a 1:1 aspect, scaled to 256 by 256 pixels and returned
		// in the result extras.
		intent.setDataAndType(contentUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0: // 앨범에서 가져오기
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, PICK_FROM_ALBUM);
				break;
	
			case 1: // 카메라 촬영
				Intent camera = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo is written to the public DCIM directory under a timestamp name ending
				// in .jpg, and that same file is cropped when the camera returns.
				cameraFile = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM), DateUtil.getDateTimeMills()+".jpg");
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(camera, PICK_FROM_CAMERA);
				break;
	
			case 2: // 삭제
				//기본 이미지 셋팅
				AccountInfoActivity.instance.deletePictureImageView();
				finish();
				break;
				
			default:
				break;
		}
	}


	/*******************************************************************************
	 * 개인정보 사진 팝업 메뉴 adapter
	 ******************************************************************************/
	class SensitivityAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;

		public SensitivityAdapter(Context context, String[] listContent) {
			super(context, R.layout.row_camera_default, listContent);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				// A fresh row is inflated on every call, and the recycled view passed in is not
				// reused.
				view = inflater.inflate(R.layout.row_camera_default, null);
				ImageView icon = (ImageView) view.findViewById(R.id.row_camera_setup_icon);
				TextView txtLabel = (TextView) view.findViewById(R.id.row_camera_setup_itemtext);

				icon.setImageResource(CAMERA_ICON[position]);
				txtLabel.setText(CAMERA_STRING[position]);

			} catch (Throwable e) {
				LogUtil.e(e);
			}
			return view;
		}
	}
}
