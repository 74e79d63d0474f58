/*
 * Shows a six-row quick menu and opens the screen or action for the row that was tapped: account,
 * sensitivity, stride, weight, full reset or a plain-text share. A full reset runs ResetAllTask
 * off the UI thread. That task stops the step service, turns the saved on/off flag off, drops the
 * diary and step tables, deletes and recreates the app file folder, and then rebuilds the list
 * adapter. The static instance field points at the live activity from onCreate until onDestroy,
 * and is null otherwise. resetAll, resetDiary and resetPassometer are public and can be reached
 * through it.
 */
package com.health.walking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.health.walking.adapter.QuickListAdapter;
import com.health.walking.db.DBDiaryRowKind;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.object.DBDiaryRowObject;
import com.health.walking.service.PassometerService;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.FileUtils;
import com.elrotec.android.util.LogUtil;

import java.io.File;

/**
 * 빠른 메뉴.
 */
public class QuickMenuActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// / member variables
	private ImageButton backImageButton;
	private ListView listView;
	private QuickListAdapter adapter;

	// / member variables
	public static QuickMenuActivity instance;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the try, so instance points at this activity even when the view setup below
		// throws.
		instance = this;
		try {
			setContentView(R.layout.activity_quickmenu);

			backImageButton = (ImageButton) findViewById(R.id.activity_setup_top_back_imagebutton);
			listView = (ListView) findViewById(R.id.activity_setup_listview);
			// The adapter's six fixed rows are in the same order as the position cases in
			// onItemClick.
			adapter = new QuickListAdapter(this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// / Event Register.
			backImageButton.setOnClickListener(this);
			listView.setOnItemClickListener(this);

		} catch (Throwable e) {
			// Any failure during setup is only logged, which can leave the screen without its
			// click listeners.
			LogUtil.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("퀵메뉴  종료.......");
		// Cleared so the static field no longer refers to a destroyed activity.
		instance = null;
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backImageButton)) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.d("position = " + position);

		// Positions follow QuickListAdapter's icon order: 0 account, 1 sensitivity, 2 stride, 3
		// weight, 4 reset, 5 share. Any other position does nothing.
		switch (position) {
		// / 내정보
		case 0:
			try {
				LogUtil.d("App.isLogin():" + App.isLogin());
				// Logged-in users go to the account info screen and others go to the account
				// screen. In both cases this menu finishes, while the popup rows leave it open
				// underneath.
				if (App.isLogin()) {
					startActivity(new Intent(this, AccountInfoActivity.class));
				} else {
					startActivity(new Intent(this, AccountActivity.class));
				}
				finish();
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			break;
		// / 민감도
		case 1:
			try {
				startActivity(new Intent(this, PopupSensitivityActivity.class));
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			break;
		// / 보폭설정.
		case 2:
			try {
				startActivity(new Intent(this, PopupDistanceActivity.class));
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			break;
		// / 몸무게.
		case 3:
			try {
				startActivity(new Intent(this, PopupWeightActivity.class));
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			break;
		// / 초기화
		case 4:
			try {
				// Nothing is deleted here; the reset waits for the dialog's confirm button.
				onClickAllReset();
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			break;
		// / 공유하기.
		case 5:
			try {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "]");
				
				// The body is entry 21 of the message_code array, then a newline, then the share
				// URL string resource.
				sendIntent.putExtra(Intent.EXTRA_TEXT, 
						getResources().getStringArray(R.array.message_code)[21] + "\n"
						+ getString(R.string.url_share_setting));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.string_share)));
			} catch (final Throwable e) {
				LogUtil.e(e);
			}
		default:
			break;
		}
	}

	/**
	 * Confirm starts a new ResetAllTask and cancel only dismisses the dialog, so the reset runs
	 * only after an explicit confirm.
	 */
	private void onClickAllReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.string_message_today_all_reset));
		builder.setPositiveButton(getString(R.string.string_common_confirm), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					new ResetAllTask().execute();
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.string_common_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}
	
	
	/**
	 * Starts the same full reset as the confirm button, but without asking first.
	 */
	public void resetAll(){
		try {
			new ResetAllTask().execute();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Partial reset that runs on the calling thread. It drops the diary and calorie tables and
	 * deletes the picture folder, but leaves step data, preferences and other app files in place.
	 */
	public void resetDiary(){
		try{
			DBManager mDbmanager = new DBManager(this, null);
			mDbmanager.dropDailyTables();
			mDbmanager.dropMyCalorieTable();
			mDbmanager.dropSearchCalorie();
			mDbmanager.close();

			// /사진 파일 삭제
			File pictureDir = new File(App.getDirPicturePath());
			if (pictureDir != null && pictureDir.exists()) {
				FileUtils.deleteDir(pictureDir.getAbsolutePath());
			}
		}catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * Clears the step counter and writes a fresh step row for today. When the counter is on, the
	 * service is stopped before the write and started again after it.
	 */
	public void resetPassometer(){
		try{
			 // / 만보계 초기화
			PassometerService.initWorkStep();
			// A missing preference counts as on, because the default is true.
			boolean isPassometerOn = getSharedPreferences("PowerWalking", Activity.MODE_PRIVATE).getBoolean("PREFERENCE_KEY_PASSOMETER_ONOFF", true);
			if(isPassometerOn){
				Intent intent = new Intent("com.health.walking.passometer.service");
				// The service is only restarted when it was on, so a counter that was off stays
				// off.
				stopService(intent);
			}
			
			// / 만보계 운동 기록 초기화 
			DBDiaryRowObject dbDiaryRowObject = new DBDiaryRowObject();
			dbDiaryRowObject.setRegName("만보계");
			dbDiaryRowObject.setRegKind(DBDiaryRowKind.TYPE_PASSOMETER);
			dbDiaryRowObject.setRegCalorie(0.0f);
			dbDiaryRowObject.setRegDate(DateUtil.getDateHyphen());
			DBPassometerManager.getInstance(this).insertWorkingRowData(dbDiaryRowObject);
			if(isPassometerOn){
				Intent intent = new Intent("com.health.walking.passometer.service");
				startService(intent);
			}
		}catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * 계정초기화 (앱사용시 표시될수 있는 데이터를 삭제 )
	 * 
	 */
	class ResetAllTask extends AsyncTask<String, Integer, String> {

		/**
		 * Shows the loading dialog on the UI thread before the background work starts;
		 * onPostExecute hides it.
		 */
		protected void onPreExecute() {
			LoadingDialog.show(QuickMenuActivity.this, false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				try {
					LogUtil.e("초기화 시작 1");
					/// 만보계 종료.
					Intent intent = new Intent("com.health.walking.passometer.service");
					// Stopped on every reset, whatever the saved on/off flag says.
					stopService(intent);
					/// 만보계 ON/OFF 정보 초기화 .
					SharedPreferences preferences = getSharedPreferences("PowerWalking", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Forced to false so the counter stays off after the reset; commit writes
					// synchronously on this background thread.
					editor.putBoolean("PREFERENCE_KEY_PASSOMETER_ONOFF", false);
					editor.commit();

					LogUtil.e("초기화 시작 3 - 다이어리 디비 삭제");
					DBManager mDbmanager = new DBManager(QuickMenuActivity.this, null);
					mDbmanager.dropDailyTables();
					mDbmanager.dropMyCalorieTable();
					mDbmanager.dropSearchCalorie();
					mDbmanager.close();

					LogUtil.e("초기화 시작 2 - 만보계 디비 삭제");
					/// 만보계 정보 초기화
					DBPassometerManager.getInstance(QuickMenuActivity.this).dropWorkingTable();
					DBPassometerManager.getInstance(QuickMenuActivity.this).close();

				} catch (Throwable e) {
					LogUtil.e(e);
				}

				/// 모든 파일 삭제.
				FileUtils.deleteDir(App.getAppFileDirPath());

				/// 폴더 재생성.
				App.makeAppFileDirectory();

				return "Y";

			} catch (Throwable e) {
				LogUtil.e(e);
				return "N";
			}
		}

		protected void onPostExecute(String result) {
			try {
				LoadingDialog.hide();
				// "N": the files could not be deleted or their folders made again, so no success message.
				Toast.makeText(QuickMenuActivity.this, "Y".equals(result) ? "초기화 되었습니다."
						: getResources().getStringArray(R.array.message_code)[37], Toast.LENGTH_SHORT).show();
				// A new adapter is built so the list redraws its rows after the reset.
				adapter = new QuickListAdapter(QuickMenuActivity.this);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			super.onPostExecute(result);
		}
	}
}
