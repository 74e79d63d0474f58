/*
 * Shows one day of pedometer data as a circular progress ring toward a 10000-step goal, with
 * calories, distance, speed, time and that day's body weight around it. The outer view keeps the
 * shown date in dateObject and handles the buttons, swipes and weight entry. A date change, a
 * walk/run toggle or a periodic refresh removes the inner GraphView and adds a new one after a 300
 * ms delay. A new GraphView reloads labels and weight from the database in its init, and its
 * onDraw reads the day's step row, draws the ring and fills the shared text views. onDraw also
 * stores the ring's bounds, which onTouch later uses to tell a tap on the ring from a swipe.
 */
package com.health.walking.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.walking.App;
import com.health.walking.db.DBDiaryRowKind;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.object.DBDiaryRowObject;
import com.health.walking.object.DateObject;
import com.health.walking.service.PassometerService;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 
 * @desc 만보기 그래프를 그리기 위한 View
 */
public class PedometerView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener, View.OnFocusChangeListener {

	/**
	 * Placeholder text for "no weight entered"; text equal to it is not written to the database by
	 * the save branches, and gaining focus clears it so the user types into an empty field.
	 */
	private static final String DEFAULT_NOW_WEGIHT = "0.0";

	/**
	 * context
	 */
	private Context context;
	/**
	 * prev month btn
	 */
	private ImageButton prevMonthImageButton;
	/**
	 * next month btn
	 */
	private ImageButton nextMonthImageButton;
	/**
	 * date text view
	 */
	private TextView dayTextView;

	/**
	 * km distance text view
	 */
	private TextView kmDistanceTextView;
	/**
	 * km/h distance text view
	 */
	private TextView kmhDistanceTextView;
	/**
	 * cal text view
	 */
	private TextView calTextView;
	/**
	 * km text view
	 */
	private TextView kmTextView;
	/**
	 * km/h text view
	 */
	private TextView kmhTextView;

	/**
	 * 그래프를 그려줄 Layout
	 */
	private RelativeLayout drawingLayout;
	/**
	 * 만보기 그래프
	 */
	private GraphView graphView;

	/**
	 * 걸음 수 text view
	 */
	private TextView bottomStepTextView;
	/**
	 * 거리 text view
	 */
	private TextView bottomKgDistanceTextView;
	/**
	 * 시간 text view
	 */
	private TextView bottomTimeTextView;
	/**
	 * 현재 몸무게 edit text
	 */
	private EditText nowWeightEditText;
	/**
	 * 몸무게 오브젝트
	 */
	private DBDiaryRowObject weightRowObject;

	/**
	 * 만보기 시작 btn
	 */
	private ImageButton startImageButton;
	/**
	 * 만보기 중단 btn
	 */
	private ImageButton stopImageButton;
	/**
	 * 만보기 리셋 btn
	 */
	private ImageButton resetImageButton;

	/**
	 * 년도
	 */
	private int year;
	/**
	 * 월
	 */
	private int month;
	/**
	 * 날짜
	 */
	private int day;
	/**
	 * kg
	 */
	private float weightKg = 0;
	/**
	 * 파운드
	 */
	private float weightBl = 0;
	/**
	 * 현재 만보기 View의 년(YYYY), 월(MM), 일(DD)
	 */
	private DateObject dateObject;

	/**
	 * 그래프 영역 X 범위
	 */
	private float minTouchX;
	/**
	 * Paired with minTouchX: the horizontal span of the ring, written by GraphView.onDraw on every
	 * draw and read by onTouch. Before the first draw both are 0, so no start position lies
	 * strictly between them.
	 */
	private float maxTouchX;
	/**
	 * 그래프 영역 Y 범위
	 */
	private float minTouchY;
	/**
	 * Paired with minTouchY. Both are shifted down by the top-height dimension because onTouch
	 * receives coordinates of this whole layout, not of the graph view.
	 */
	private float maxTouchY;
	/**
	 * 최초 터치 시작 X, Y 좌표
	 */
	private float touchX;
	/**
	 * Position of the last ACTION_DOWN, compared against the ACTION_UP position to measure how far
	 * a gesture travelled.
	 */
	private float touchY;
	/**
	 * 이동 체크 flag
	 */
	private boolean isMove;

	/**
	 * Each constructor only forwards to init, so the layout is inflated the same way whether the
	 * view is built in code or from XML.
	 */
	public PedometerView(Context context) {
		super(context);
		init(context);
	}

