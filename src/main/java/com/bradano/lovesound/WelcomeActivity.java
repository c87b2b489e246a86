/*
 * Welcome screen that first chains runtime permission requests, checks the stored session with the
 * server, and jumps straight to MainActivity if the session is still valid. Otherwise the screen
 * stays up and fetches banner data into a looping pager with a dot indicator. A handler advances
 * the pager every five seconds, and onDestroy clears it. The four text buttons all open
 * MainActivity with an int that picks the flow, and back or home needs a second press within two
 * seconds to leave the app.
 */
package com.bradano.lovesound;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.adapter.WelcomeVPAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.WelcomeVPBean;
import com.bradano.manage.ActivityManager;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.LoopViewPagertest;

import java.util.TreeMap;

import me.relex.circleindicator.CircleIndicator;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 欢迎页，功能：
 * 1.登录，注册
 * 2.加载后台传送过来的banner
 */
public class WelcomeActivity extends BaseActivity {

    @ViewInject(click = "onClick", id = R.id.tv_quickLogin)
    TextView tv_quickLogin;
    @ViewInject(click = "onClick", id = R.id.tv_phoneLogin)
    TextView tv_phoneLogin;
    @ViewInject(click = "onClick", id = R.id.tv_phoneRegister)
    TextView tv_phoneRegister;
    @ViewInject(click = "onClick", id = R.id.tv_look)
    TextView tv_look;
    @ViewInject(id = R.id.viewpager)
    LoopViewPagertest viewpager;
    @ViewInject(id = R.id.indicator)
    CircleIndicator indicator;
    @ViewInject(id = R.id.frame_banner)
    FrameLayout frame_banner;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void init() {
        // Permission prompts start before the login check, and the login request is sent without
        // waiting for the user to answer them.
        request_CALL_PHONE();
        isLogin();
        // bannerRunnable posts through this handler and onDestroy removes from it, so it has to
        // exist before either runs.
        handler = new Handler();
    }

    /**
     * Moves the pager forward one page every 5000 ms and re-posts itself, so once started it keeps
     * running until onDestroy removes it. It does no wrap-around itself and relies on the pager
     * accepting getCurrentItem() + 1.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
            handler.postDelayed(bannerRunnable, 5000);
        }
    };

    @Override
    public void loadData() {
        // A TreeMap keeps the request parameters sorted by key.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id, BaseApplication.session_id);
        MD5HttpUtil.RequestPost(Contact.WELCOMEBANNER_URL, params, WelcomeActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String results) {
                // A null result is ignored and leaves the pager without an adapter; an empty data
                // list likewise never starts the auto-scroll.
                if (results != null) {
                    WelcomeVPBean bsBean = GsonUtil
                            .getBean(results, WelcomeVPBean.class);
                    if (MD5HttpUtil.Check_Status(bsBean.getStatus())) {
                        if (bsBean.getData().size() > 0) {
                            viewpager.setAdapter(new WelcomeVPAdapter(
                                    bsBean.getData(), WelcomeActivity.this));
                            indicator.setViewPager(viewpager);
                            // Auto-scroll starts only after the adapter is set, so the first step
                            // fires five seconds after the banner data arrives.
                            handler.postDelayed(bannerRunnable, 5000);
                        }
                    }
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending post stops the self-reposting loop, so it no longer moves the pager
        // once the activity is destroyed.
        handler.removeCallbacks(bannerRunnable);
        super.onDestroy();
    }

    /**
     * Checks whether the saved session_id is still logged in. On a success status it opens
     * MainActivity and closes this screen. On any other status, or on a null result, it does
     * nothing and leaves the welcome buttons showing.
     */
    private void isLogin() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id, BaseApplication.session_id);
        MD5HttpUtil.RequestPost(Contact.CHECKFORLOGIN, params, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean bsBean = GsonUtil.getBean(result, BaseBean.class);
                    if (MD5HttpUtil.Check_Status(bsBean.getStatus())) {
                        openActivity(MainActivity.class);
                        finish();
                    }
                }
            }
        }, false);
    }

    /**
     * Opens MainActivity with the index under the key "toWhere" and finishes this screen, so
     * pressing back does not return here.
     */
    private void toWhere(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("toWhere", index);
        openActivity(MainActivity.class, bundle);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are both consumed here and routed to the double-press exit check; every
        // other key gets default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        } else {
            ExitAlert();
            return true;
        }
    }

    /**
     * Time of the last first press; it starts at 0, so the first press always falls into the toast
     * branch.
     */
    private long mExitTime;

    private void ExitAlert() {
        // Example: a first press at t=10000 ms stores 10000. A second press at 11500 ms differs by
        // 1500, which is not over 2000, so the app exits. A second press at 12500 ms only shows
        // the toast again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this,
                    getString(R.string.exit), Toast.LENGTH_SHORT)
                    .show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Sends the user to the home screen, then ActivityManager.exit() and finish() close
            // the app's activities.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ActivityManager.getInstance().exit();
            this.finish();
        }
    }

    /**
     * Request codes that onRequestPermissionsResult uses to tell which step of the permission
     * chain has answered.
     */
    private final int CALL_PHONE_STORAGE_REQUEST_CODE = 200;
    private final int READ_PHONE_STATE_REQUEST_CODE = 201;

    /**
     * First step of the permission chain: CALL_PHONE, then READ_PHONE_STATE, then
     * application.initAppKey(). Each step runs only once the step before it is granted.
     */
    @SuppressLint("NewApi")
    private void request_CALL_PHONE() {
        // 1 检查要申请的权限有没有被用户授权

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 2 询问用户是允许授权
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CALL_PHONE},
                    CALL_PHONE_STORAGE_REQUEST_CODE);
        } else {
            request_READ_PHONE_STATE();
        }
    }

    private void request_READ_PHONE_STATE() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_REQUEST_CODE);
        } else {
            // initAppKey runs only once both permissions are granted, either here or in
            // onRequestPermissionsResult.
            application.initAppKey();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALL_PHONE_STORAGE_REQUEST_CODE:
                // A denied or empty result ends the chain here, so READ_PHONE_STATE is never asked
                // for and initAppKey is not called.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    request_READ_PHONE_STATE();
                }
                break;
            case READ_PHONE_STATE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    application.initAppKey();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Quick login and phone login both send index 0, register sends 1 and look sends 2.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quickLogin:
                toWhere(0);
                break;
            case R.id.tv_phoneLogin:
                toWhere(0);
                break;
            case R.id.tv_phoneRegister:
                toWhere(1);
                break;
            case R.id.tv_look:
                toWhere(2);
                break;

            default:
                break;
        }
    }

}
