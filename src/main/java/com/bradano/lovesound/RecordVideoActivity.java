/*
 * Records one video from the camera and microphone into a timestamped MP4 file under the app's
 * external cache. The record button toggles between startRecord, which builds and starts a
 * MediaRecorder, and stopRecord, which stops and releases it and hands back the file path.
 * mediaRecorder, file_video and isRecording are the shared state, and isRecording picks the branch
 * in onClick. releaseRecorder frees the recorder after a failed start, after a stop and in
 * onDestroy.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

import java.io.File;
import java.io.IOException;

/**
 * 录制视频: 点击开始录制, 再次点击停止, 把视频文件的绝对路径放在 "path" 中以 RESULT_OK 返回
 * (EditActivityActivity 以 VIDEO_REQUEST 打开本页)。返回键或标题栏返回则不带结果关闭。
 */
public class RecordVideoActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.surfaceview)
    SurfaceView surfaceview;
    @ViewInject(click = "onClick", id = R.id.tv_record)
    TextView tv_record;

    /**
     * Null except while a recorder exists; releaseRecorder resets it.
     */
    private MediaRecorder mediaRecorder;
    private File file_video;
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever BaseActivity's onCreate does with
        // views already sees this layout.
        setContentView(R.layout.activity_record_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("录制视频");
    }

    @Override
    public void loadData() {

    }

    /**
     * Named in the click attribute of the view annotations, so it must stay public and keep this
     * name.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.tv_record:
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始录制, 文件放在与 EditActivityActivity 相同的缓存目录 video 下
     */
    private void startRecord() {
        File dir = new File(getExternalCacheDir() + File.separator + "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names the file after the current time in milliseconds, so each recording gets a new file
        // instead of overwriting the last one.
        file_video = new File(dir, System.currentTimeMillis() + ".mp4");

        // MediaRecorder needs this order: sources first, then output format, then encoders and
        // size; out of order it throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(640, 480);
        // 竖屏拍摄
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(file_video.getAbsolutePath());
        mediaRecorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
        try {
            // prepare must run before start; on IOException the half-configured recorder is
            // released and isRecording stays false.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            showToast(this, "无法录制视频");
            return;
        }
        // Set only after start succeeds, so the next click stops the recording instead of starting
        // another.
        isRecording = true;
        tv_record.setText("停止录制");
    }

    /**
     * 停止录制并返回视频路径
     */
    private void stopRecord() {
        mediaRecorder.stop();
        releaseRecorder();
        isRecording = false;

        Intent intent = new Intent();
        intent.putExtra("path", file_video.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The null check and the reset make a second call a no-op, so onDestroy can still call this
     * after stopRecord or a failed start.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // 未停止就离开时释放相机和麦克风
        releaseRecorder();
        super.onDestroy();
    }
}
