/*
 * Main tabbed screen that hosts the pedometer, BMI, record, ranking and community fragments in a
 * FragmentTabHost. It also drives an Adlib ad container, an intro banner from App.introBanner
 * shown either as a popup or as a full-screen activity, and pedometer broadcasts that refresh the
 * first tab. onTabChanged decides, per tab, whether the ad container and the popup banner are
 * visible and which soft-input mode applies, reading the popup state kept in isPopBannerClose. The
 * static instance is set in onCreate and cleared in onDestroy, and public methods forward
 * community actions to the fragment registered under the fifth tab tag.
 */
package com.health.walking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.app.integration.app.info.TerminateAlertDialog;
import com.health.walking.fragment.BMIFragment;
import com.health.walking.fragment.CommunityFragment;
import com.health.walking.fragment.PassometerFragment;
import com.health.walking.fragment.RankingFragment;
import com.health.walking.fragment.StatisGraphFragment;
import com.health.walking.object.BannerData;
import com.health.walking2015.R;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.elrotec.android.util.LogUtil;

import java.io.File;

/**
 * 실제적인 메인 화면이다 이 화면은 TabHost를 가진다.
 */
public class HomeFragmentActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	private AdlibManager _amanager;
	/**
	 * Passed to AdlibManager when the activity is created.
	 */
	public static String ADLIB_API_KEY = "YOUR_ADLIB_API_KEY";
	/**
	 * Holds the live activity between onCreate and onDestroy, and is null outside that window.
	 */
	public static HomeFragmentActivity instance = null;
	//문자열 상수 선언
	private static final String TAB_1_TAG = "tab_1";
	private static final String TAB_2_TAG = "tab_2";
	private static final String TAB_3_TAG = "tab_3";
	private static final String TAB_4_TAG = "tab_4";
	private static final String TAB_5_TAG = "tab_5";
	private FragmentTabHost tabHost;
	private BroadcastReceiver receiver;
	private  ViewGroup vg;
	// 배너
	private boolean isPopBannerClose = true; // 배너 닫힘 여부
	/**
	 * The popup's own click handler is later replaced by the one set in showBannerPopup.
	 */
	private ImageView bannerPop = null; // 배너팝업 이미지
	private ImageView bannerclose = null; // 배너팝업 닫기 버튼
	private RelativeLayout bannerLayout = null; // 배너전체 레이아웃

	/**
	 * Ad view placed inside the maincontainer group; the group, not this view, is what gets shown
	 * or hidden per tab.
	 */
	private AdlibAdViewContainer avc = null;
	private ImageButton quickButton; //퀵메뉴
	
	/**********************************************************************************
	* 프레그먼트에서 호출해서 키백이눌렸을때 인터페이스를 커뮤니티에 넘겨준다.
	**********************************************************************************/
private onKeyBackPressedListener onKeyBackPressedListener;
/**
 * Registered by the community tab so that Back runs its own handling instead of jumping to the
 * first tab.
 */
