/*
 * Counts steps in the background: onCreate registers a StepDetector on the accelerometer at the
 * fastest rate, loads the saved step and distance totals from preferences, and starts one worker
 * thread. While the static FLAG stays true, the thread sleeps SleepTime, and on every TimeSpace-th
 * wake it calls CountSave, which writes the totals plus the detector's current figures back to
 * preferences. onDestroy clears FLAG, so the loop ends after its current sleep, and unregisters
 * the detector.
 */
package com.bradano.stepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.bradano.utils.ShareUtil;

/**
 * 计步服务
 */
public class StepCounterService extends Service {
	/**
	 * Shared with the worker loop: it is true from onCreate until onDestroy, and the loop keeps
	 * running only while it is true.
	 */
	public static Boolean FLAG = false;
	private StepDetector detector;
	private PowerManager mPowerManager;
	private SensorManager mSensorManager;

	Long time; // 毫秒
	// 保存数据-----------------------
	int SaveTime = 0;
	/**
	 * With SleepTime at 2000 ms and this value at 2, CountSave runs about every 4 seconds.
	 */
	int TimeSpace = 2;// 保存的间隔（循环次数）
	//--------
	int SleepTime = 2000;//毫秒
	private String TAG = "StepCounterService";
	private int TOTAL_SETP = 0;
	private float TOTAL_DISTANCE = 0;
	Thread timeThread;// 计算线程

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		FLAG = true;
		detector = new StepDetector(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(detector, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		initStepData();
		startStepCounter(System.currentTimeMillis());//系统时间
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		FLAG = false;
		if (detector != null) {
			mSensorManager.unregisterListener(detector);
		}
		stopSelf();
	}


	public class ServiceBinder extends Binder {
		public StepCounterService GetService(){
			return StepCounterService.this;
		}
	}
	
	/**
	 * 初始化步数信息
	 */
	private void initStepData() {
		TOTAL_SETP = ShareUtil.GetStepCounter(this); 
		TOTAL_DISTANCE = ShareUtil.GetStepDistance(this); 
	}
	
	/**
	 * 计步开始
	 */
	public void startStepCounter(Long startTime) {
		this.time = startTime;
		// Only the first call starts a thread; later calls just reset time.
		if (timeThread == null) {
			timeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (FLAG) {
						try {
							Thread.sleep(SleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						time += 1000;// 增加一秒
						// 保存计步数-----------
						SaveTime++;
						if (SaveTime == TimeSpace) {
							CountSave();
							SaveTime = 0;
						}
					}
				}
			});
			timeThread.start();
		}
	}

	//计算步数（当前直接返回检测到的步数）
	private int CountStep(){
		if (StepDetector.CURRENT_SETP%2==0) {
			int step=StepDetector.CURRENT_SETP;
		}else {
			int step=StepDetector.CURRENT_SETP+1;
		}
		return StepDetector.CURRENT_SETP;
	}
	//计算里程
	private float  CountDistance(){
		float distance=0f;
		//偶数
		if (StepDetector.CURRENT_SETP%2==0) {
			// Each pair of steps counts as 3 step lengths, scaled by 0.01. For example, 4 steps
			// give (4/2)*3 = 6 lengths, and 5 steps give (5/2)*3+1 = 7 lengths, because integer
			// division drops the odd step before the +1 is added.
			distance=(StepDetector.CURRENT_SETP/2)*3*StepDetector.STEP_LENGTH *0.01f;
		}else {
			//奇数
			distance=((StepDetector.CURRENT_SETP/2)*3 +1)*StepDetector.STEP_LENGTH * 0.01f ;
		}
		return distance;
	}
	//保存计步数据和里程
	private void CountSave() {
		// Saved values are the loaded base totals plus the detector's current figures, so each
		// save overwrites the stored value rather than adding to it. When the detector sets
		// converted, this round only reloads the step base from preferences.
		if (StepDetector.converted) {
			StepDetector.converted = false;
			TOTAL_SETP = ShareUtil.GetStepCounter(this);
		} else {
			ShareUtil.SetStepCounter(this, TOTAL_SETP + CountStep());
			ShareUtil.SetStepDistance(this, TOTAL_DISTANCE + CountDistance());
		}
	}
}
