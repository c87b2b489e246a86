/*
 * Shows a four-tab message screen in which each tab row swaps its own fragment into the
 * FrameLayout fl and leaves only its indicator image visible. onCreate inflates the layout, has
 * afinal bind the annotated views and send their clicks to onClick, registers with
 * ActivityManager, then init fills two parallel lists, indicators and fragments, in the same 0–3
 * order and selects tab 0. onDestroy unregisters the activity again.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.fragment.MyMessageFragment_Inform;
import com.bradano.fragment.MyMessageFragment_PlatformActivity;
import com.bradano.fragment.MyMessageFragment_PrivateMessage;
import com.bradano.fragment.MyMessageFragment_PublicComment;
import com.bradano.manage.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的消息
 */
public class MyMessageActivity extends FragmentActivity {
    /**
     * The click value makes afinal send taps on this view to onClick(View) below; the four tab
     * rows use the same hook.
     */
    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.fl)
    FrameLayout fl;

    @ViewInject(id = R.id.iv_0)
    ImageView iv_0;
    @ViewInject(id = R.id.iv_1)
    ImageView iv_1;
    @ViewInject(id = R.id.iv_2)
    ImageView iv_2;
    @ViewInject(id = R.id.iv_3)
    ImageView iv_3;

    @ViewInject(id = R.id.rl_0, click = "onClick")
    RelativeLayout rl_0;
    @ViewInject(id = R.id.rl_1, click = "onClick")
    RelativeLayout rl_1;
    @ViewInject(id = R.id.rl_2, click = "onClick")
    RelativeLayout rl_2;
    @ViewInject(id = R.id.rl_3, click = "onClick")
    RelativeLayout rl_3;

    /**
     * Indicator images by tab position; index i must match fragmentList index i, because
     * switchFragment uses one position for both.
     */
    private List<ImageView> imageViewList;
    /**
     * One fragment per tab, built once and reused on every switch.
     */
    private List<Fragment> fragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // Must come after setContentView, since the annotated fields are looked up in that layout
        // and init dereferences them right away.
        FinalActivity.initInjectedView(this);
        ActivityManager.getInstance().addActivity(this);
        init();
        loadData();
    }

    public void init() {
        tv_title_2.setText("我的消息");
        initButtonList();
        initFragment();
        // Needs both lists already filled: on an empty list get(0) throws
        // IndexOutOfBoundsException.
        switchFragment(0);
    }


    public void loadData() {

    }

    private void initButtonList() {
        if (imageViewList == null) {
            imageViewList = new ArrayList<>();
        }
        // Appended in tab order, so iv_0 is position 0 through iv_3 at position 3.
        imageViewList.add(iv_0);
        imageViewList.add(iv_1);
        imageViewList.add(iv_2);
        imageViewList.add(iv_3);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        //添加各个Fragment
        Fragment fragment_platformActivity = new MyMessageFragment_PlatformActivity();
        Bundle bundle_platformActivity = new Bundle();
        // The "type" value equals this fragment's position in fragmentList, 0 here and 1 to 3 for
        // the three below.
        bundle_platformActivity.putInt("type", 0);
        fragment_platformActivity.setArguments(bundle_platformActivity);

        Fragment fragment_publicComment = new MyMessageFragment_PublicComment();
        Bundle bundle_publicComment = new Bundle();
        bundle_publicComment.putInt("type", 1);
        fragment_publicComment.setArguments(bundle_publicComment);

        Fragment fragment_privateMessage = new MyMessageFragment_PrivateMessage();
        Bundle bundle_Private = new Bundle();
        bundle_Private.putInt("type", 2);
        fragment_privateMessage.setArguments(bundle_Private);

        Fragment fragment_inform = new MyMessageFragment_Inform();
        Bundle bundle_inform = new Bundle();
        bundle_inform.putInt("type", 3);
        fragment_inform.setArguments(bundle_inform);

        // Add order fixes the positions that onClick passes to switchFragment: rl_0 shows platform
        // activity, rl_1 public comment, rl_2 private message, rl_3 inform.
        fragmentList.add(fragment_platformActivity);
        fragmentList.add(fragment_publicComment);
        fragmentList.add(fragment_privateMessage);
        fragmentList.add(fragment_inform);
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(int position) {
        // All indicators are hidden first, so position 2, for example, leaves iv_2 visible and
        // iv_0, iv_1 and iv_3 invisible.
        for (ImageView imageView : imageViewList) {
            imageView.setVisibility(View.INVISIBLE);
        }
        imageViewList.get(position).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in fl and adds the chosen one, so one tab's
        // fragment is attached at a time.
        transaction.replace(R.id.fl, fragmentList.get(position));
        transaction.commit();
    }

    public void onClick(View view) {
        // Each tab id maps to a fixed position, which must stay within the 0–3 range of both
        // lists.
        switch (view.getId()) {
            case R.id.rl_0:
                switchFragment(0);
                break;
            case R.id.rl_1:
                switchFragment(1);
                break;
            case R.id.rl_2:
                switchFragment(2);
                break;
            case R.id.rl_3:
                switchFragment(3);
                break;
            case R.id.iv_title_1:
                finish();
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