public interface onKeyBackPressedListener {
	public void onBack();
}
public void setOnKeyBackPressedListener(onKeyBackPressedListener listener) {
	onKeyBackPressedListener = listener;
}

	/**********************************************************************************
	 * onCreate()
	 **********************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The ad manager has to exist before initADView, which binds the container and sets the
		// ads handler on it.
		_amanager = new AdlibManager(HomeFragmentActivity.ADLIB_API_KEY);
		_amanager.onCreate(HomeFragmentActivity.this);

		// The layout must be set before the init methods below call findViewById.
		setContentView(R.layout.activity_home);

		initAds(); // 광고 초기화
		initADView(); // 광고뷰 연결
		initPopUpOrFullBanner(); // 일반 팝업 또는 전면형 배너

		quickButton = (ImageButton)findViewById(R.id.activity_home_top_left_imagebutton);
		quickButton.setOnClickListener(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup(Context context, FragmentManager manager, int containerId)
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.setOnTabChangedListener(this);
		// The tab_menu array needs at least five entries; with fewer, the exception is caught and
		// logged, and the remaining tabs are never added.
		try {
			String[] tabMenuString = getResources().getStringArray(R.array.tab_menu);
			// addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
			tabHost.addTab(tabHost.newTabSpec(TAB_1_TAG).setIndicator(createTabView(this, tabMenuString[0])), PassometerFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec(TAB_2_TAG).setIndicator(createTabView(this, tabMenuString[1])), BMIFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec(TAB_3_TAG).setIndicator(createTabView(this, tabMenuString[2])), StatisGraphFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec(TAB_4_TAG).setIndicator(createTabView(this, tabMenuString[3])), RankingFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec(TAB_5_TAG).setIndicator(createTabView(this, tabMenuString[4])), CommunityFragment.class, null);

			//탭메뉴 넓이조절
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				final ViewGroup.LayoutParams params = tabHost.getTabWidget().getChildAt(i).getLayoutParams();
				switch (i) {
					case 0:
						// Widths are raw pixel values chosen by the language flag, for example the
						// first tab gets 134 when App.isLangKr is true and 190 otherwise.
						params.width = (App.isLangKr) ? 134 : 190;
						break;

					case 1:
						params.width = (App.isLangKr) ? 200 : 90;
						break;
					case 2:
						params.width = (App.isLangKr) ? 115 : 90;
						break;
					case 3:
						params.width = (App.isLangKr) ? 115 : 150;
						break;
					case 4:
						params.width = (App.isLangKr) ? 156 : 200;
						break;
				}
				
				// The changed params are set back on the child so the new width takes effect.
				tabHost.getTabWidget().getChildAt(i).setLayoutParams(params);
			}

		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
	}

	/**
	 * 팝업창 및 전면 배너 초기화 및 배너 설정
	 */
	private void initPopUpOrFullBanner() {
		// The popup starts hidden. Btype "2" loads the popup and "1" opens the full-screen banner,
		// while any other value shows nothing; a null type throws and is caught and logged.
		try {
			// 팝업형이미지와 버튼 id를 가지고 온다.
			bannerPop = (ImageView) findViewById(R.id.activity_popbanner_imageview);
			bannerclose = (ImageView) findViewById(R.id.activity_popbanner_close_imageview);
			bannerLayout = (RelativeLayout) findViewById(R.id.popbanner_layout);

			// 팝업형 이미지와 버튼에 클릭이벤트
			bannerPop.setOnClickListener(this);
			bannerclose.setOnClickListener(this);

			// 초기 팝업 화면은 gone
			bannerLayout.setVisibility(View.GONE);

			// 무조건 소스에서 배너가 있는지 없는지 체크한다.
			if (App.introBanner != null) {
				// 팝업형 배너라면 여기서 실행
				if (App.introBanner.getBtype().equals("2")) {
					showBannerPopup(App.introBanner);
					// 전면형 배너라면 여기서 실행
				} else if (App.introBanner.getBtype().equals("1")) {
					showBannerFull(App.introBanner);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 팝업형 배너 설정
	 */
	private void showBannerPopup(final BannerData banner) {
		// The popup is shown only after the image has arrived, so a failed download leaves it
		// hidden and isPopBannerClose stays true.
		if (banner != null) {
			try {
				final AQuery ajaxQuery = new AQuery(this);
				// Skips the memory cache but uses the file cache, with no target width and no
				// fallback image, and sends an "android" User-Agent header.
				ajaxQuery.id(bannerPop).image(banner.getImgUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						// 이미지를 받지 못했다면 팝업을 열지 않는다
						if (bm == null) {
							return;
						}
						// 실제 이미지를 가져오는 부분 가져온 이미지를 불어놓는다
						iv.setImageBitmap(bm);

						// 배너 팝업 스킨을 불러왔기 때문에 닫음 여부를 실행화면으로 한다.
						isPopBannerClose = false;

						// 배너 레이아웃을 보이게 한다
						bannerLayout.setVisibility(View.VISIBLE);
					}
				}.header("User-Agent", "android"));

				// 클릭 이벤트
				ajaxQuery.id(bannerPop).clicked(new View.OnClickListener() {
					// This listener replaces the activity's own listener on bannerPop, which is
					// why onClick has no branch for the popup image. A tap logs the banner id,
					// hands the banner to App, and closes the popup.
					@Override
					public void onClick(View v) {
						App.contentsLogQuery(banner.getBannerId());
						App.onClickBanner(banner);
						isPopBannerClose = true;
						bannerLayout.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 전면형 배너 설정
	 */
	private void showBannerFull(BannerData banner) {
		try {
			// Hands the banner id, image URL and link URL to BannerFullActivity as extras; a null
			// banner throws and is caught and logged.
			Intent i = new Intent(this, BannerFullActivity.class);
			i.putExtra("INTENT_EXTRA_BANNER_ID", banner.getBannerId());
			i.putExtra("INTENT_EXTRA_BANNER_IMGURL", banner.getImgUrl());
			i.putExtra("INTENT_EXTRA_BANNER_URL", banner.getLinkUrl());
			startActivity(i);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**********************************************************************************
	 * BottomView형식의 광고 연결
	 **********************************************************************************/
	protected void initAds() {
		// Maps each ad platform key to the view class name that Adlib should load for it.
		AdlibConfig.getInstance().bindPlatform("ADAM", "test.adlib.project.ads.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("ADMOB", "test.adlib.project.ads.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("TAD", "test.adlib.project.ads.SubAdlibAdViewTAD");
		AdlibConfig.getInstance().bindPlatform("INMOBI", "test.adlib.project.ads.SubAdlibAdViewInmobi");
	}

	/**
	 * The container group starts hidden, and onTabChanged later shows it on the BMI, ranking and
	 * community tabs.
	 */
	private void initADView() {
		// 초기 광고 뷰는 노출되지 않는다
		vg = (ViewGroup) findViewById(R.id.maincontainer);
		avc = new AdlibAdViewContainer(this, true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		avc.setLayoutParams(params);
		vg.addView(avc);
		vg.setVisibility(View.GONE);
		// 컨테이너에 바인드를 한다.
		bindAdsContainer(avc);
		// Only logs: what 1 means an ad was received, -1 means receiving failed, and -2 means the
		// banner failed; other codes are ignored.
		_amanager.setAdsHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 광고뷰 관련 메시지가 발생했을 때 처리를 수행하는 핸들러(선택적)
				try {
					switch (msg.what) {
						case 1:
							LogUtil.d("ADLIBronReceiveAd "+msg.obj);
						break;
						case -1:
							LogUtil.d("ADLIBronFailedToReceiveAd "+msg.obj);
						break;
						case -2:
							LogUtil.d("ADLIBrBANNER_FAILED "+msg.obj);
						break;
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}

			}
		});

	}

	/**
	 * create layout for tab
	 */
	private static View createTabView(final Context context, final String tabText) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_menu_tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(tabText);
		return view;
	}

	@Override
	protected void onResume() {
		// The step receiver is registered here and removed in onPause, so step updates reach the
		// screen only while it is in the foreground.
		_amanager.onResume(HomeFragmentActivity.this);
		registerReceiver();
		TerminateAlertDialog.initFinishKey();
		super.onResume();
	}

	@Override
	protected void onPause() {
		_amanager.onPause(HomeFragmentActivity.this);
		unregisterReceiver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The ad container is torn down before the activity is destroyed, and the static reference
		// is cleared last.
		destroyAdsContainer();
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onBackPressed() {

		// On the first tab Back shows the exit dialog. The BMI, record and ranking tabs return to
		// the first tab. The community tab defers to its registered listener and falls back to the
		// first tab when none is set.
		final String currentTabTag = tabHost.getCurrentTabTag();
		if (currentTabTag.equals(TAB_1_TAG)) {
			TerminateAlertDialog.showTerminateAlert(this); // 종료다이얼로그
		} else if (currentTabTag.equals(TAB_2_TAG)) { // 탭이 BMI일경우
			tabHost.setCurrentTab(0);
		} else if (currentTabTag.equals(TAB_3_TAG)) { // 탭이 이동기록일경우
			tabHost.setCurrentTab(0);
		} else if (currentTabTag.equals(TAB_4_TAG)) { // 탭이 랭킹일경우
			tabHost.setCurrentTab(0);
		} else if (currentTabTag.equals(TAB_5_TAG)) { // 탭이 커뮤니티일경우
			if(onKeyBackPressedListener!=null){
				onKeyBackPressedListener.onBack();
			}else{
				tabHost.setCurrentTab(0);
			}
		} 
	}

	@Override
	public void onClick(View view) {

		// Closing the popup also sets isPopBannerClose, so switching back to the first tab does
		// not reopen it.
		if(view.equals(quickButton)){
			Intent intent = new Intent(HomeFragmentActivity.this,QuickMenuActivity.class);
			startActivity(intent);
		}
		// 팝업을 닫는다.
		else if (view.equals(bannerclose)) {
			bannerLayout.setVisibility(View.GONE);
			isPopBannerClose = true;

		}

	}

	/*************************************************************************************
	 * 커뮤니티 프래그먼트의 사진 이미지뷰를 갱신한다.
	 ************************************************************************************/

	public void deletePictureImageView() {
		// FragmentTabHost tags each fragment with its tab tag, which is how the community fragment
		// is found. If that tab was never opened the lookup gives null, and the resulting
		// exception is caught and logged.
		try {
			CommunityFragment fragment = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(TAB_5_TAG);
			fragment.deletePictureImageView();
			LogUtil.d("deletePictureImageView ()");
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public void responsePictureImageView(File file) {
		try {
			CommunityFragment fragment = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(TAB_5_TAG);
			fragment.responsePictureImageView(file);
			LogUtil.d("file = " + file);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onTabChanged(final String tabId) {
		LogUtil.d("tagId = " + tabId);
		try {
			// Uses the host's current tag rather than the tabId argument. The first tab hides ads,
			// restores the popup if it was left open, and hides the keyboard. BMI and ranking show
			// ads, the record tab hides both, and the community tab shows ads and resizes for the
			// keyboard.
			final String currentTabTag = tabHost.getCurrentTabTag();
			if (currentTabTag.equals(TAB_1_TAG)) { // 탭이 만보기일경우
				vg.setVisibility(View.GONE);
				// 배너 팝업이 열린상태였다면 다시 보여준다
				if (!isPopBannerClose) {
					bannerLayout.setVisibility(View.VISIBLE);
				}
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} else if (currentTabTag.equals(TAB_2_TAG)) { // 탭이 BMI일경우

				vg.setVisibility(View.VISIBLE);
				bannerLayout.setVisibility(View.GONE);
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else if (currentTabTag.equals(TAB_3_TAG)) { // 탭이 이동기록일경우
				vg.setVisibility(View.GONE);
				bannerLayout.setVisibility(View.GONE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else if (currentTabTag.equals(TAB_4_TAG)) { // 탭이 랭킹일경우
				vg.setVisibility(View.VISIBLE);
				bannerLayout.setVisibility(View.GONE);
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else if (currentTabTag.equals(TAB_5_TAG)) { // 탭이 커뮤니티일경우
				vg.setVisibility(View.VISIBLE);
				bannerLayout.setVisibility(View.GONE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void addListNickname(String nickName, String nickIdx) {
		try {
			CommunityFragment fragment = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(TAB_5_TAG);
			fragment.addListNickname(nickName, nickIdx);
			LogUtil.d("addListNickname = " + nickName + ", nickIdx=" + nickIdx);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	private void registerReceiver() {
		try {
			// The null check stops a second registration, and the receiver accepts only the
			// passometer service action.
			if (receiver == null) {
				IntentFilter theFilter = new IntentFilter();
				
				// Service에서 보내오는 Broadcast를 받을수 있는 Filter를 설정한다.
				theFilter.addAction("com.health.walking.passometer.service");
	
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						LogUtil.i("BroadcastReceiver - PassometerService.BROADCAST_PASSOMETER_SETP_KEY");
						// A missing extra defaults to -1 and is ignored. The pedometer fragment is
						// refreshed only when the first tab is current, and the refresh is posted
						// to the UI thread.
						int step = intent.getIntExtra("BROADCAST_PASSOMETER_STEP_KEY", -1);
						if (step > -1) {
							try {
								// 만보기탭인지 체크
								if (tabHost.getCurrentTabTag().equals(TAB_1_TAG)) {
									final PassometerFragment fragment = (PassometerFragment) getSupportFragmentManager().findFragmentByTag(TAB_1_TAG);
									fragment.getActivity().runOnUiThread(new Runnable() {
										public void run() {
											fragment.setPassometerTextView();
										}
									});
								}
							} catch (Throwable e) {
								LogUtil.e(e);
							}
						}
					}
				};
				registerReceiver(receiver, theFilter);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	private void unregisterReceiver() {
		try {
			// Clearing the field lets the next onResume create and register a new receiver.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}


	/**
	 * These public methods pass calls straight to the ad manager created in onCreate, so they need
	 * that manager to exist first.
	 */
	public void setAdsContainer(final int resource) {
		_amanager.setAdsContainer(resource);
	}

	public void bindAdsContainer(final AdlibAdViewContainer container) {
		_amanager.bindAdsContainer(container);
	}

	public void loadFullInterstitialAd() {
		_amanager.loadFullInterstitialAd(this);
	}

	public void loadFullInterstitialAd(Handler handler) {
		_amanager.loadFullInterstitialAd(this, handler);
	}

	public void setVersionCheckingListner(AdlibManager.AdlibVersionCheckingListener mAdlibVersionCheckingListener) {
		_amanager.setVersionCheckingListner(mAdlibVersionCheckingListener);
	}

	public void destroyAdsContainer() {
		_amanager.destroyAdsContainer();
	}

}
