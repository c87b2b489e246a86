/*
 * Main host activity that binds the step counter service, opens login or registration when the
 * launching intent asks for it, and checks for an app update, showing a dialog when one exists.
 * onStart registers this activity with ActivityManager. Pressing back or home twice within two
 * seconds sends the user to the home screen, calls ActivityManager.exit() and finishes.
 */
package com.bradano.lovesound;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bradano.manage.ActivityManager;
import com.bradano.manage.UpdateManager;
import com.bradano.stepcounter.StepCounterService;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;

import org.xutils.x;

public class MainActivity extends FragmentActivity {
    // 上次按返回键的时间
    long mExitTime = 0;
    // 计步服务连接对象
    StepCounterService service;
    // 总步数
    private int total_step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复已保存的Fragment状态
        if (savedInstanceState != null) {
            // This has to come before super.onCreate, since FragmentActivity restores fragments
            // from this entry there.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        //计步器
        StepCounter();

        init();

        // 检查升级
        UpdateManager.getInstance(x.app()).checkVersion(new UpdateManager.CheckVersionListener() {
            @Override
            public void checkResult(boolean hasNew, String msg, TMSelfUpdateSDKUpdateInfo ui) {
                if (hasNew) {
                    UpdateManager.getInstance(x.app()).showUpdateDialog(MainActivity.this, ui);
                }
            }
        });
    }

    private void init() {
        Bundle extras = getIntent().getExtras();

        Intent intent = new Intent();
        // A true openLogin takes precedence; otherwise toWhere chooses 0 for login or 1 for
        // register. getInt returns 0 for a missing key, so extras lacking both keys still open
        // LoginActivity, while no extras at all opens nothing.
        if (extras != null && extras.getBoolean("openLogin", false)) {
            intent.setClass(MainActivity.this, LoginActivity.class);
            this.startActivity(intent);
        } else if (extras != null) {
            switch (extras.getInt("toWhere")) {
                case 0:
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    this.startActivity(intent);
                    break;
                case 1:
                    intent.setClass(MainActivity.this, RegisterActivity.class);
                    this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回键问题
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            ExitAlert();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 是否退出程序
    private void ExitAlert() {
        // mExitTime starts at 0, so the first press only shows the toast. For example, presses at
        // 10000 ms and 11500 ms differ by 1500, which is within 2000, so the second press exits.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(MainActivity.this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

            ActivityManager.getInstance().exit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mConnection != null) {
            // 解除绑定
            unbindService(mConnection);
        }
        // service is non-null only while bound, because onServiceDisconnected resets it to null.
        if (service != null) {
            service.onDestroy();
        }
        super.onDestroy();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder localBinder) {
            // 服务与活动成功绑定
            service = ((StepCounterService.ServiceBinder) localBinder).GetService();

            Log.i("MainActivity", "ServiceConnection" + StepCounterService.FLAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // 服务与活动成功断开
            service = null;
        }
    };

    // 计步服务
    private void StepCounter() {
        // 启动计步服务
        Intent intent = new Intent(MainActivity.this, StepCounterService.class);
        // 绑定
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