	public PedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PedometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/** 
	 * @methodName viewReplace
	 * @desc 그래프 뷰를 새로 만들어 추가한다.
	 */
	public void viewReplace() {
		
		// Replacing the GraphView is how the whole screen refreshes: the new instance's init
		// reloads weight and labels, and its onDraw recomputes the ring and statistics.
		drawingLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				drawingLayout.removeView(graphView);
				graphView = new GraphView(context);
				drawingLayout.addView(graphView);
			}
		}, 300);
	}
	
	
	/**
	 * 
	 * @methodName init
	 * @desc 만보기 화면 초기화.
	 * @param context
	 */
	private void init(Context context) {
		
		
		LogUtil.d("음식 비율 통계 뷰 초기화.");
		
		try {
			this.context = context;
			// Inflating with this as the root attaches the layout's children directly to this
			// RelativeLayout, so findViewById below searches them.
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_pedometer, this);

			prevMonthImageButton = (ImageButton) view.findViewById(R.id.view_pedometer_prev_month_imagebutton);
			nextMonthImageButton = (ImageButton) view.findViewById(R.id.view_pedometer_next_month_imagebutton);
			dayTextView = (TextView) view.findViewById(R.id.view_pedometer_month_textview);

			kmDistanceTextView = (TextView) view.findViewById(R.id.view_pedometer_top_distance_km_textview);
			kmhDistanceTextView = (TextView) view.findViewById(R.id.view_pedometer_top_distance_kmh_textview);
			calTextView = (TextView) view.findViewById(R.id.view_pedometer_top_cal_textview);
			kmTextView = (TextView) view.findViewById(R.id.view_pedometer_top_km_textview);
			kmhTextView = (TextView) view.findViewById(R.id.view_pedometer_top_kmh_textview);

			drawingLayout = (RelativeLayout) view.findViewById(R.id.view_pedometer_drawing_layout);

			bottomStepTextView = (TextView) view.findViewById(R.id.view_pedometer_step_textview);
			bottomKgDistanceTextView = (TextView) view.findViewById(R.id.view_pedometer_bottom_distance_kg_textview);
			bottomTimeTextView = (TextView) view.findViewById(R.id.view_pedometer_bottom_time_textview);
			nowWeightEditText = (EditText) view.findViewById(R.id.view_pedometer_bottom_kg_edittext);

			startImageButton = (ImageButton) view.findViewById(R.id.view_pedometer_bottom_start_imagebutton);
			stopImageButton = (ImageButton) view.findViewById(R.id.view_pedometer_bottom_stop_imagebutton);
			resetImageButton = (ImageButton) view.findViewById(R.id.view_pedometer_bottom_reset_imagebutton);

			prevMonthImageButton.setOnClickListener(this);
			nextMonthImageButton.setOnClickListener(this);
			startImageButton.setOnClickListener(this);
			stopImageButton.setOnClickListener(this);
			resetImageButton.setOnClickListener(this);

			nowWeightEditText.setOnFocusChangeListener(this);
			nowWeightEditText.setOnEditorActionListener(this);
			
			// The start and stop buttons are shown one at a time; here the starting pair is chosen
			// from the global service flag.
			if (App.isPassometerOn) {
				startImageButton.setVisibility(View.GONE);
				stopImageButton.setVisibility(View.VISIBLE);
			} else {
				startImageButton.setVisibility(View.VISIBLE);
				stopImageButton.setVisibility(View.GONE);
			}

			LogUtil.d("drawingLayout : " + drawingLayout.getWidth() + " X " + drawingLayout.getHeight());

			// dateObject holds a 0-based month as Calendar returns it; the day comes separately
			// from DateUtil.getDay().
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			dateObject = new DateObject();
			dateObject.setYear(calendar.get(Calendar.YEAR));
			dateObject.setMonth(calendar.get(Calendar.MONTH));
			dateObject.setDay(Integer.parseInt(DateUtil.getDay()));

			// View touch Event
			setOnTouchListener(this);
			// The first GraphView is added after 300 ms rather than at once; until then graphView
			// and weightRowObject are null.
			drawingLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					graphView = new GraphView(context);
					drawingLayout.addView(graphView);
				}
			}, 300);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}


	@Override
	public void onClick(View v) {

		try {
			// Clicks are told apart by comparing the clicked view with the stored buttons.
			if (v.equals(prevMonthImageButton)) {
				
				onClickPrevMonthImageButton();
				
			} else if (v.equals(nextMonthImageButton)) {
				
				onClickNextMonthImageButton();
				
			} else if (v.equals(startImageButton)) { // 시작 버튼 클릭 시

				// The App flag guard keeps a second tap from sending another start intent; the
				// buttons swap before the service starts.
				if(!App.isPassometerOn) {
					startImageButton.setVisibility(View.GONE);
					stopImageButton.setVisibility(View.VISIBLE);
					Intent i = new Intent("com.health.walking.passometer.service");
					App.context.startService(i);
				}
				
			} else if (v.equals(stopImageButton)) { // 중단 버튼 클릭 시

				if(App.isPassometerOn) {
					startImageButton.setVisibility(View.VISIBLE);
					stopImageButton.setVisibility(View.GONE);
					Intent i = new Intent("com.health.walking.passometer.service");
					App.context.stopService(i);
				}
				
			} else if (v.equals(resetImageButton)) { // 리셋 버튼 클릭 시
				
				//리셋
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.string_message_today_reset));
				builder.setPositiveButton(context.getString(R.string.string_common_confirm), new DialogInterface.OnClickListener() {

					// Reset order: zero the service's in-memory count, stop the running service,
					// write a zero row for today, then restart it, so the running service and the
					// stored row both start from zero.
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//만보기 서비스는 INIT
						PassometerService.initWorkStep();

						//만보기 모니터링 중일때는 잠시 종료하는 서비스를 호출해준다.
						if(App.isPassometerOn) { 
							Intent i = new Intent("com.health.walking.passometer.service");
							context.stopService(i);
						}

						//DB 만보기 Data 를 초기화 한다.
						DBDiaryRowObject row = new DBDiaryRowObject();
						// The row's calorie field carries the step count (GraphView.onDraw reads
						// it as steps), so setting it to 0 clears today's steps.
						row.setRegName("만보계");
						row.setRegKind(DBDiaryRowKind.TYPE_PASSOMETER);//만보계
						row.setRegCalorie(0);
						row.setRegTime(0);
						row.setRegDate(DateUtil.getDateHyphen());
						DBPassometerManager.getInstance(context).insertWorkingRowData(row);

						//만보기 off상태 일때는 다시 돌려주지 않는다.
						if(App.isPassometerOn) {
							Intent i = new Intent("com.health.walking.passometer.service");
							context.startService(i);
						}

						//속도 TextView Reset
						kmhTextView.setText("0");
					}
				});
				builder.setNegativeButton(context.getString(R.string.string_common_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				builder.show();

			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	/** 
	 * @methodName onClickPrevMonthImageButton
	 * @desc 어제
	 */
	private void onClickPrevMonthImageButton() {
		
		try {
				
			// Steps back one day from the shown date; Calendar.add rolls across months and years,
			// so 1 March 2015 becomes 28 February 2015.
			Calendar c = new GregorianCalendar();
			c.set(dateObject.getYear(), dateObject.getMonth(), dateObject.getDay());
			c.add(Calendar.DATE, -1);
			
			LogUtil.d("이전 일 : " + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DATE));
			
			dateObject.setYear(c.get(Calendar.YEAR));
			dateObject.setMonth(c.get(Calendar.MONTH));
			dateObject.setDay(c.get(Calendar.DATE));
			
			LogUtil.d("dateObject = " + dateObject);
			
			// The graph is rebuilt after the date changes, so the new GraphView reads data for the
			// new day.
			drawingLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					
					if (graphView != null) {

						drawingLayout.removeView(graphView);
						graphView = null;
					}

					graphView = new GraphView(context);
					drawingLayout.addView(graphView);
				}
			}, 300);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	/** 
	 * @methodName onClickNextMonthImageButton
	 * @desc 다음 일
	 */
	private void onClickNextMonthImageButton() {
		
		try {
			
			// Today's date from DateUtil, parsed as an integer so it can be compared with nextYmd
			// below.
			int ymd = Integer.parseInt(DateUtil.getDate());
			
			Calendar c = new GregorianCalendar();
			c.set(dateObject.getYear(), dateObject.getMonth(), dateObject.getDay());
			c.add(Calendar.DATE, 1);
			
			LogUtil.d("다음 일 : " + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DATE));
			LogUtil.d("c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE+1) = " + c.get(Calendar.YEAR) + ", " + c.get(Calendar.MONTH) + ", " + c.get(Calendar.DATE));
			
			// The candidate day is encoded as year, two-digit month and two-digit day, e.g. 1
			// February 2015 gives 20150201. As integers these sort like dates, so the check below
			// blocks moving past today.
			int nextYmd = Integer.parseInt(String.format("%d%02d%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DATE)));
			LogUtil.d("ymd = " + ymd+ ", nextYmd = " + nextYmd);
			
			//만보기는 오늘 보다 앞에는 이동 못하게 한다.
			if(nextYmd <= ymd) {
				
				// Only when the next day is not after today is dateObject advanced and the graph
				// rebuilt.
				dateObject.setYear(c.get(Calendar.YEAR));
				dateObject.setMonth(c.get(Calendar.MONTH));
				dateObject.setDay(c.get(Calendar.DATE));
				
				LogUtil.d("currentDateObject = " + dateObject);
				
				drawingLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						
						if (graphView != null) {
							
							drawingLayout.removeView(graphView);
							graphView = null;
						}
						
						graphView = new GraphView(context);
						drawingLayout.addView(graphView);
					}
				}, 300);
			} else {
				// Past today the date stays unchanged and a message from the message_code array is
				// shown.
				Toast.makeText(context, context.getResources().getStringArray(R.array.message_code)[38], Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	
	/**
	 * 
	 * @methodName setPassometerTextView
	 * @param isPassometerOn
	 * @desc 만보기 연동 중 오늘 날짜의 TextView를 갱신해 줍니다.
	 */
	public void setPassometerTextView(boolean isPassometerOn) {
		
		// Builds the same integer form for today and for the shown date so that live updates only
		// touch the screen while today is shown.
		int today = Integer.parseInt(DateUtil.getDate());
		
		Calendar c = new GregorianCalendar();
		c.set(dateObject.getYear(), dateObject.getMonth(), dateObject.getDay());

		// Calendar.MONTH is 0-based, hence the + 1 in the encoded value.
		int objDay = Integer.parseInt(String.format("%d%02d%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DATE)));
		
		LogUtil.d("today = " + today + ", objDay = " + objDay);
		
		try {
			
			//오늘 날짜일때만 갱신한다.
			if(objDay == today) {
				if (isPassometerOn) {
					// At every multiple of 100 steps, including 0, the whole graph is rebuilt so
					// the ring catches up. Other counts only update the text views, which is
					// cheaper than redrawing.
					if(PassometerService.getWalkStep()%100 == 0) {
						
						drawingLayout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								if (graphView != null) {
									
									drawingLayout.removeView(graphView);
									graphView = null;
								}
								
								graphView = new GraphView(context);
								drawingLayout.addView(graphView);
							}
						}, 300);
						
					} else {
						
						// Keeps the stop button visible while steps are arriving.
						startImageButton.setVisibility(View.GONE);
						stopImageButton.setVisibility(View.VISIBLE);

						//현재상태가 walking 인지 running인지 파악
						float cal;
						float km;
						// Per-step factors for walking and running; for example 2000 walking steps
						// give 57.60 calories and 1.00 km.
						if(App.isWalking) {
							cal = 0.0288f;
							km = 0.0005f;
						} else {
							cal = 0.0437f;
							km = 0.0010f;
						}

						calTextView.setText(String.format("%.2f", PassometerService.getWalkStep() * cal));
						bottomTimeTextView.setText(DateUtil.getTimeFormatString(PassometerService.getPedometerTime()));
						bottomStepTextView.setText(""+PassometerService.getWalkStep());
						if(App.DISTANCE_POSITION == 0) {
							kmTextView.setText(String.format("%.2f", PassometerService.getWalkStep() * km));
						} else {
							// With the non-zero distance setting the km figure is converted with
							// 0.621371; 1.00 km shows as 0.62.
							kmTextView.setText(String.format("%.2f", PassometerService.getWalkStep() * km * 0.621371f));
						}
						// Speed uses the service's elapsed time, not a stored row, while today's
						// count is live.
						kmhSetText(PassometerService.getPedometerTime(), PassometerService.getWalkStep(), km);
					}
				} else {
					startImageButton.setVisibility(View.VISIBLE);
					stopImageButton.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * 좌우 스와이프 시 날짜 이동, 그래프 영역 클릭 시 걷기/달리기 전환
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = true;

		LogUtil.d("v = " + v + ", event = " + event.toString());

		// Any touch on the view removes focus from the weight field, which fires onFocusChange and
		// runs its save branch.
		if(nowWeightEditText.isFocused()) {
			nowWeightEditText.clearFocus();
			LogUtil.d("포커스 해제");
		}

		// A gesture counts as a move only if at least one ACTION_MOVE arrived between down and up;
		// a tap with no move event just clears isMove.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			touchX = event.getX();
			touchY = event.getY();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			isMove = true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			if(isMove) {
				LogUtil.d("Math.abs(touchY - event.getY()) = " + Math.abs(touchY - event.getY()));
				LogUtil.d("Math.abs(touchX - event.getX()) = " + Math.abs(touchX - event.getX()));
				// A moved gesture is treated as a tap when it went more than 250 px vertically or
				// less than 90 px horizontally; only other gestures are swipes. For example 40 px
				// right and 10 px down is a tap, 200 px left is a swipe.
				if (Math.abs(touchY - event.getY()) > 250.0f || Math.abs(touchX - event.getX()) < 90.0f) {

					isMove=false;

					LogUtil.i("touchX=" + touchX + "|touchY=" + touchY
							+ "|minTouchX=" + minTouchX+ "|minTouchY=" + minTouchY
							+ "|maxTouchX=" + maxTouchX+ "|maxTouchY=" + maxTouchY);
					// A tap toggles walk/run mode only if it started strictly inside the ring's
					// stored bounds; the saved mode changes the icon and per-step factors, so the
					// graph is rebuilt.
					if (touchX > minTouchX && touchX < maxTouchX) {
						if (touchY > minTouchY && touchY < maxTouchY) {
						LogUtil.d("이동 좌표 값이 작을때는 클릭으로 봄.");
						LogUtil.i("App.PREFERENCE_KEY_PASSOMETER_WALK:"+App.isWalking+" == >"+!App.isWalking);
						//워킹/러닝 버튼 눌렸을때
						//저장.
							App.setPedometerRunMode(App.isWalking ? false : true);
						//View 다시 그리기
							drawingLayout.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									
									if (graphView != null) {
										
										drawingLayout.removeView(graphView);
										graphView = null;
									}
									
									graphView = new GraphView(context);
									drawingLayout.addView(graphView);
								}
							}, 300);
						
						}
					}

					// Returning false for a tap lets the event pass on to other handlers; swipes
					// and other events return true.
					handled = false;

				} else {

					// Finger moving left shows the next day, moving right the previous day; both
					// go through the same checks as the buttons.
					if (event.getX() < touchX) {

						LogUtil.d("터치가 오른쪽 -> 왼쪽 이동. 다음달 이동.");

						onClickNextMonthImageButton();
						
					} else {

						LogUtil.d("터치가 왼쪽 -> 오른쪽 이동. 이전달 이동.");

						onClickPrevMonthImageButton();
					}
				}
			} else {
				isMove=false;
			}
		}

		return handled;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the keyboard's done action saves; other editor actions fall through and false is
		// returned so default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			
			// Non-empty text other than the placeholder is saved. Text that fails to parse leaves
			// weight at 0, so 0 is stored and "0.0" shown.
			if(nowWeightEditText.getText().toString().trim().length() > 0
					&& !nowWeightEditText.getText().toString().trim().equals(DEFAULT_NOW_WEGIHT)) { 
				
				LogUtil.i("현재 몸무게 저장 ");
					
				float weight = 0;
				
				try {
					weight = Float.parseFloat(nowWeightEditText.getText().toString().trim());
				} catch(Throwable e) {}
				
				LogUtil.d("input weight = " + weight);
				
				float weightKg;
				float weightBl;
				// Weight is stored in both units with 2.204623: typing 70 in kg mode stores 70 kg
				// and about 154.32 lb, typing 154 in lb mode stores about 69.85 kg and 154 lb.
				if(App.WEIGHT_POSITION == 0) { //kg
					weightKg = weight;
					weightBl = weight * 2.204623f;
				} else { //bl
					weightKg = weight / 2.204623f;
					weightBl = weight;
				}
				
				// Kilograms go in the calorie field and pounds in the quantity field;
				// GraphView.init reads them back as indices 0 and 1 of selectDailyWeight.
				weightRowObject.setRegCalorie(weightKg);
				weightRowObject.setRegQuantity(weightBl);
				
				// The table is picked from dateObject, so the weight goes to the day being shown,
				// not necessarily today; the manager is closed right after the insert.
				DBManager dbManager = new DBManager(context, DBManager.getTableName(dateObject));
				dbManager.insertDailyWeightRowData(weightRowObject);
				dbManager.close();
				
				// The field is reformatted to one decimal with a US locale so the decimal mark is
				// always a dot.
				nowWeightEditText.setText(String.format(Locale.US, "%.1f", weight));
				
			} else 
				if(nowWeightEditText.getText().toString().trim().length() == 0 ) {
				
				// Empty input stores zero in both units and puts the placeholder back.
				nowWeightEditText.setText(DEFAULT_NOW_WEGIHT);
					
				weightRowObject.setRegCalorie(0);
				weightRowObject.setRegQuantity(0);
				
				DBManager dbManager = new DBManager(context, DBManager.getTableName(dateObject));
				dbManager.insertDailyWeightRowData(weightRowObject);
				dbManager.close();
				
				nowWeightEditText.setText(DEFAULT_NOW_WEGIHT);
			}
			
			// The focus is still on the field here, so clearing it makes onFocusChange run its
			// loss-of-focus branch on the reformatted text.
			nowWeightEditText.clearFocus();
			
			// The keyboard is hidden 300 ms later, after the focus change has been handled.
			nowWeightEditText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					//키패드 숨김 처리
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nowWeightEditText.getWindowToken(), 0);
				}
			}, 300);
			
		}

		return false;
	}
	/**
	 * Computes average speed from elapsed milliseconds, step count and distance per step. For
	 * example 1,800,000 ms is 1800 s, 30 min, 0.5 h; 2000 steps at 0.0005 km is 1.0 km, shown as
	 * 2.00 km/h, or 1.25 in miles after rounding up.
	 */
	public void kmhSetText(long milliTime, int walkStep, float km) {
		BigDecimal timeo = new BigDecimal(String.valueOf(milliTime));
		BigDecimal times = new BigDecimal("1000");
		BigDecimal timeperh = new BigDecimal("60");
		BigDecimal walks = new BigDecimal(String.valueOf(walkStep));
		BigDecimal walkkm = new BigDecimal(String.valueOf(km));
		BigDecimal formi = new BigDecimal("0.621371");
		
		// Ten significant digits with half-up rounding keep the repeated divisions by 60 from
		// failing on non-terminating decimals, which BigDecimal.divide would throw without a
		// MathContext.
		MathContext mc = new MathContext(10, RoundingMode.HALF_UP);
		
		BigDecimal timeforh1 = timeo.divide(times, mc); // s(sec)
		BigDecimal timeforh2 = timeforh1.divide(timeperh, mc); // m(min)
		BigDecimal timeforh3 = timeforh2.divide(timeperh, mc); // h(hour)
		
		BigDecimal kmBd = walks.multiply(walkkm, mc); // 거리
		
		LogUtil.d("timeo=" + timeo);
		LogUtil.d("times=" + times);
		LogUtil.d("timeperh=" + timeperh);
		LogUtil.d("walks=" + walks);
		LogUtil.d("walkkm=" + walkkm);
		LogUtil.d("formi=" + formi);
		LogUtil.d("timeforh3=" + timeforh3);
		LogUtil.d("kmBd=" + kmBd);
		
		// 시간이 0이면 속도는 0으로 표시
		if(timeforh3.signum() == 0) {
			// With no elapsed time the speed is shown as 0.00, avoiding a division by zero.
			kmhTextView.setText(String.format("%.2f", BigDecimal.ZERO));
			return;
		}
		
		if(App.DISTANCE_POSITION == 0) {
			
			// The final division rounds up to two decimals, so speeds are never shown lower than
			// computed.
			kmhTextView.setText(String.format("%.2f", kmBd.divide(timeforh3, 2, BigDecimal.ROUND_UP)));
		} else {
			// Distance is converted to miles before dividing, using the same 0.621371 factor as
			// the distance text.
			kmhTextView.setText(String.format("%.2f", kmBd.multiply(formi).divide(timeforh3, 2, BigDecimal.ROUND_UP)));
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if(hasFocus) {
			
			if (v.equals(nowWeightEditText)) {
				
				// On gaining focus the placeholder is cleared; other text is set again so the
				// cursor can be moved to its end below.
				if(nowWeightEditText.getText().toString().trim().equals(DEFAULT_NOW_WEGIHT)) {
					nowWeightEditText.setText("");
				} else {
					nowWeightEditText.setText(nowWeightEditText.getText().toString());
				}
					
				Editable e = nowWeightEditText.getText();
				// Puts the cursor after the last character so typing appends.
				Selection.setSelection(e, nowWeightEditText.getText().toString().length());
				
			}
		} else {
			
			if (v.equals(nowWeightEditText)) {
				
				// Same save rules and unit conversion as onEditorAction, run whenever the field
				// loses focus, including from clearFocus calls elsewhere in this view.
				if(nowWeightEditText.getText().toString().trim().length() > 0
						&& !nowWeightEditText.getText().toString().trim().equals(DEFAULT_NOW_WEGIHT)) { 
					
					LogUtil.i("현재 몸무게 저장 ");
						
					float weight = 0;
					
					try {
						weight = Float.parseFloat(nowWeightEditText.getText().toString().trim());
					} catch(Throwable e) {}
					
					LogUtil.d("input weight = " + weight);
					
					float weightKg;
					float weightBl;
					if(App.WEIGHT_POSITION == 0) { //kg
						weightKg = weight;
						weightBl = weight * 2.204623f;
					} else { //bl
						weightKg = weight / 2.204623f;
						weightBl = weight;
					}
					
					weightRowObject.setRegCalorie(weightKg);
					weightRowObject.setRegQuantity(weightBl);
					
					DBManager dbManager = new DBManager(context, DBManager.getTableName(dateObject));
					dbManager.insertDailyWeightRowData(weightRowObject);
					dbManager.close();
					
					nowWeightEditText.setText(String.format(Locale.US, "%.1f", weight));
					
				}  else if(nowWeightEditText.getText().toString().trim().length() == 0 ) {
					
					nowWeightEditText.setText(DEFAULT_NOW_WEGIHT);
						
					weightRowObject.setRegCalorie(0);
					weightRowObject.setRegQuantity(0);
					
					DBManager dbManager = new DBManager(context, DBManager.getTableName(dateObject));
					dbManager.insertDailyWeightRowData(weightRowObject);
					dbManager.close();
					
					nowWeightEditText.setText(DEFAULT_NOW_WEGIHT);
				}
				
				// Runs while focus is already being lost.
				nowWeightEditText.clearFocus();
				
				nowWeightEditText.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						//키패드 숨김 처리
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(nowWeightEditText.getWindowToken(), 0);
					}
				}, 300);
				
			}
		}
	}

	/**
	 * Draws the ring and fills the outer view's text views, writing to the outer class's fields
	 * directly; a new instance is created for every refresh instead of invalidating this one.
	 */
	class GraphView extends View {

		private BitmapDrawable walkDrawable;
		private BitmapDrawable runDrawable;

		public GraphView(Context context) {
			super(context);
			init(context);
		}

		public GraphView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		public GraphView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		/**
		 * 초기화
		 * @param context 컨택스트
		 */
		private void init(Context context) {

			try {

				System.out.println("---------------------------------------------------------");
				// Walk and run icons come in a Korean or English version, chosen from the App
				// language flag.
				if (App.isLangKr) {
					walkDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ico_walk);
					runDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ico_run);
				} else {
					walkDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ico_walk_eng);
					runDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ico_run_eng);
				}

				// Unit labels are taken from App arrays indexed by the current distance and weight
				// settings.
				kmDistanceTextView.setText(App.DISTANCE_DATA[App.DISTANCE_POSITION]);
				kmhDistanceTextView.setText(App.DISTANCE_DATA_H[App.DISTANCE_POSITION]);
				bottomKgDistanceTextView.setText(App.WEIGHT_DATA[App.WEIGHT_POSITION]);

				// month is stored 1-based for display, while dateObject keeps Calendar's 0-based
				// month.
				year = dateObject.getYear();
				month = dateObject.getMonth() + 1;
				day = dateObject.getDay();

				// Weight is read for the shown date; index 0 is kilograms and index 1 pounds,
				// matching how the save code fills the row.
				DBManager dbManager = new DBManager(context, DBManager.getTableName(dateObject));
				weightKg = dbManager.selectDailyWeight(DBManager.getQueryDateName(dateObject))[0];
				weightBl = dbManager.selectDailyWeight(DBManager.getQueryDateName(dateObject))[1];
				dbManager.close();

				LogUtil.i("weightKg:"+weightKg+"|weightBl:"+weightBl);
				//기준에 따라서 출력
				if (App.WEIGHT_POSITION == 0) { //kg
					nowWeightEditText.setText(String.format(Locale.US, "%.1f", weightKg));
				} else { //bl
					nowWeightEditText.setText(String.format(Locale.US, "%.1f", weightBl));
				}

				//몸무게를 위한 Object 준비
				if (weightRowObject != null) {
					weightRowObject = null;
				}
				// A fresh weight row is prepared for the shown date, so later saves from the
				// weight field go to this day's record.
				weightRowObject = new DBDiaryRowObject();
				weightRowObject.setRegCalorie(0);
				weightRowObject.setRegName("몸무게");
				weightRowObject.setRegKind(DBDiaryRowKind.TYPE_WEIGHT);//카테고리코드
				weightRowObject.setRegDate(DBManager.getQueryDateName(dateObject));

				/**
				 * 현재 화면의 년도, 월, 일, 요일을 계산하여 처리한다.
				 */
				Calendar cal = Calendar.getInstance();
				// Rebuilds a Calendar with the 0-based month to find the weekday; DAY_OF_WEEK runs
				// from 1, hence the - 1 when indexing the weekday names.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				String dayWeek = context.getResources().getStringArray(R.array.graph_dayweek_item)[cal.get(Calendar.DAY_OF_WEEK) - 1];

				//한글일때 
				if (App.isLangKr) {
					// The Korean layout puts year, month and day before the weekday.
					dayTextView.setText(year + "년 " + month + "월" + day + "일 " + dayWeek);
				} else { //영어일때
					// The English layout puts the weekday first and takes the month name from an
					// array by the 0-based index.
					dayTextView.setText(dayWeek +", "+ context.getResources().getStringArray(R.array.graph_month_item)[month-1] +" "+ day + ", " + year);
				}

				//포커스는 해제한다.
				nowWeightEditText.clearFocus();
				
				System.out.println("---------------------------------------------------------");
				
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}

		@Override
		protected void onDraw(Canvas c) {

			try {

				LogUtil.d("onDraw measure : " + getMeasuredWidth() + " X " + getMeasuredHeight());
				LogUtil.d("onDraw : " + getWidth() + " X " + getHeight());

				int w = getWidth();
				int h = getHeight();

				// The circle fits the shorter side. With w 600, h 400 and padding 20: diameter
				// 400, inner disc 320, label circles 340 and 380, each centred in the view.
				float padding = getResources().getDimensionPixelSize(R.dimen.grap_circle_padding_size);
				float diameter = (w < h) ? w : h;
				float diameterIn = diameter - (padding * 4);
				float diameterTxUp = diameter - (padding * 3);
				float diameterTxDn = diameter - padding;

				// Offsets that centre each square; in the same example the outer square starts at
				// x 100, y 0.
				float sx = (w - diameter) / 2;
				float sy = (h - diameter) / 2;

				float sxIn = (w - diameterIn) / 2;
				float syIn = (h - diameterIn) / 2;

				float sxTxUp = (w - diameterTxUp) / 2;
				float syTxUp = (h - diameterTxUp) / 2;

				float sxTxDn = (w - diameterTxDn) / 2;
				float syTxDn = (h - diameterTxDn) / 2;

				float topH = getResources().getDimensionPixelSize(R.dimen.grap_pedometer_top_height_size);

				//그래프 영역 좌표
				minTouchX = sx;
				// Stored for onTouch, shifted down by the top area height because touches arrive
				// in the outer layout's coordinates.
				maxTouchX = sx + diameter;
				minTouchY = sy + topH;
				maxTouchY = sy + diameter + topH;

				RectF r = new RectF(sx, sy, sx + diameter, sy + diameter);
				RectF rIn = new RectF(sxIn, syIn, sxIn + diameterIn, syIn + diameterIn);
				RectF rTxUp = new RectF(sxTxUp, syTxUp, sxTxUp + diameterTxUp, syTxUp + diameterTxUp); 
				RectF rTxDn = new RectF(sxTxDn, syTxDn, sxTxDn + diameterTxDn, syTxDn + diameterTxDn); 

				LogUtil.d("r = " + r.toString());
				LogUtil.d("r.w = " + r.width() + ", r.h = " + r.height());
				LogUtil.d("r.cx = " + r.centerX() + ", r.cy = " + r.centerY());

				LogUtil.d("rIn = " + rIn.toString());
				LogUtil.d("rIn.w = " + rIn.width() + ", rIn.h = " + rIn.height());
				LogUtil.d("rIn.cx = " + rIn.centerX() + ", rIn.cy = " + rIn.centerY());

				float startDegree1 = -90;

				Paint p = new Paint();

				//걸음 비율에 를 1%=3.6 으로 표시
				float walkRate;

				//DB를 읽고 데이타가 없을떄 0값을 계산하도록 한다.
				DBDiaryRowObject obj = new DBDiaryRowObject();
				// A missing row is replaced by an empty object, so a day with no data draws a 0%
				// ring and zero statistics.
				obj = DBPassometerManager.getInstance(context).selectPassometerRow(DBManager.getQueryDateName(dateObject));
				if(obj == null) {
					obj = new DBDiaryRowObject();
				}

				// Progress is steps over a fixed goal of 10000; 2500 steps give 90 degrees and
				// 25%.
				float sum = 10000;// 걸음 목표

				walkRate = obj.getRegCalorie();// 걸음 수

				//걸음 degree
				float walkAngle = (360 * walkRate) / sum;
				// walkAngle is drawn clockwise from -90 degrees, the 12 o'clock position.
				LogUtil.d("wRate = " + walkRate + ", endRate = " + (360-walkRate));
				LogUtil.d("walkAngle = " + walkAngle);

				//원을 그린다.
				p.setColor(Color.parseColor("#303b4a"));
				// Drawing order builds the ring: full dark disc, progress wedge on top, then a
				// smaller inner disc that covers the wedge's centre and leaves only a band.
				c.drawArc(r, 0, 360, true, p);

				p.setColor(Color.parseColor("#f89888"));
				c.drawArc(r, startDegree1, walkAngle, true, p);

				p.setColor(Color.parseColor("#475669"));
				c.drawArc(rIn, 0, 360, true, p);

				//퍼센트를 써주기 위함.
				PointF pfUp = getCircleOutLinePoint(rTxUp, startDegree1 + walkAngle);
				// Both label points sit at the wedge's end angle, one on a circle just outside the
				// inner disc and one nearer the outer edge.
				PointF pfDn = getCircleOutLinePoint(rTxDn, startDegree1 + walkAngle);

				p.setTextAlign(Paint.Align.LEFT);
				// Integer percent, truncated; counts above the goal give values over 100.
				int walkPer = (int) ((walkRate / sum) * 100);
				String walkPercentText = walkPer + "%";

				p.setColor(Color.parseColor("#ffffff"));
				p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_circle_text_size));
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

				p.setTextAlign(Paint.Align.CENTER);

				c.save();

				//퍼센트 표시의 회전 및 출력
				if(walkPer > 26 && walkPer < 76) {
					// From 27% to 75% the label sits on the lower side of the ring, so it is
					// rotated a further 180 degrees and drawn at the other point to stay upright;
					// otherwise it follows the wedge angle.
					c.rotate(180+walkAngle, pfDn.x, pfDn.y);
					c.drawText(walkPercentText, pfDn.x, pfDn.y, p);
				} else {
					c.rotate(walkAngle, pfUp.x, pfUp.y);
					c.drawText(walkPercentText, pfUp.x, pfUp.y, p);
				}

				// Restoring undoes the rotation so later drawing is not turned.
				c.restore();

				//현재상태가 walking 인지 running인지 파악
				float cal;
				float km;
				// The walk or run icon is stretched over the whole circle bounds, and the same
				// mode picks the calorie and distance factors.
				if(App.isWalking) {
					c.drawBitmap(walkDrawable.getBitmap(), null, r, null);
					cal = 0.0288f;
					km = 0.0005f;
				} else {
					c.drawBitmap(runDrawable.getBitmap(), null, r, null);
					cal = 0.0437f;
					km = 0.0010f;
				}

				p.setShader(null);

				//소모열량
				calTextView.setText(String.format("%.2f", walkRate * cal));
				bottomStepTextView.setText(""+(int)walkRate);

				//운동 시간
				bottomTimeTextView.setText(DateUtil.getTimeFormatString(obj.getRegTime()));

				//거리 텍스트
				if(App.DISTANCE_POSITION == 0) {
					// Distance text uses the same per-step factors and mile conversion as the live
					// update in setPassometerTextView.
					kmTextView.setText(String.format("%.2f", walkRate * km));
				} else {
					kmTextView.setText(String.format("%.2f", walkRate * km * 0.621371f));
				}

				// Speed comes from the stored exercise time and step count for the shown day.
				kmhSetText(obj.getRegTime(),(int)walkRate,km);
				
				LogUtil.d("끝");

			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}

		/**
		 * 원 둘레 위의 좌표 구하기
		 * @param rf Rect 정보
		 * @param radAngle 각도
		 * @return 원 둘레 위의 좌표
		 */
		private PointF getCircleOutLinePoint (RectF rf, float radAngle) {

			//degree to radian
			float f =  (float) Math.PI * radAngle / 180f;
			//좌표를 담을 point
			PointF rotateDot = new PointF();
			// Converts an angle in degrees to a point on the rect's outline; screen y grows
			// downward, so -90 gives the top centre and positive angles move clockwise.
			rotateDot.x = (float) (rf.centerX() + (rf.width()/2)*Math.cos(f));
			rotateDot.y = (float) (rf.centerY() + (rf.height()/2)*Math.sin(f));

			return rotateDot;
		}
	}
}
