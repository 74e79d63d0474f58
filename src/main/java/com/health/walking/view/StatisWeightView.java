/*
 * Shows a monthly weight chart inside a RelativeLayout and lets the user step between months with
 * two buttons or a horizontal swipe. The displayed month is kept in dateObject. Every month change
 * waits 300 ms, then removes the current GraphView from drawingLayout and adds a new one. Each new
 * GraphView loads that month's weights, the latest and lost weight, and the goal weight when it is
 * constructed. It stores them in the outer fields map, goalWeight, year, month and day, and fills
 * the summary text views. onDraw then reads those fields to paint the bands, daily dots,
 * connecting lines, day labels and today marker, so dateObject must be set before a GraphView is
 * created.
 */
package com.health.walking.view;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.walking.App;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBProfileManager;
import com.health.walking.object.DBProfileRowObject;
import com.health.walking.object.DateObject;
import com.health.walking.object.GraphPointObject;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**********************************************************
 * 몸 무게 통계 그래프.
 * 1. 외부에 있는 버튼은 그대로 사용하되, 그래프 영역은 재설계.
 * 2. 내부 레이아웃(RelativeLayout)을 추가하여 그 안에 GraphView를 등록.
 * 3. 버튼 이동 시 이전에 등록된 GraphView를 삭제하고, 재등록한다.
 **********************************************************/
