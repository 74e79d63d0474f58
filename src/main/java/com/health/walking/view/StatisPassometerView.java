/*
 * Shows a month of pedometer statistics as a bar chart with summary figures, and lets the user
 * move between months with buttons or a horizontal swipe. The outer view keeps the viewed month in
 * dateObject. Each month change removes the inner GraphView and, after 300 ms, adds a new one. Its
 * constructor copies dateObject into the outer year, month and day fields, loads that month's rows
 * into map and picks stepForCal. Its onDraw paints the chart from those shared fields and writes
 * the averages into the outer text views, so dateObject must be set before a GraphView is created.
 */
package com.health.walking.view;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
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
import com.health.walking.db.DBPassometerManager;
import com.health.walking.object.DBDiaryRowObject;
import com.health.walking.object.DateObject;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Inflates view_statis_passometer into itself and acts as the click listener for both month
 * buttons and as its own touch listener for swipes.
 */
public class StatisPassometerView extends RelativeLayout implements
        View.OnClickListener, View.OnTouchListener {

    private Context context;
    private ImageButton prevMonthImageButton; // 이전달 버튼
    private ImageButton nextMonthImageButton; // 다음달 버튼
    private TextView monthTextView;
    private RelativeLayout drawingLayout;
    private GraphView graphView;

    private TextView successDayTextView; //달성 일수를 표시하는 text view.
    private TextView averagePassometerTextView; //일 평균 걸음수.
    private TextView averageCalTextView; //평균 칼로리
    private TextView averageTimeTextView;
    private TextView averageSpeedTextView; //평균속도
    private TextView averageSpeedDistanceTextview;      //평균속도 단위 표기
    private DateObject dateObject; // 조회할 날짜의 정보.
    /**
     * Written by GraphView.init from dateObject. month is 0-based like Calendar.MONTH, and day is
     * the day of the month used to place the "today" marker.
     */
    private int year, month, day; // 년, 월, 일

    private HashMap<Integer, DBDiaryRowObject> map; // key = day(1~28,29,30,31).

    /**
     * Multiplier from the average daily step figure to the calorie figure shown. GraphView.init
     * sets it to 0.0288 when App.isWalking is true, else to 0.0437.
     */
    private float stepForCal = 0.0288f;

    public StatisPassometerView(Context context) {
        super(context);
        init(context);
    }

    public StatisPassometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatisPassometerView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. It binds the child views, sets up dateObject and schedules
     * the first graph. Any Throwable is only logged, so a missing view id leaves the screen partly
     * set up.
     */
    private void init(Context context) {
        LogUtil.d("칼로리 통계 뷰 초기화.");

        try {
            this.context = context;
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inf.inflate(R.layout.view_statis_passometer, this);

            prevMonthImageButton = (ImageButton) v.findViewById(R.id.view_statis_passometer_prev_month_imagebutton);
            nextMonthImageButton = (ImageButton) v.findViewById(R.id.view_statis_passometer_next_month_imagebutton);
            monthTextView = (TextView) v.findViewById(R.id.view_statis_passometer_month_textview);
            drawingLayout = (RelativeLayout) v
                    .findViewById(R.id.view_statis_passometer_drawing_layout);
            successDayTextView = (TextView) v.findViewById(R.id.view_statis_passometer_success_textview);
            averagePassometerTextView = (TextView) v.findViewById(R.id.view_statis_passometer_total_average_textview);
            averageCalTextView = (TextView) v.findViewById(R.id.view_statis_passometer_avg_cal_textview);
            averageTimeTextView = (TextView) v.findViewById(R.id.view_statis_passometer_avg_time_textview);
            averageSpeedTextView = (TextView) v.findViewById(R.id.view_statis_passometer_avg_speed_textview);
            averageSpeedDistanceTextview = (TextView) v.findViewById(R.id.view_statis_passometer_avg_speed_distance_textview);

            prevMonthImageButton.setOnClickListener(this);
            nextMonthImageButton.setOnClickListener(this);
            setOnTouchListener(this);
            LogUtil.d("drawingLayout : " + drawingLayout.getWidth() + " X "
                    + drawingLayout.getHeight());

            // 최초 로딩시 현재 달을 기준으로 데이터를 만든다.
            Calendar calToAddTotalDate = Calendar.getInstance();
            calToAddTotalDate.set(Calendar.DAY_OF_MONTH, 1);
            /*초기 데이터 생성*/
            dateObject = new DateObject();
            dateObject.setYear(calToAddTotalDate.get(Calendar.YEAR));
            dateObject.setMonth(calToAddTotalDate.get(Calendar.MONTH));
            // The stored day is today's day of the month and is carried unchanged through later
            // month changes. onDraw marks that day only when the viewed year and month are the
            // current ones.
            dateObject.setDay(Integer.parseInt(DateUtil.getDay()));

            // graphView stays null for the first 300 ms. The GraphView constructor reads
            // dateObject, so dateObject has to be filled before this runs.
            drawingLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    graphView = new GraphView(StatisPassometerView.this.context);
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
            // Matches the clicked view against the two stored buttons; clicks from any other view
            // are ignored.
            if (v.equals(prevMonthImageButton)) {
                onClickPrevMonthImageButton();
            } else if (v.equals(nextMonthImageButton)) {
                onClickNextMonthImageButton();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    //이전 달 버튼 동작 메소드
    private void onClickPrevMonthImageButton() {
        try {
            // 이전 달 계산.
            Calendar c = new GregorianCalendar();
            // Starting from day 1 keeps the month arithmetic from spilling over. Calendar.add also
            // rolls the year, so January 2020 (month 0) becomes December 2019 (month 11). Moving
            // back has no lower limit.
            c.set(dateObject.getYear(), dateObject.getMonth(), 1);

            // 이전달 설정.
            c.add(Calendar.MONTH, -1);
            LogUtil.d("이전 달 : " + c.get(Calendar.YEAR)
                    + (c.get(Calendar.MONTH) + 1));
            dateObject.setYear(c.get(Calendar.YEAR));
            dateObject.setMonth(c.get(Calendar.MONTH));

            dateObject.setDay(dateObject.getDay());
            LogUtil.d("dateObject = " + dateObject);

            // Removing the old GraphView and creating a new one is what reloads the data, because
            // only the GraphView constructor queries the database.
            drawingLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (graphView != null) {
                        drawingLayout.removeView(graphView);
                        graphView = null;
                    }

                    // 년, 월로 데이터 좍 긁어온다.
                    graphView = new GraphView(StatisPassometerView.this.context);
                    drawingLayout.addView(graphView);
                }

            }, 300);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    // 다음 달 버튼 동작 메소드
    private void onClickNextMonthImageButton() {
        try {
            // 현재 달 계산
            int ym = Integer.parseInt(DateUtil.getDateYearMonth());

            // 다음달 계산.
            Calendar c = new GregorianCalendar();
            c.set(dateObject.getYear(), dateObject.getMonth(), 1);

            // 다음달 설정.
            c.add(Calendar.MONTH, 1);
            LogUtil.d("c.get(Calendar.YEAR), c.get(Calendar.MONTH + 1) = "
                    + c.get(Calendar.YEAR) + ", " + c.get(Calendar.WEEK_OF_YEAR));

            // Builds yyyyMM from the advanced calendar. For example, December 2023 plus one month
            // gives 202401. If the current month is 202312, 202401 > 202312, so the move is
            // refused.
            int nextYm = Integer.parseInt(String.format("%d%02d",
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
            LogUtil.d("ym = " + ym + ", nextYm = " + nextYm);

            // 크면 시스템 시간 이후의 달을 조회하기 때문에 이동하지 않음.
            if (nextYm <= ym) {
                dateObject.setYear(c.get(Calendar.YEAR));
                dateObject.setMonth(c.get(Calendar.MONTH));
                dateObject.setDay(dateObject.getDay());
                LogUtil.d("currentDateObject = " + dateObject);

                drawingLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (graphView != null) {
                            drawingLayout.removeView(graphView);
                            graphView = null;
                        }

                        // 년, 월로 데이터를 가져온다.
                        graphView = new GraphView(StatisPassometerView.this.context);
                        drawingLayout.addView(graphView);
                    }

                }, 300);
            } else {
                Toast.makeText(context,
                        context.getResources().getStringArray(R.array.message_code)[39], Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Start point of the current gesture, stored on ACTION_DOWN and compared on ACTION_UP. isMove
     * records whether any ACTION_MOVE arrived in between.
     */
    private float touchX, touchY;
    private boolean isMove;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes Android keep sending the MOVE and UP events
        // of the same gesture to this listener.
        boolean result = true;
        LogUtil.d("v = " + v + ", event = " + event.toString());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMove = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isMove) {
                LogUtil.d("Math.abs(touchY - event.getY()) = "
                        + Math.abs(touchY - event.getY()));
                LogUtil.d("Math.abs(touchX - event.getX()) = "
                        + Math.abs(touchX - event.getX()));

                // 스크롤이 제대로 인식이 안되서 글씨를 클릭해도 차트 작업이 이루어지는 경우가 발생하는데
                // y축이 변경되었을 경우에는 스크롤 이벤트 처리를 하지 않는다.
                if (Math.abs(touchY - event.getY()) > 250
                        || Math.abs(touchX - event.getX()) < 90) {
                    isMove = false;
                    LogUtil.d("이동 좌표 값이 작다. 액션 처리 하지 않는다.");
                    result = false;
                } else {
                    // A leftward swipe (end x smaller than start x) goes to the next month, using
                    // the same future-month check as the button. A rightward swipe goes to the
                    // previous month.
                    if (event.getX() < touchX) {
                        LogUtil.d("터치가 오른쪽 -> 왼쪽 이동. 다음달 이동.");
                        onClickNextMonthImageButton();
                    } else {
                        LogUtil.d("터치가 왼쪽 -> 오른쪽 이동. 이전달 이동.");
                        onClickPrevMonthImageButton();
                    }
                }

            } else {
                isMove = false;
            }
        }
        return result;
    }


    /**
     * 차트를 그려주는 커스텀 뷰.
     */
    class GraphView extends View {
        private BitmapDrawable dayBoxDrawable;
        private BitmapShader bg1BS;
        private BitmapShader bg2BS;
        private BitmapShader dayLineBS;

        private BitmapDrawable bitmapBg1Drawable;
        private BitmapDrawable bitmapBg2Drawable;
        private BitmapDrawable dayLineDrawable;

        private BitmapDrawable cLineBitmapDrawalbe;
        private BitmapDrawable kLineBitmapDrawalbe;
        // 구간을 나누어서 라인을 그리기 위한 변수들.
        float maxHeight; // 최대 그려질 수 있는 차트 영역의 높이.
        /**
         * Reference lines for the chart, paired by index with the labels in lineStepString. onDraw
         * loops over exactly five indices, so both arrays need at least five entries.
         */
        float[] lineStep = {3000, 6000, 9000, 12000, 15000};
        String[] lineStepString = {"3K", "6K", "9K", "12K", "15K"};

        // 구간정보가 바뀌면 여기서 수정한다.

        float averageStep; // 목표 걸음수 기준선.
        float maxGraphStep;
        /**
         * Value mapped to the top edge of the chart area. With 20000, a value of 10000 sits
         * halfway up.
         */
        float maxGoalStep; // 차트 영역 높이에 대응하는 최대 걸음 수치 기준.
        float maxGraphHeight;


        public GraphView(Context context) {
            super(context);
            init(context);
        }

        public GraphView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public GraphView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        /**
         * Runs once per GraphView, and a new GraphView is created for each month shown. It
         * snapshots dateObject, loads the month's rows by the name that
         * DBManager.getQueryMonthName builds, closes the database, then sets the scale constants,
         * the month label, stepForCal and the bitmaps. Any Throwable is only logged.
         */
        private void init(Context context) {
            try {
                System.out
                        .println("---------------------------------------------------------");
                year = dateObject.getYear();
                month = dateObject.getMonth();
                day = dateObject.getDay();

                DBPassometerManager db = DBPassometerManager.getInstance(context);

                map = db
                        .selectMonthlyPassometer(DBManager
                                .getQueryMonthName(dateObject));

                averageStep = 10000;
                maxGraphStep = 16000;
                maxGoalStep = 20000; // 최대 걸음수 기준값.
                db.close();
                LogUtil.d("maxGoalMl = " + maxGoalStep);

                // 날짜 세팅.
                if (App.isLangKr) {
                    // Calendar months are 0-based, so month 2 is shown as 3월. The other branch
                    // uses month directly as an index, so graph_month_item needs twelve entries.
                    monthTextView.setText(year + "년 " + (month + 1) + "월");
                } else {
                    // month 는 0부터 시작한다.
                    monthTextView.setText(context.getResources().getStringArray(R.array.graph_month_item)[month]+ ", " + year);
                }

                if (App.isWalking) {
                    stepForCal = 0.0288f;
                } else {
                    stepForCal = 0.0437f;
                }

                bitmapBg1Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_ramble_top_bg);
                bitmapBg2Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_ramble_bottom_bg);
                dayLineDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_dotted_blue_line);

                // The shaders tile the bitmaps across the rectangles drawn in onDraw, repeating
                // horizontally and mirroring vertically. The shader keeps its own reference to the
                // bitmap, so the drawable fields can be cleared afterward.
                bg1BS = new BitmapShader(bitmapBg1Drawable.getBitmap(), TileMode.REPEAT, TileMode.MIRROR);
                bg2BS = new BitmapShader(bitmapBg2Drawable.getBitmap(), TileMode.REPEAT, TileMode.MIRROR);
                dayLineBS = new BitmapShader(dayLineDrawable.getBitmap(), TileMode.REPEAT, TileMode.MIRROR);

                bitmapBg1Drawable = null;
                bitmapBg2Drawable = null;
                dayLineDrawable = null;

                // These three stay as drawables because onDraw draws their bitmaps directly: the
                // today badge, the goal line and the reference lines.
                dayBoxDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ramble_date_bg);
                cLineBitmapDrawalbe = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_dotted_pink_line);
                kLineBitmapDrawalbe = (BitmapDrawable) getResources().getDrawable(R.drawable.graph_dotted_gray_line);

                System.out
                        .println("---------------------------------------------------------");
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }

        /**
         * Paints the chart, then derives the month averages and writes them into the outer text
         * views. Every redraw recomputes and rewrites those figures.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            try {
                LogUtil.d("onDraw measure : " + getMeasuredWidth() + " X "
                        + getMeasuredHeight());
                LogUtil.d("onDraw : " + getWidth() + " X " + getHeight());
                LogUtil.d("maxGoalMl = " + maxGoalStep);

                int w = getWidth();
                int h = getHeight();

                // 월간 통계에서는 지금 3부로 나누어서 차트를 그린다.
                // [1. 일 | 2. 권장 | 3. 날자]

                float bg3H = getResources().getDimensionPixelSize(R.dimen.grap_daily_height_size);
                // The chart area is everything above a bottom strip of grap_daily_height_size. For
                // example, with h 800 and a strip of 100, maxHeight is 700.
                maxHeight = h - bg3H;
                LogUtil.d("최대 그려질 수 있는 칼로리 영역 높이 = " + maxHeight);

                // bg1H is the y of the goal line. With maxHeight 700 it is 700 - 700 × 10000 /
                // 20000 = 350, so bg2H is also 350, and the two bands fill exactly 0..maxHeight.
                float bg1H = getKcalToPixelStartY(averageStep);
                float bg2H = maxHeight - bg1H;
                LogUtil.d("h-bg3h 에 대응하는 최대 그려질 수 있는 step 수치 = " + maxGoalStep);
                LogUtil.d("maxGoalMl=" + maxGoalStep + ",averageMl="
                        + averageStep + ", bg1H = " + bg1H + ", bg2H = " + bg2H
                        + ", bg3H = " + bg3H);
                Paint p = new Paint();

                // bg1
                p.setShader(bg1BS);
                canvas.drawRect(0, 0, w, bg1H, p);

                // bg2
                p.setShader(bg2BS);
                canvas.drawRect(0, bg1H, w, bg1H + bg2H, p);

                // bg3
                p.setShader(null);
                p.setColor(Color.parseColor("#afa89c"));
                canvas.drawRect(0, bg1H + bg2H, w, h, p);

                LogUtil.d("bg1H = " + bg1H + ", bg2H = " + bg2H + ", bg3H = " + bg3H);
                // 구간별 라인 그리기
                for (int li = 0; li < 5; li++) {
                    // Same mapping as getKcalToPixelStartY. For example, 3000 with maxHeight 700
                    // gives 700 - 105 = 595. Each label is drawn 17 px above its line.
                    float liH = maxHeight - maxHeight * lineStep[li] / maxGoalStep;
                    canvas.drawBitmap(kLineBitmapDrawalbe.getBitmap(), 0, liH, null);

                    p.setTextAlign(Align.LEFT);
                    p.setColor(Color.parseColor("#8C8C8C"));
                    p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_water_average_line_text_size));
                    canvas.drawText(lineStepString[li], 10, liH - 17, p);
                }

                // 평균선 그리기
                canvas.drawBitmap(cLineBitmapDrawalbe.getBitmap(), 0, bg1H, null);
                p.setTextAlign(Align.LEFT);
                p.setColor(Color.parseColor("#8C8C8C"));
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_water_average_line_text_size));
                String avgLineString = "10K";
                canvas.drawText(avgLineString, 10, bg1H - 17, p);

                // 월간 통계를 위한 기본 정보 설정.
                Calendar cal = Calendar.getInstance();
                LogUtil.d("dateObject = " + dateObject.toString());
                // Day 1: today's day (kept in dateObject) could roll a shorter month into the next.
                cal.set(dateObject.getYear(), dateObject.getMonth(), 1);
                LogUtil.d("cal.getTime().toLocaleString() = " + cal.getTime().toString());
                int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                LogUtil.d("endDay = " + endDay);

                float padding = getResources().getDimensionPixelSize(R.dimen.grap_day_water_padding_size);
                // Splits the width inside the padding into one column per day. For example, with w
                // 1080, padding 40 and 31 days, each column is 1000 / 31 ≈ 32.26 px. About 20.97
                // px of that is gap and 11.29 px is bar.
                float day1Width = (w - (2 * padding)) / endDay;
                float day1SpaceWidth = day1Width * 0.65f;
                float day1BoxWidth = day1Width * 0.35f;
                LogUtil.d("day1Width = " + day1Width);
                LogUtil.d("day1SpaceWidth = " + day1SpaceWidth);
                LogUtil.d("day1BoxWidth = " + day1BoxWidth);

                boolean isTodayDraw = false;
                float todayLineX = 0f;

                int successDays = 0; // 누적 건강성공일
                int recordedDays = 0; // 주차록 일

                float totalStep = 0f; // 누적 걸음.
                long totalTime = 0; // 누적 걸음 시간.
                BigDecimal averageSpeed = new BigDecimal("0");

                for (int i = 0; i < endDay; i++) {
                    // Each bar sits at the right end of its column: the padding, plus i whole
                    // columns, plus the 65 % gap.
                    float x = padding + (day1Width * i + day1SpaceWidth);
                    float y = 0;

                    DBDiaryRowObject o = null;
                    try {
                        // Days without a row give null and are skipped. If map is null, the
                        // NullPointerException is caught and the day is treated the same way.
                        o = map.get(i + 1); // key 는 1부터 시작이므로,
                    } catch (Exception e) {
                        o = null;
                    }

                    if (o != null) {
                        LogUtil.d("StatispassometerObject getSTEP = "
                                + o.getRegCalorie());

                        // The value plotted and summed for each day is the row's getRegCalorie().
                        // The bar runs from the mapped y down to the chart bottom. A value above
                        // maxGoalStep gives a negative y, so the bar reaches past the top edge.
                        y = getKcalToPixelStartY(o.getRegCalorie());

                        LogUtil.d("y = " + y + ", maxHeight = " + maxHeight);
                        // draw bar
                        p.setColor(Color.parseColor("#8cd6cb"));

                        canvas.drawRect(x, y, x + day1BoxWidth, maxHeight, p);

                        // draw step text
                        if (o.getRegCalorie() > 0) {
                            String step = (int) o.getRegCalorie() + "";
                            p.setColor(Color.parseColor("#616166"));
                            p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_weight_text_size));
                            p.setTextAlign(Align.CENTER);
                            canvas.save();
                            // Rotating -90° around the text anchor makes the number read upward
                            // above the bar, offset by one column width.
                            canvas.rotate(-90, x + day1BoxWidth, y - day1Width);
                            canvas.drawText(step, x + day1BoxWidth, y - day1Width, p);
                            canvas.restore();
                        }

                        totalStep = totalStep + o.getRegCalorie();
                        totalTime = totalTime + o.getRegTime();

                        // A day succeeds when its value reaches the goal, so exactly 10000 counts.
                        // recordedDays also counts rows whose value is 0.
                        if (o.getRegCalorie() >= averageStep)
                            successDays++;

                        recordedDays++;
                    }

                    // Labels only every third day, i = 2, 5, 8 and so on, shown as 3, 6, 9. Each
                    // label is right-aligned to the bar's right edge and vertically centered in
                    // the bottom strip.
                    if ((i % 3) == 2) { // for equal space 3 day boundaries.
                        p.setTextAlign(Align.RIGHT);
                        p.setColor(Color.parseColor("#ffffff"));
                        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_weight_bottom_daily_text_size));
                        String s = (i + 1) + "";
                        canvas.drawText(s, x + day1BoxWidth, h - bg3H / 2, p);
                    }

                    // 오늘에 대한 텍스트를 그리기 위해서는 좌표가 필요하다.
                    // 현재 날자와 비교해서 해당 영역으로 오면 좌표를 저장한다.
                    if ((Integer.parseInt(DateUtil.getYear()) == year)
                            && (Integer.parseInt(DateUtil.getMonth()) == (month + 1))
                            && (i + 1 == day)) {
                        isTodayDraw = true;
                        todayLineX = x + day1BoxWidth - 2;
                        float todayLineY = y + 25;
                    }

                    p.setTextAlign(Align.LEFT);
                }

                // Averages are taken over recorded days, not calendar days. If the summed value is
                // 0, neither total is divided and averageSpeed stays 0.
                if ((totalStep > 0) && (recordedDays > 0)) {
                    totalStep = totalStep / recordedDays;
                    // totalTime / recordedDays is long division and truncates before Math.round.
                    // For example, 1000 over 3 days gives 333.
                    totalTime = Math.round(totalTime / recordedDays);

                    BigDecimal timeo = new BigDecimal(String.valueOf(totalTime));
                    BigDecimal times = new BigDecimal("1000");
                    BigDecimal timeperh = new BigDecimal("60");

                    BigDecimal walks = new BigDecimal(String.valueOf(totalStep));
                    BigDecimal walkkm = new BigDecimal(String.valueOf(0.0005f)); // 1보에 대한 거리(km)

                    MathContext mc = new MathContext(10, RoundingMode.HALF_UP);

                    // The three divisions treat the time as milliseconds and yield hours. kmBd is
                    // average steps × 0.0005 km. For example, 10000 steps and 3,600,000 give 1
                    // hour and 5 km, so 5.00 km/h.
                    BigDecimal timeforh1 = timeo.divide(times, mc); //시간 확인
                    BigDecimal timeforh2 = timeforh1.divide(timeperh, mc);
                    BigDecimal timeforh3 = timeforh2.divide(timeperh, mc);
                    BigDecimal kmBd = walks.multiply(walkkm, mc);
                    BigDecimal formi = new BigDecimal("0.621371");

                    LogUtil.d("timeo=" + timeo);
                    LogUtil.d("times=" + times);
                    LogUtil.d("timeperh=" + timeperh);
                    LogUtil.d("walks=" + walks);
                    LogUtil.d("walkkm=" + walkkm);
                    LogUtil.d("timeforh3=" + timeforh3);
                    LogUtil.d("kmBd=" + kmBd);

                    // DISTANCE_POSITION 0 means km/h; any other value converts km to miles with
                    // 0.621371. Example: 5 km is 3.106855 mi, and over 0.5 h the scale-2 ROUND_UP
                    // gives 6.22.
                    // No recorded time: the speed stays 0 instead of dividing by zero.
                    if (timeforh3.signum() == 0) {
                        averageSpeed = BigDecimal.ZERO;
                    } else if (App.DISTANCE_POSITION == 0) {
                        averageSpeed = kmBd.divide(timeforh3, 2, BigDecimal.ROUND_UP);
                    } else {
                        averageSpeed = kmBd.multiply(formi).divide(timeforh3, 2, BigDecimal.ROUND_UP);
                    }
                }

                // 날짜에 대한 설명
                p.setColor(Color.parseColor("#ffffff"));
                p.setTextAlign(Align.RIGHT);
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_weight_bottom_daily_text_size));
                // Caption for the day axis, right-aligned near the bottom-right corner.
                canvas.drawText("(" + context.getString(R.string.string_staisgraph_day) + ")", w - padding / 2, h - padding, p);

                // 오늘에 대한 텍스트를 그린다.
                LogUtil.d("투데이 처리 isTodayDraw = " + isTodayDraw);
                if (isTodayDraw) {
                    int boxTopHeight = getResources().getDimensionPixelSize(R.dimen.grap_today_box_top_size);
                    // The badge top is placed boxTopHeight above the chart bottom, so that part
                    // overlaps the bars. The badge is horizontally offset around todayLineX by
                    // half its bitmap width and half a bar.
                    canvas.drawBitmap(dayBoxDrawable.getBitmap(), todayLineX - dayBoxDrawable.getBitmap().getWidth() / 2 - day1BoxWidth / 2, bg1H + bg2H - boxTopHeight, null);
                    p.setShader(null);
                    p.setColor(Color.parseColor("#ffffff"));

                    String today = (month + 1) + "/" + day;
                    Rect r = new Rect();
                    // Only the first character is measured, which is enough to get the text height
                    // used for vertical centering.
                    p.getTextBounds(today, 0, 1, r);
                    LogUtil.d("r = " + r.toString());
                    LogUtil.d("r.top = " + r.top + ", r.bottom = " + r.bottom);
                    LogUtil.d(r.width() + ", " + r.height());

                    LogUtil.d("box h = " + dayBoxDrawable.getBitmap().getHeight() + ", top height = " + boxTopHeight);
                    int boxH = dayBoxDrawable.getBitmap().getHeight() - boxTopHeight;
                    // Centers the text baseline in the part of the badge below the chart. For
                    // example, with boxH 60 and a text height of 20, the baseline is 40 px below
                    // maxHeight.
                    float textY = bg1H + bg2H + boxH - (boxH - r.height()) / 2;
                    p.setTextAlign(Align.CENTER);
                    canvas.drawText(today, todayLineX, textY, p);
                }

                p.setShader(null);

                // 목표 걸음 설명
                p.setTextAlign(Align.LEFT);
                p.setColor(Color.parseColor("#636466"));
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_water_average_text_size));
                String s = context.getString(R.string.string_staisgraph_pedometer_goal_title);
                // Fixed pixel position for the goal caption. The goal value follows it 10 px after
                // the caption's measured width, using the same text size.
                canvas.drawText(s, 27, 74, p);

                float margin = p.measureText(s);

                // 목표 걸음 정보.
                p.setTextAlign(Align.LEFT);
                p.setColor(Color.parseColor("#f4765d"));
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.grap_day_water_average_text_size));
                // The goal is formatted as an integer, so 10000 is shown rather than 10000.0.
                String sml = String.format(context.getString(R.string.string_staisgraph_pedometer_goal_contents), (int) averageStep);
                canvas.drawText(sml, 27 + margin + 10, 74, p);

                // Update right text.
                successDayTextView.setText(successDays + "");
                averagePassometerTextView.setText(StringUtils.getDecimalFormat((int) totalStep));
                // Average calories are average steps × stepForCal, truncated. For example, 8000
                // steps while walking gives 8000 × 0.0288 = 230.4, shown as 230.
                averageCalTextView.setText(StringUtils.getDecimalFormat((int) (totalStep * stepForCal)));

                averageTimeTextView.setText(DateUtil.getTimeFormatString(totalTime));
                averageSpeedTextView.setText(String.format("%.2f", averageSpeed));

                // The unit label uses the same DISTANCE_POSITION test as the speed calculation
                // above, so the number and its unit match.
                if (App.DISTANCE_POSITION == 0) {
                    averageSpeedDistanceTextview.setText(context.getString(R.string.string_view_graph_passometer_distance_kmh));
                } else {
                    averageSpeedDistanceTextview.setText(context.getString(R.string.string_view_graph_passometer_distance_mih));
                }
                LogUtil.d("끝");
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }

        /**
         * Maps a value to a y coordinate in the chart area: 0 gives maxHeight (the bottom) and
         * maxGoalStep gives 0 (the top). It relies on maxHeight, which is only set at the start of
         * onDraw.
         */
        private float getKcalToPixelStartY(float ml) {
            return maxHeight - maxHeight * ml / maxGoalStep;
        }
    }
}
