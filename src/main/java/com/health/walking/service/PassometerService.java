/*
 * Runs as a started Android service that counts steps from the accelerometer and keeps today's
 * step count and active time in static fields. onStartCommand reloads today's saved steps and time
 * from DBPassometerManager, broadcasts the count, registers for accelerometer events and starts a
 * one-second timer. onSensorChanged evaluates events more than 120 ms apart and counts a step when
 * the rate of change of the summed axes passes App.SHAKE_THRESHOLD. Each step writes a diary row
 * and broadcasts the new count. The timer zeroes the count on a date change and adds active time
 * while a step is recent; onDestroy unregisters, stops the timer and zeroes the count.
 */
package com.health.walking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.health.walking.App;
import com.health.walking.db.DBDiaryRowKind;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.object.DBDiaryRowObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 만보기 서비스 클래스<br>
 */
public class PassometerService extends Service implements SensorEventListener {

	/**
	 * 1000 ms × 60 × 30 = 1,800,000 ms, the idle span after which onSensorChanged sends a step
	 * log.
	 */
	private static final int STATIS_LOGIC_GAP_TIME = 1000 * 60 * 30;
	private static final int DATA_X = SensorManager.DATA_X;
	private static final int DATA_Y = SensorManager.DATA_Y;
	private static final int DATA_Z = SensorManager.DATA_Z;
	/**
	 * Minimum milliseconds between the accelerometer events that onSensorChanged evaluates; closer
	 * events skip the step test.
	 */
	private static final int GAP_TIME = 120;
	/** 시간 단위 1000 milli second*/
	private static final int GAP_TIMER_TIME = 1000;
	public static final float PASSOMETER_ONE_WALKING_CALORIE = 0.0288f;
	public static final float PASSOMETER_ONE_RUNNING_CALORIE = 0.0437f;
	public static final float PASSOMETER_ONE_WALKING_KM = 0.0005f;
	public static final float PASSOMETER_ONE_RUNNING_KM = 0.001f;
	public static final String BROADCAST_PASSOMETER_STEP_KEY = "BROADCAST_PASSOMETER_STEP_KEY";

	/**
	 * Also serves as the broadcast action for step-count intents, with the count stored under
	 * BROADCAST_PASSOMETER_STEP_KEY.
	 */
	public static final String SERVICE_NAME = "com.health.walking.passometer.service";
	private Sensor accelerometerSensor;
	private SensorManager sensorManager;

	public static final int PASSOMETER_STATE_START = 0;

	/**
	 * Time of the last evaluated event. It starts at 0, so the first event always passes the 120
	 * ms gap.
	 */
	private long lastTime;
	private float x, y, z;
	private float lastX, lastY, lastZ;
	private float speed = 0.0f;
	/**
	 * Set on each counted step and each step log; the timer adds active time only within one
	 * second of it.
	 */
	private long lastStepTime = 0;

	/**
	 * Static so getWalkStep and getPedometerTime work without binding. The timer thread and the
	 * sensor callbacks both change them: the day rollover and the step count hold the class lock.
	 */
	private static long pedometerTime;
	private static int  step = 0;
	private static int oldStep = 0;
	private static int lastStep = 0;

	/**
	 * True from onStartCommand until onDestroy; when it is false, sensor callbacks return before
	 * any database write or log.
	 */
	private boolean isActive;

	private String lastUpDate = "";
	private String currentDate = "";
	private Timer timer;
	
	/**
	 * 생성자
	 */
	public PassometerService() {
		super();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			LogUtil.e("********************************");
			LogUtil.e("********************************");
			LogUtil.e("PassometerService.onCreate()");
			LogUtil.e("********************************");
			LogUtil.e("********************************");
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			LogUtil.e("PassometerService.onDestroy()");
			isActive = false;
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			stopTimer();
			App.setPedometerONOFF(isActive);
			// Only the count resets; pedometerTime keeps its value until the next start reloads
			// it.
			step = 0;
			
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			LogUtil.e("PassometerService.onStart(" + intent + ", " + startId + ")");
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try {
			LogUtil.e("PassometerService.onStartCommand(" + intent + ", " + flags + ", " + startId + ")");
			isActive = true;
			
			currentDate = DateUtil.getDate();
			App.setPedometerONOFF(isActive);
			
			// 오늘 저장된 걸음수와 시간 조회
			int saveStep = DBPassometerManager.getInstance(this).selectWorkingNumber(DateUtil.getDateHyphen());
			long saveTime = DBPassometerManager.getInstance(this).selectWorkingTime(DateUtil.getDateHyphen());
			
			LogUtil.i("saveStep = " + saveStep);
			LogUtil.i("saveTime = " + saveTime);
			
			// step and lastStep both start at the saved total, so a step log fires only after new
			// steps have been counted.
			step = saveStep;
			lastStep = saveStep;
			pedometerTime = saveTime;
			
			Intent i = new Intent(SERVICE_NAME);
			// 현재 걸음수 저장
			i.putExtra(BROADCAST_PASSOMETER_STEP_KEY, step);
			sendBroadcast(i);
			
			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			}

			if (accelerometerSensor == null) {
				accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
			startTimer();
				
		} catch (Throwable e) {
			LogUtil.e(e);
		}

		// Asks the system to recreate the service after it is killed; the reload above then
		// restores the counts from the database.
		return START_STICKY;
	}