public class StatisWeightView extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Kept so GraphView instances built later inside delayed runnables, and the toast, can use the
	 * same context.
	 */
	private Context context;
	
	private ImageButton prevMonthImageButton;
	private ImageButton nextMonthImageButton;
	
	private TextView monthTextView;
	private TextView unitTextView1;
	private TextView unitTextView2;
	private RelativeLayout drawingLayout;
	private TextView targetTextView;
	private TextView lossTextView;
	
	/**
	 * Maps the 1-based day of the month to that day's weight. Each GraphView.init replaces it, and
	 * onDraw reads it; a day with no entry gives null and gets no dot.
	 */
	private HashMap<Integer, Float> map;

	
	
	// 터치 이벤트에 사용되는 변수.
	private boolean isMove;
	/**
	 * Position recorded at ACTION_DOWN and compared with the ACTION_UP position to decide whether
	 * a swipe happened.
	 */
	private float touchX;
	private float touchY;
	
	
	/**
	 * Month being displayed, with a 0-based Calendar month. Its day holds today's day of the
	 * month, set once in init; navigation writes the same value back, so it never changes.
	 */
	private DateObject dateObject;

	/**
	 * Goal in the unit picked by App.WEIGHT_POSITION. If reading the profile fails, the previous
	 * value stays, which starts at 0.
	 */
	private float goalWeight;
	
	/**
	 * Copies of dateObject taken by GraphView.init for use in onDraw; month is 0-based.
	 */
	private int year;
	private int month;
	private int day;
	
	
	public StatisWeightView(Context context) {
		super(context);
		init(context);
	}
	
	public StatisWeightView(Context context, AttributeSet attrs) {
	    super(context, attrs);
		init(context);
	}

	public StatisWeightView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context) {
		LogUtil.d("몸무게 통계 뷰 초기화.");
		try {
			this.context = context;
			
			// 레이아웃 설정.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this as the root attaches the layout's children to this view, so the
			// lookups below find them.
			View view = inflater.inflate(R.layout.view_statis_weight, this);
			
			prevMonthImageButton = (ImageButton) view.findViewById(R.id.view_statis_weight_prev_month_imagebutton);
			nextMonthImageButton = (ImageButton) view.findViewById(R.id.view_statis_weight_next_month_imagebutton);
			
			monthTextView = (TextView) view.findViewById(R.id.view_statis_weight_month_textview);
			drawingLayout = (RelativeLayout) view.findViewById(R.id.view_statis_weight_drawing_layout);
			targetTextView = (TextView) view.findViewById(R.id.view_statis_weight_target_textview);
			lossTextView = (TextView) view.findViewById(R.id.view_statis_weight_loss_textview);
			unitTextView1 = (TextView) view.findViewById(R.id.view_statis_weight_unit_textview1);
			unitTextView2 = (TextView) view.findViewById(R.id.view_statis_weight_unit_textview2);
			
			
			prevMonthImageButton.setOnClickListener(this);
			nextMonthImageButton.setOnClickListener(this);
			setOnTouchListener(this);
			
			// This runs before the first layout pass, so the logged size can be zero here.
			LogUtil.d("drawingLayout : " + drawingLayout.getWidth() + " X " + drawingLayout.getHeight());
			
			
			
			Calendar calendar = Calendar.getInstance();
			// Only year and month are read from this calendar; the day comes from DateUtil below.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			
			dateObject = new DateObject();
			dateObject.setYear(calendar.get(Calendar.YEAR));
			dateObject.setMonth(calendar.get(Calendar.MONTH));
			// Today's day of the month, later matched against loop days to place the today marker.
			dateObject.setDay(Integer.parseInt(DateUtil.getDay()));
			
			// The first graph is built 300 ms later; its constructor reads dateObject, and its
			// onDraw uses the size it has at draw time.
			drawingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					graphView = new GraphView(StatisWeightView.this.context);
					drawingLayout.addView(graphView);
				}
			}, 300);

		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}
	
	
	
	/**
	 * Every invalidate call also schedules a rebuild of the GraphView, which reloads the month's
	 * data from the database.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		drawingLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (graphView != null) {
					drawingLayout.removeView(graphView);
					graphView = null;
				}
				graphView = new GraphView(StatisWeightView.this.context);
				drawingLayout.addView(graphView);
			}
		}, 300);
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			if (v.equals(prevMonthImageButton)) {
				onClickPrevMonthImageButton();
			} else if (v.equals(nextMonthImageButton)) {
				onClickNextMonthImageButton();
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}




	/**********************************************************
	 * 이전달 버튼 처리.
	 **********************************************************/
	private void onClickPrevMonthImageButton() {
		try {
			

			// Moving back from day 1 avoids day overflow: from month index 0 of year Y, adding -1
			// gives month index 11 of year Y-1.
			Calendar c = new GregorianCalendar();
			c.set(dateObject.getYear(), dateObject.getMonth(), 1);
			c.add(Calendar.MONTH, -1);
			
			LogUtil.d("이전 달 : " + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1));
			
			dateObject.setYear(c.get(Calendar.YEAR));
			dateObject.setMonth(c.get(Calendar.MONTH));
			// Writes back the same day, leaving today's day in place.
			dateObject.setDay(dateObject.getDay());
			
			LogUtil.d("dateObject = " + dateObject);
			
			drawingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 그래프를 다시 그린다.
					if (graphView != null) {
						drawingLayout.removeView(graphView);
						graphView = null;
					}
					graphView = new GraphView(StatisWeightView.this.context);
					drawingLayout.addView(graphView);
				}
			}, 300);
			
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	
	
	/**********************************************************
	 * 다음달 버튼 처리.
	 **********************************************************/
	private void onClickNextMonthImageButton() {
		try {
			// The current year-month as an integer, compared with nextYm below; the comparison
			// holds only when both use the same year-then-two-digit-month form.
			int ym = Integer.parseInt(DateUtil.getDateYearMonth());

			Calendar c = new GregorianCalendar();
			c.set(dateObject.getYear(), dateObject.getMonth(), 1);
			c.add(Calendar.MONTH, 1);
			
			LogUtil.d("c.get(Calendar.YEAR), c.get(Calendar.MONTH + 1) = " + c.get(Calendar.YEAR) + ", " + c.get(Calendar.MONTH + 1));
			
			// Example: year Y shown at month index 11 moves c to year Y+1, month index 0, so
			// nextYm is (Y+1)*100+1.
			int nextYm = Integer.parseInt(String.format("%d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
			
			LogUtil.d("ym = " + ym + ", nextYm = " + nextYm);
			
			// 현재 월 이후로는 이동하지 않는다.
			if (nextYm <= ym) {
				
				dateObject.setYear(c.get(Calendar.YEAR));
				dateObject.setMonth(c.get(Calendar.MONTH));
				dateObject.setDay(dateObject.getDay());
				
				LogUtil.d("currentDateObject = " + dateObject);
				
				drawingLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 그래프를 다시 그린다.
						if (graphView != null) {
							drawingLayout.removeView(graphView);
							graphView = null;
						}
						graphView = new GraphView(StatisWeightView.this.context);
						drawingLayout.addView(graphView);
					}
				}, 300);
				
			} else {
				// Past the current month the displayed month stays unchanged and only a message
				// from the message_code array is shown.
				Toast.makeText(context, context.getResources().getStringArray(R.array.message_code)[39], Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}
	
	

	
	
	

	
	/**********************************************************
	 * 뷰의 스와이프 처리.
	 **********************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes ACTION_DOWN, so this view keeps receiving the MOVE and UP events
		// of the gesture.
		boolean returnValue = true;

		LogUtil.d("v = " + v + ", event = " + event.toString());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isMove) {
				// 이동된 Y좌표가 크거나 X좌표가 작을 경우는 액션 처리 하지 않는다.
				LogUtil.d("Math.abs(touchY - event.getY()) = " + Math.abs(touchY - event.getY()));
				LogUtil.d("Math.abs(touchX - event.getX()) = " + Math.abs(touchX - event.getX()));
				// A swipe is rejected when vertical travel is over 250 px or horizontal travel is
				// under 90 px. Example: down at (100, 300), up at (250, 340) gives dx 150 and dy
				// 40, so it is accepted; x grew, so the previous month is shown.
				if ((Math.abs(touchY - event.getY()) > 250) || (Math.abs(touchX - event.getX()) < 90)) {
					isMove = false;
					LogUtil.d("이동 좌표 값이 작다. 액션 처리 하지 않는다.");
					return false;
				}

				// 오른쪽 -> 왼쪽 이동.
				if (event.getX() < touchX) {
					LogUtil.d("터치가 오른쪽 -> 왼쪽 이동. 다음달 이동.");
					// 다음 달 이동.
					onClickNextMonthImageButton();

					// 왼쪽 -> 오른쪽 이동.
				} else {
					LogUtil.d("터치가 왼쪽 -> 오른쪽 이동. 이전달 이동.");
					// 이전달 이동.
					onClickPrevMonthImageButton();
				}
			} else {
				// A tap without movement changes nothing.
				isMove = false;
			}
		}

		return returnValue;
	}
	

	
	
	
	
	// ------------------------------------------------------------------------
	// 그래프 그리기.
	// ------------------------------------------------------------------------
	private GraphView graphView;
	
	/**
	 * Each instance draws exactly one month, because all its data is loaded in the constructor;
	 * changing month therefore needs a new instance.
	 */
	class GraphView extends View {
		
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
		
		
		
		
		// 배경 이미지.
		private BitmapDrawable bitmapBg1Drawable;
		/**
		 * Top, bottom and dotted-line bitmaps are needed only to build the shaders, then released.
		 */
		private BitmapDrawable bitmapBg2Drawable;
		private BitmapDrawable dotLineDrawalbe;
		
		/**
		 * Drawn directly as bitmaps in onDraw, so these are kept after init.
		 */
		private BitmapDrawable cLineBitmapDrawalbe;
		private BitmapDrawable dayBoxDrawable;
		
		// 배경 타일링.
		private BitmapShader bg1BS;
		/**
		 * Tiles repeat across the width and mirror down the height of the filled rectangles.
		 */
		private BitmapShader bg2BS;
		private BitmapShader dayLineBS;
		
		private void init(Context context) {
			try {
				System.out.println("---------------------------------------------------------");
				
				// Reads the displayed month now; a later change to dateObject does not affect this
				// instance.
				year = dateObject.getYear();
				month = dateObject.getMonth();
				day = dateObject.getDay();
				
				DBManager db = null;
				// Table name is the year followed by the 1-based two-digit month; month index 2
				// yields the suffix "03".
				String tableName = String.format("%4d%02d", year, month + 1);
				LogUtil.i("tableName = " + tableName);
				
				db = new DBManager(context, tableName);
				
				// 월간 조회.
				map = db.selectMonthlyWeight(tableName);
				
				
				// 현재 몸무게
				float currentWeight = db.selectMonthlyLastWeight(tableName);
				
				// 나의 총 감량.
				float lossWeight = db.selectMonthlyLossWeight(tableName);
				
				// The month database is closed before the profile lookup, which goes through
				// DBProfileManager.
				db.close();
				
				
				
				
				
				// 목표 몸무게.
				try {
					DBProfileRowObject pObj = DBProfileManager.getInstance(context).selectRow();
					// WEIGHT_POSITION 0 selects the kg goal; any other value selects the other
					// stored goal.
					goalWeight = App.WEIGHT_POSITION == 0 ? pObj.getGoalWeightKg() : pObj.getGoalWeightBl();
				} catch (Throwable t) {
					LogUtil.e(t);
				}
				

				LogUtil.d("map = " + map.toString());
				LogUtil.d("currentWeight = " + currentWeight);
				LogUtil.d("lossWeight = " + lossWeight);
				LogUtil.d("goalWeight = " + goalWeight);

				
				// 현재 몸무게와 감량 몸무게 설정.
				targetTextView.setText(String.format("%.1f", currentWeight));
				lossTextView.setText(String.format("%.1f", lossWeight));
				// Unit label chosen by the same WEIGHT_POSITION that picked the goal field.
				unitTextView1.setText(App.WEIGHT_DATA[App.WEIGHT_POSITION]);
				unitTextView2.setText(App.WEIGHT_DATA[App.WEIGHT_POSITION]);
				
				if (App.isLangKr) {
					monthTextView.setText(year + "년 " + (month + 1) + "월");
				} else {
					// month는 0부터 시작하는 값.
					monthTextView.setText(context.getResources().getStringArray(R.array.graph_month_item)[month] + ", " + year);
				}
				
				bitmapBg1Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_weight_top_bg);
				bitmapBg2Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_weight_bottom_bg);
				dotLineDrawalbe = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_dotted_blue_line);
				
				bg1BS = new BitmapShader(bitmapBg1Drawable.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
				bg2BS = new BitmapShader(bitmapBg2Drawable.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
				dayLineBS = new BitmapShader(dotLineDrawalbe.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
				
				// The shaders hold the bitmaps from here on, so the drawable references are no
				// longer needed.
				bitmapBg1Drawable = null;
				bitmapBg2Drawable = null;
				dotLineDrawalbe = null;
				
				dayBoxDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ramble_date_bg);
				cLineBitmapDrawalbe = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_dotted_pink_line);
				
				System.out.println("---------------------------------------------------------");
			} catch (Throwable t) {
				LogUtil.e(t);
			}
		}
		
		
		@Override
		protected void onDraw(Canvas canvas) {
			try {
				LogUtil.d("onDraw measure : " + getMeasuredWidth() + " X " + getMeasuredHeight());
				LogUtil.d("onDraw : " + getWidth() + " X " + getHeight());
				
				int w = getWidth();
				int h = getHeight();
				
				
				// 영역 별 비율.
				float bg3H = getResources().getDimensionPixelSize(R.dimen.grap_daily_height_size);
				
				// The height left above the bottom day-label strip is split 55/45. Example: h=500
				// and bg3H=60 leave 440, so bg1H=242 and bg2H=198; the strip runs from 440 to 500.
				float bg1H = (h - bg3H) * 0.55f;
				float bg2H = (h - bg3H) * 0.45f;
				
				LogUtil.d("bg1H = " + bg1H + ", bg2H = " + bg2H + ", bg3H = " + bg3H);
				
				// 상단 1 그리기.
				Paint p = new Paint();
				p.setShader(bg1BS);
				canvas.drawRect(0, 0, w, bg1H, p);
				
				// 상단 2 그리기.
				p.setShader(bg2BS);
				canvas.drawRect(0, bg1H, w, bg1H + bg2H, p);
				
				// 하단 그리기.
				p.setShader(null);
				p.setColor(Color.parseColor("#afa89c"));
				canvas.drawRect(0, bg1H + bg2H, w, h, p);
				
				// 목표선 그리기.
				canvas.drawBitmap(cLineBitmapDrawalbe.getBitmap(), 0, bg1H, null);
				
				
				
				Calendar cal = Calendar.getInstance();
				LogUtil.d("dateObject = " + dateObject.toString());
				// Day 1: today's day (kept in dateObject) could roll a shorter month into the next.
				cal.set(dateObject.getYear(), dateObject.getMonth(), 1);
				LogUtil.d("cal.getTime().toLocaleString() = " + cal.getTime().toString());
				
				int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				LogUtil.d("endDay = " + endDay);
				float padding = getResources().getDimensionPixelSize(R.dimen.grap_padding_size);
				
				// Each day gets an equal slot: w=620, padding=10 and 30 days give day1Width 20, a
				// 7 px gap and a 13 px box, so day 1 is centered at x=17.
				float day1Width = (w - (padding * 2)) / endDay;
				float day1SpaceWidth = day1Width * 0.35f;
				float day1BoxWidth = day1Width * 0.65f;
				
				LogUtil.d("day1Width = " + day1Width);
				LogUtil.d("day1SpaceWidth = " + day1SpaceWidth);
				LogUtil.d("day1BoxWidth = " + day1BoxWidth);
				
				boolean isTodayDraw = false;
				float todayLineX = 0;
				float todayLineY = 0;
				
				// 그래프에 선을 그리기 위해 좌표를 컬렉션에 저장.
				ArrayList<GraphPointObject> lineList = new ArrayList<GraphPointObject>();
				
				
				// 월별 그리기.
				for (int i = 0; i < endDay; i++) {
					LogUtil.d("key = " + (i+1) + ", value = " + map.get(i+1));
					
					Float dayWeight = map.get(i+1);
					
					// 시작 좌표 계산.
					float x = padding + (i * day1Width + day1SpaceWidth);
					// Stays 0 for days without a weight; todayLineY is derived from it.
					float y = 0;
					
					int boxHeight = getResources().getDimensionPixelSize(R.dimen.grap_day_box_height_size);
					
					// 월별 원형 그리기.
					if (dayWeight != null) {
						
						// One weight unit equals boxHeight pixels, measured from the goal line.
						// Example: boxHeight 20 and goal 60 put 62 at bg1H-40 (above the line) and
						// 58 at bg1H+40 (below it).
						float yGap = (boxHeight / 1) * ( goalWeight - map.get(i+1) );
						
						y = bg1H + yGap;
						
						// Only points whose circle bottom stays above the bottom of the second
						// band are drawn. Skipped points are also left out of the connecting
						// lines.
						if (y + (boxHeight) < bg1H + bg2H) {
							// 그리기.
							p.setColor(Color.parseColor("#fd7882"));
							canvas.drawCircle(x, y, (boxHeight / 2), p);
							
							// 선 그리기에 사용할 좌표 저장.
							lineList.add(new GraphPointObject(x, y));
							
							// 텍스트 그리기.
							String weight = String.valueOf(dayWeight.intValue());
							
							// 그리기.
							p.setColor(Color.parseColor("#616166"));
							p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_weight_text_size));
							p.setTextAlign(Paint.Align.CENTER);
							
							// 텍스트만 회전.
							canvas.save();
							canvas.rotate(-90, ((day1BoxWidth / 3) + x), y - day1Width);
							canvas.drawText(weight, ((day1BoxWidth / 3) + x), y - day1Width, p);
							canvas.restore();
						}
						
					}
					
					
					
					// 월별 글씨 그리기.
					if (i % 3 == 2) {
						// 그리기.
						p.setTextAlign(Paint.Align.RIGHT);
						p.setColor(Color.parseColor("#ffffff"));
						p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_weight_bottom_daily_text_size));
						String s = String.valueOf(i + 1);
						canvas.drawText(s, x + day1BoxWidth, h - (bg3H / 2), p);
					}
					
					// 당일 확인.
					if (Integer.parseInt(DateUtil.getYear()) == year && Integer.parseInt(DateUtil.getMonth()) == month + 1) {
						if (i + 1 == day) {
							isTodayDraw = true;
							todayLineX = x + day1BoxWidth - 2;
							// If today has no weight, y is 0, so the marker line starts 25 px from
							// the top.
							todayLineY = y + 25;
						}
					}
					
					p.setTextAlign(Paint.Align.LEFT);
				} // End of Loop.
				
				
				// 선 그리기.
				LogUtil.d("포인트 개수 = " + lineList.size());
				// Consecutive stored points are joined in day order, so days with no drawn point
				// are bridged by a single segment.
				if (lineList.size() > 1) {
					for (int i = 0; i < lineList.size() - 1; i++) {
						p.setColor(Color.parseColor("#fd7882"));
						p.setStrokeWidth(3);
						canvas.drawLine(lineList.get(i).getX(), lineList.get(i).getY(), lineList.get(i + 1).getX(), lineList.get(i + 1).getY(), p);
						
						LogUtil.d("선그리기 = " + lineList.get(i).toString());
						LogUtil.d("선그리기 = " + lineList.get(i + 1).toString());
					}
				}
				
				
				
				
				// 일간 그리기.
				p.setColor(Color.parseColor("#ffffff"));
				p.setTextAlign(Paint.Align.RIGHT);
				p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_weight_bottom_daily_text_size));
				// Unit caption for the day axis, right-aligned near the bottom-right corner.
				canvas.drawText("(" + context.getString(R.string.string_staisgraph_day) + ")", w - (padding / 2), h - padding, p);
				
				// 당일 데이 처리.
				LogUtil.d("투데이 처리 isTodayDraw = " + isTodayDraw);
				if (isTodayDraw) {
					
					int boxTopHeight = getResources().getDimensionPixelSize(R.dimen.grap_today_box_top_size);
					// 투데이 선 그리기.
					p.setShader(dayLineBS);
					// A 2 px dotted strip runs from todayLineY down to the bottom of the second
					// band, half a box width left of todayLineX.
					canvas.drawRect(todayLineX - (day1BoxWidth / 2), todayLineY, todayLineX - (day1BoxWidth / 2) + 2, bg1H + bg2H, p);
					
					// 오늘 사각 박스 그리기.
					canvas.drawBitmap(dayBoxDrawable.getBitmap(), todayLineX - (dayBoxDrawable.getBitmap().getWidth() / 2) - (day1BoxWidth / 2), bg1H + bg2H - boxTopHeight, null);
					p.setShader(null);
					
					p.setColor(Color.parseColor("#ffffff"));
					String today = (month + 1) + "/" + day;
					
					Rect r = new Rect();
					// Only the first character is measured; its height is used to center the text
					// vertically.
					p.getTextBounds(today, 0, 1, r);
					
					LogUtil.d("r = " + r.toString());
					LogUtil.d("r.top = " + r.top + ", r.bottom = " + r.bottom);
					LogUtil.d(r.width() + ", " + r.height());

					LogUtil.d("box h = " + dayBoxDrawable.getBitmap().getHeight() + ", top height = " + boxTopHeight);
					int boxH = dayBoxDrawable.getBitmap().getHeight() - boxTopHeight;
					// Centers the text baseline in the part of the box below the band. Example:
					// bitmap height 50 and boxTopHeight 10 give boxH 40; text height 14 places the
					// baseline at band bottom + 40 - 13 = 27 px, because of integer division.
					float textY = bg1H + bg2H + boxH - ((boxH - r.height()) / 2);
					
					
					p.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(today, todayLineX, textY, p); 
				}
				
				
				// 목표 몸무게 텍스트 그리기.
				p.setColor(Color.parseColor("#fa725c"));
				p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_goal_weight_text_size));
				p.setTextAlign(Paint.Align.CENTER);
				// Goal caption is centered horizontally, one third of the way down the second
				// band.
				canvas.drawText(context.getString(R.string.string_view_graph_weight_target) + String.format("%.1f", goalWeight) + App.WEIGHT_DATA[App.WEIGHT_POSITION], w / 2, bg1H + (bg2H / 3), p); 
				p.setTextAlign(Paint.Align.LEFT);
				
				LogUtil.d("끝");
				
			} catch (Throwable t) {
				LogUtil.e(t);
			}
		}
	
	}
	
}
