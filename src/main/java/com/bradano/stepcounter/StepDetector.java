/*
 * Counts steps from accelerometer events into the static CURRENT_SETP, which other code reads and
 * resets. A step is one rise of the acceleration magnitude above THRESHOLD followed by a fall
 * below it. The fall is counted only if at least MIN_STEP_INTERVAL ms have passed since the last
 * counted step. The instance keeps the crossing state and the last step time between events.
 */
package com.bradano.stepcounter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 计步检测：加速度的模先升到阈值以上、再回落到阈值以下算一步，
 * 两步之间至少间隔 MIN_STEP_INTERVAL 毫秒（按传感器事件的时间戳计）。
 */
public class StepDetector implements SensorEventListener {

    /**
     * 当前检测到的步数（兑换后由界面清零）
     */
    public static int CURRENT_SETP = 0;
    /**
     * 步长（厘米）
     */
    public static float STEP_LENGTH = 50f;
    /**
     * 步数已兑换，计步服务据此重新读取已保存的步数
     */
    public static boolean converted = false;

    /**
     * 加速度模的阈值（m/s²），静止时约为重力加速度 9.8
     */
    private static final float THRESHOLD = 11.0f;
    /**
     * 两步之间的最小间隔（毫秒）
     */
    private static final long MIN_STEP_INTERVAL = 250;

    /**
     * True after the magnitude rose above THRESHOLD and has not yet fallen back below it.
     */
    private boolean aboveThreshold = false;
    private boolean hasStep = false;
    private long lastStepTime;

    public StepDetector(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are ignored; an event with no sensor is still processed.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Worked example: at rest (0, 0, 9.8) gives 9.8, below 11; a jolt of (3, 4, 10) gives
        // sqrt(125) ≈ 11.18, above it.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (!aboveThreshold) {
            if (magnitude > THRESHOLD) {
                aboveThreshold = true;
            }
        } else if (magnitude < THRESHOLD) {
            aboveThreshold = false;
            //事件时间戳为纳秒
            long time = event.timestamp / 1000000L;
            // hasStep lets the first step count even though lastStepTime starts at 0. With a step
            // at 800 ms, a fall at 1000 ms is dropped (200 < 250) but one at 1100 ms counts. A
            // dropped fall still clears aboveThreshold, so a new rise is needed.
            if (!hasStep || time - lastStepTime >= MIN_STEP_INTERVAL) {
                hasStep = true;
                lastStepTime = time;
                CURRENT_SETP++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