	@Override
	public boolean stopService(Intent name) {
		try {
			LogUtil.e("PassometerService.stopService(" + name + ")");
			
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return super.stopService(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		try {
			LogUtil.e("PassometerService.onBind(" + intent + ")");
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		try {
			LogUtil.e("PassometerService.onRebind(" + intent + ")");
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long gapOfTime = (currentTime - lastTime);

			// 30분 이상 걸음이 없고 새 걸음이 있으면 걸음 로그 갱신
			if ((currentTime - lastStepTime) > STATIS_LOGIC_GAP_TIME && (step - lastStep) != 0) {
				if(!isActive) return;
				lastStepTime = currentTime;
				if(!lastUpDate.equals(DateUtil.getDate())) {
					// 날짜가 지나면 만보기 초기화
					oldStep  = 0;
					
				}
				
				App.updateStepLog(step, String.valueOf(lastStepTime));
				lastStep = step;
				lastUpDate = DateUtil.getDate();
			}

			if (gapOfTime > GAP_TIME) {
				lastTime = currentTime;
				x = event.values[DATA_X];
				y = event.values[DATA_Y];
				z = event.values[DATA_Z];

				// Rate of change of the axis sum per millisecond, scaled by 10000. For example, a
				// sum moving from 9.8 to 12.3 over 125 ms gives 2.5 / 125 × 10000 = 200.
				speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gapOfTime * 10000;
				
				// The same lock as the day rollover on the timer thread, so no step is lost to its reset.
				synchronized (PassometerService.class) {
					// Each evaluated event above the threshold adds exactly one step, so steps can
					// be counted at most once per 120 ms.
					if (speed > App.SHAKE_THRESHOLD) {
						lastStepTime = currentTime;
						step++;
						LogUtil.e("step = " + step);
					
						// 서비스가 종료시
						if(!isActive) return;
					
						// Every step writes a row with the running total and active time under
						// today's hyphenated date, which onStartCommand reads back.
						DBDiaryRowObject row = new DBDiaryRowObject();
						row.setRegName("만보계");
						row.setRegKind(DBDiaryRowKind.TYPE_PASSOMETER);
						row.setRegCalorie(step);
						row.setRegTime(pedometerTime);
						row.setRegDate(DateUtil.getDateHyphen());
						DBPassometerManager.getInstance(this).insertWorkingRowData(row);
						LogUtil.d("브로드캐스트 샌드");
						Intent intent = new Intent(SERVICE_NAME);
						intent.putExtra(BROADCAST_PASSOMETER_STEP_KEY, step);
						sendBroadcast(intent);
					}
				}

				// Updated only on sampled events, so the next delta spans the same interval as
				// gapOfTime.
				lastX = event.values[DATA_X];
				lastY = event.values[DATA_Y];
				lastZ = event.values[DATA_Z];
			}
		}
	}

	/**
	 * Reads the static count without taking the lock; it returns 0 after onDestroy.
	 */
	public static int getWalkStep() {
		return step;
	}
	
	/**
	 * Clears the counts without touching the database, so a later onStartCommand reloads today's
	 * saved steps.
	 */
	public static void initWorkStep() {
		step = 0;
		lastStep = 0;
		oldStep = 0;
	}

	/**
	 * 현재까지 진행된 시간
	 */
	public static long getPedometerTime() {
		return pedometerTime;
	}

	/**
	 * 하루가 지나면 걸음수 초기화<br>
	 * 1초마다 최근 걸음이 있으면 진행 시간 증가
	 */
	private void startTimer() {
		// Cancels any running timer first, so repeated start commands leave only one timer adding
		// time.
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				try {

					synchronized (PassometerService.class) {
						// On a date change, the count and time drop to zero, and a row with zero
						// steps and zero time is written for the new date and broadcast.
						if (!currentDate.equals(DateUtil.getDate())) {
							oldStep  = step;
							step = 0;
							pedometerTime = 0;
							currentDate = DateUtil.getDate();
							DBDiaryRowObject row = new DBDiaryRowObject();
							row.setRegName("만보계");
							row.setRegKind(DBDiaryRowKind.TYPE_PASSOMETER);
							row.setRegCalorie(step);
							row.setRegTime(pedometerTime);
							row.setRegDate(DateUtil.getDateHyphen());
							DBPassometerManager.getInstance(PassometerService.this).insertWorkingRowData(row);
							Intent intent = new Intent(SERVICE_NAME);
							intent.putExtra(BROADCAST_PASSOMETER_STEP_KEY, step);
							sendBroadcast(intent);
						
						}
					}
					long currentTime = System.currentTimeMillis();

					// Each tick adds one second only if a step or step log came within the last
					// second. For example, a step 600 ms before the tick adds 1000 ms, while one
					// 1200 ms before adds nothing.
					if ((currentTime - lastStepTime) < GAP_TIMER_TIME) {
						pedometerTime = pedometerTime + GAP_TIMER_TIME;
					}

				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		}, 0, GAP_TIMER_TIME);
	}

	/**
	 * Sets timer to null after cancelling, so startTimer and onDestroy can both call this safely
	 * when no timer is running.
	 */
	public void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
				timer = null;
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
