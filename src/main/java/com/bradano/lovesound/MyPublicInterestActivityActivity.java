/*
 * Shows a three-tab screen: tapping the going, finished or canceled row swaps the matching
 * fragment into fl and leaves only that row's indicator visible. onCreate sets the layout, binds
 * the annotated views through afinal, registers with ActivityManager and runs init, which also
 * reveals the title's right-hand icon. Tapping that icon opens EditActivityActivity, and the left
 * icon closes the screen. The indicator and fragment lists share positions 0–2.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.fragment.MyPublicInterestActivityFragment;
import com.bradano.manage.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的公益活动
 */
public class MyPublicInterestActivityActivity extends FragmentActivity {
    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.iv_title_3, click = "onClick")
    ImageView iv_title_3;

    @ViewInject(id = R.id.iv_going)
    ImageView iv_going;
    @ViewInject(id = R.id.iv_finished)
    ImageView iv_finished;
    @ViewInject(id = R.id.iv_canceled)
    ImageView iv_canceled;

    @ViewInject(id = R.id.rl_going, click = "onClick")
    RelativeLayout rl_going;
    @ViewInject(id = R.id.rl_finished, click = "onClick")
    RelativeLayout rl_finished;
    @ViewInject(id = R.id.rl_canceled, click = "onClick")
    RelativeLayout rl_canceled;

    @ViewInject(id = R.id.fl)
    FrameLayout fl;

    private List<ImageView> imageViewList;
    /**
     * Typed to a single fragment class because all three tabs use it, told apart by their "type"
     * argument.
     */
    private List<MyPublicInterestActivityFragment> fragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_public_interest_activity);
        FinalActivity.initInjectedView(this);
        ActivityManager.getInstance().addActivity(this);
        init();
        loadData();
    }

    public void init() {
        tv_title_2.setText("我的公益活动");
        // The right title icon gets the release-activity image and is made visible; onClick opens
        // the editing screen from it.
        iv_title_3.setImageResource(R.mipmap.release_activity);
        iv_title_3.setVisibility(View.VISIBLE);
        initButtonList();
        initFragment();
        // Selects the going tab; initButtonList and initFragment must run first, or get(0) on an
        // empty list throws.
        switchFragment(0);
    }


    public void loadData() {

    }

    /**
     * 切换Fragment
     */
    private void switchFragment(int position) {
        for (ImageView imageView : imageViewList) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // With position 1, iv_finished is the only indicator left visible.
        imageViewList.get(position).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment fl holds; each tab reuses its instance from
        // fragmentList.
        transaction.replace(R.id.fl, fragmentList.get(position));
        transaction.commit();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        //添加各个Fragment
        for (int i = 0; i < 3; i++) {
            // Three instances of one fragment class that differ only in "type": 0 going, 1
            // finished, 2 canceled, matching the indicator order in initButtonList.
            MyPublicInterestActivityFragment fragment = new MyPublicInterestActivityFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    private void initButtonList() {
        if (imageViewList == null) {
            imageViewList = new ArrayList<>();
        }
        // Order must match initFragment: iv_going 0, iv_finished 1, iv_canceled 2.
        imageViewList.add(iv_going);
        imageViewList.add(iv_finished);
        imageViewList.add(iv_canceled);
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_going:
                switchFragment(0);
                break;
            case R.id.rl_finished:
                switchFragment(1);
                break;
            case R.id.rl_canceled:
                switchFragment(2);
                break;
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.iv_title_3:
                // Opens EditActivityActivity with no extras; this screen stays on the back stack
                // beneath it.
                Intent intent = new Intent(MyPublicInterestActivityActivity.this, EditActivityActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除当前Activity
        ActivityManager.getInstance().RemoveActivity(this);
    }
}
