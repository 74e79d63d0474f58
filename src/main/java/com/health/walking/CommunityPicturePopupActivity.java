/*
 * Shows a three-item menu for a profile picture: pick from the gallery, take a photo, or delete
 * it. Picks and photos come back through onActivityResult, which passes the resulting file to
 * HomeFragmentActivity.instance and closes the popup. The photo's target file is kept in
 * cameraFile and saved across instance-state restoration, because the camera result arrives later
 * and relies on it. The menu labels go into a static array that the row adapter reads by position.
 */
package com.health.walking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class CommunityPicturePopupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Filled in onCreate from the camera_menu resource and read by SensitivityAdapter by row
	 * position.
	 */
	public static String[] CAMERA_STRING;
	/**
	 * Icons match menu rows by index: 0 gallery, 1 camera, 2 delete.
	 */
	public static int[] CAMERA_ICON = { R.drawable.popup_ico_gallery, R.drawable.popup_ico_picture, R.drawable.popup_ico_delete };
	
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	
	private TextView titleTextView;
	private ImageButton closeImageButton;
	private ListView listView;
	
	private File cameraFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			// If the activity was recreated while the camera was open, this restores the file the
			// camera was told to write, so PICK_FROM_CAMERA can still find it.
			if (savedInstanceState != null) {
				cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
			}
			setContentView(R.layout.activity_quick_popup);
			
			titleTextView = (TextView) findViewById(R.id.activity_setup_top_title_textview);
			closeImageButton = (ImageButton) findViewById(R.id.activity_setup_top_close_imagebutton);
			listView = (ListView) findViewById(R.id.activity_setup_top_popup_listview);
			
			closeImageButton.setOnClickListener(this);
			listView.setOnItemClickListener(this);
	
			CAMERA_STRING = getResources().getStringArray(R.array.camera_menu);
			
			titleTextView.setText(getString(R.string.string_account_camerapopup_title));
			listView.setAdapter(new SensitivityAdapter(this, CAMERA_STRING));
			
			// mkdir creates only the last directory level, so a missing parent leaves the temp
			// directory uncreated.
			File tmpDir = new File(App.getDirTempPath());
	        if (!tmpDir.exists()) {
	        	tmpDir.mkdir();
	        }
		}catch(Throwable e){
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
		try{
			if(v.equals(closeImageButton)){
				finish();
			}
		}catch(Throwable e){
			LogUtil.e(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		LogUtil.intent(data);
		LogUtil.i(cameraFile + ", " + (cameraFile == null ? "" : cameraFile.exists()));
		
		// Cancelled or failed picks return here with nothing changed, and the popup stays open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PICK_FROM_ALBUM:
			try{
				Uri uri = data.getData();
				
				LogUtil.d("data = " + data);
				LogUtil.d("uri = " + uri);
				LogUtil.d("uri = " + uri.getPath());
				LogUtil.d("getRealPathFromURI = " + getRealPathFromURI(uri));
				
				// If the path cannot be resolved, getRealPathFromURI returns null. new File(null)
				// then throws, which lands in the catch and shows message 29 from the message_code
				// array.
				File file = new File(getRealPathFromURI(uri));
				
				LogUtil.d("file = " + file + ", exites() = " + file.exists());
				
				HomeFragmentActivity.instance.responsePictureImageView(file);
				
				finish();
			}catch(Throwable e){
				LogUtil.e(e);
				Toast.makeText(this, getResources().getStringArray(R.array.message_code)[29], Toast.LENGTH_SHORT).show();
			}
			break;
			
		case PICK_FROM_CAMERA:
			try{
				// Passes the file chosen in onItemClick. If the camera wrote nothing, the file may
				// not exist.
				HomeFragmentActivity.instance.responsePictureImageView(cameraFile);
	
				finish();
			}catch(Throwable e){
				LogUtil.e(e);
			}
			break;
		}
	}
	
	private String getRealPathFromURI(Uri contentURI) {
		String result = null;
		Cursor cursor = null;
		
		try{
			// A null cursor falls back to the URI's own path. Otherwise the DATA column of the
			// first row is used. Any exception leaves the result null, and the cursor is closed in
			// every case.
			cursor = getContentResolver().query(contentURI, null, null, null, null);
	        if (cursor == null) {
	            result = contentURI.getPath();
	        } else {
	            cursor.moveToFirst();
	            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	            result = cursor.getString(idx);
	        }
		}catch(Throwable e){
			LogUtil.e(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
        return result;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match CAMERA_ICON and the camera_menu rows: 0 opens the gallery, 1 the camera,
		// and 2 deletes the current picture.
		switch(position){
		case 0:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(photoPickerIntent, PICK_FROM_ALBUM);
			break;
		case 1:
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// The file name is the current date-time string from DateUtil plus .jpg in the public
			// DCIM folder, so each capture gets its own file.
			cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), DateUtil.getDateTimeMills() + ".jpg");
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			
			startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
			break;
		case 2:
			HomeFragmentActivity.instance.deletePictureImageView();
			finish();
			break;
		}
	}
	
    class SensitivityAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;

		public SensitivityAdapter(Context context, String[] list) {
			super(context, R.layout.row_camera_default, list);

			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			try{
				// A new row is inflated every time and convertView is not reused.
				view = inflater.inflate(R.layout.row_camera_default, null);

				ImageView imageView = (ImageView) view.findViewById(R.id.row_camera_setup_icon);
				TextView textView = (TextView) view.findViewById(R.id.row_camera_setup_itemtext);
		
				// position indexes both static arrays. A position past the icon array throws, is
				// logged, and returns the inflated row without icon or text.
				imageView.setImageResource(CommunityPicturePopupActivity.CAMERA_ICON[position]);
				textView.setText(CommunityPicturePopupActivity.CAMERA_STRING[position]);
			}catch(Throwable e){
				LogUtil.e(e);	
			}
			
			return view;
		}
	}
}
