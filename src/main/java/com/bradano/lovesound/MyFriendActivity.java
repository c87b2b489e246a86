/*
 * Hosts two MyFriendFragment instances in the frame layout fl and switches between them with two
 * tab rows, showing the indicator image of the selected tab. The activity extends FragmentActivity
 * directly, so it does its own view injection, registers itself with ActivityManager in onCreate
 * and removes itself in onDestroy. init fills the indicator list and the fragment list before
 * calling switchFragment(0), because switchFragment reads both lists by index.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.fragment.MyFriendFragment;
import com.bradano.manage.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyFriendActivity extends FragmentActivity {
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.fl)
    FrameLayout fl;

    @ViewInject(click = "onClick", id = R.id.rl_friend)
    RelativeLayout rl_friend;
    @ViewInject(click = "onClick", id = R.id.rl_follow)
    RelativeLayout rl_follow;
    @ViewInject(id = R.id.iv_follow)
    ImageView iv_follow;
    @ViewInject(id = R.id.iv_friend)
    ImageView iv_friend;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;

    /**
     * Index 0 holds the fragment with type 0, opened by rl_follow; index 1 holds type 1, opened by
     * rl_friend.
     */
    private List<MyFriendFragment> fragmentList;
    /**
     * In the same order as fragmentList, iv_follow at 0 and iv_friend at 1, so one index picks
     * both the fragment and its indicator.
     */
    private List<ImageView> imageViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);
        // Injection has to follow setContentView so the annotated views exist, and init uses those
        // fields, so it has to follow injection.
        FinalActivity.initInjectedView(this);
        // Paired with RemoveActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        init();
        loadData();
    }

    public void init() {
        tv_title_2.setText("我的好友");


        initButtonList();
        initFragment();
        switchFragment(0);
    }

    public void loadData() {

    }

    private void switchFragment(int postion) {
        // All indicators are hidden first, so after the next line only the chosen one is visible.
        for (ImageView imageView : imageViewList) {
            imageView.setVisibility(View.INVISIBLE);
        }
        imageViewList.get(postion).setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment fl held; the same two instances are reused on every
        // switch.
        ft.replace(R.id.fl, fragmentList.get(postion));
        ft.commit();
    }

    private void initFragment() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        for (int i = 0; i < 2; i++) {
            MyFriendFragment fragment = new MyFriendFragment();
            Bundle bundle = new Bundle();
            // The type argument equals the fragment's index in fragmentList.
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    private void initButtonList() {
        if (imageViewList == null) {
            imageViewList = new ArrayList<>();
        }
        imageViewList.add(iv_follow);
        imageViewList.add(iv_friend);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_follow:
                switchFragment(0);
                break;
            case R.id.rl_friend:
                switchFragment(1);
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity that onCreate added to ActivityManager.
        ActivityManager.getInstance().RemoveActivity(this);
    }
}
