/*
 * Hosts a four-tab bottom bar that swaps one child fragment into a container and recolors the tab
 * icons and labels. It also has a separate button that opens either an editor or a login screen,
 * depending on login state. init fills parallel lists of tab views and then shows tab 0. Each tab
 * tap calls change_fragment and then change_menu with the same index, so indices 0 to 3 must mean
 * the same tab in the view lists, the icon arrays and the fragment branches. Child fragments are
 * created on first use and kept in fields, and the instance is retained across configuration
 * changes.
 */
package com.bradano.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.lovesound.EditActivityActivity;
import com.bradano.lovesound.LoginActivity;
import com.bradano.lovesound.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class TabhostFragment extends BaseFragment {

    /**
     * The click attribute names the handler method as a string, so clickEvent must keep its name
     * and its View parameter for taps on these boxes to reach it.
     */
    @ViewInject(click = "clickEvent", id = R.id.home_box)
    LinearLayout home_box;
    @ViewInject(click = "clickEvent", id = R.id.team_box)
    LinearLayout team_box;
    @ViewInject(click = "clickEvent", id = R.id.activity_box)
    LinearLayout activity_box;
    @ViewInject(click = "clickEvent", id = R.id.my_box)
    LinearLayout my_box;
    @ViewInject(click = "clickEvent", id = R.id.public_box)
    RelativeLayout public_box;
    @ViewInject(id = R.id.home_image)
    ImageView home_image;
    @ViewInject(id = R.id.team_image)
    ImageView team_image;
    @ViewInject(id = R.id.activity_image)
    ImageView activity_image;
    @ViewInject(id = R.id.my_image)
    ImageView my_image;
    @ViewInject(id = R.id.home_text)
    TextView home_text;
    @ViewInject(id = R.id.team_text)
    TextView team_text;
    @ViewInject(id = R.id.activity_text)
    TextView activity_text;
    @ViewInject(id = R.id.my_text)
    TextView my_text;
    View mainView;
    HomeFragment homeFragment;
    OrganizationFragment organizationFragment;
    ActivityFragment activityFragment;
    MemberFragment memberFragment;

    /**
     * Holds the unselected and selected icons in the same order as the tab lists, so entry i
     * belongs to tab i; reordering one array without the others pairs tabs with the wrong icons.
     */
    int[] black_image_res = {R.mipmap.tabbar_home_icon, R.mipmap.tabbar_charitablegroups_icon, R.mipmap.tabbar_charitableactivities_icon, R.mipmap.tabbar_me_icon};
    int[] red_image_res = {R.mipmap.tabbar_home_select_icon, R.mipmap.tabbar_charitablegroups_select_icon, R.mipmap.tabbar_charitableactivities_select_icon, R.mipmap.tabbar_me_select_icon};
    /**
     * These are parallel lists filled by init_menu and empty until then, and change_menu loops
     * over the size of tabhost_box.
     */
    List<LinearLayout> tabhost_box = new ArrayList<LinearLayout>();
    List<ImageView> tabhost_image = new ArrayList<ImageView>();
    List<TextView> tabhost_text = new ArrayList<TextView>();
    List<Fragment> listFragment = new ArrayList<Fragment>();
    private Fragment fragment;

    @Override
    public int getFragmentLayout() {
        return R.layout.tabhost;
    }

    @Override
    public void init() {
        // The lists must be filled before change_menu runs; otherwise its loop sees size 0 and
        // leaves every tab uncolored.
        init_menu();
        change_fragment(0);
        change_menu(0);
    }

    @Override
    public void loadData() {
    }

    private void init_menu() {
        tabhost_box.add(home_box);
        tabhost_box.add(team_box);
        tabhost_box.add(activity_box);
        tabhost_box.add(my_box);
        tabhost_image.add(home_image);
        tabhost_image.add(team_image);
        tabhost_image.add(activity_image);
        tabhost_image.add(my_image);
        tabhost_text.add(home_text);
        tabhost_text.add(team_text);
        tabhost_text.add(activity_text);
        tabhost_text.add(my_text);
    }

    /**
     * Recolors every tab on each call, not just the old and new ones. For example, index 2 gives
     * tab 2 the selected icon and red text, and tabs 0, 1 and 3 the plain icon and gray text. An
     * index outside 0 to 3 leaves all four tabs unselected.
     */
    public void change_menu(int index) {
        for (int i = 0; i < tabhost_box.size(); i++) {
            if (i == index) {
                tabhost_image.get(i).setBackgroundResource(red_image_res[i]);
                tabhost_text.get(i).setTextColor(Color.parseColor("#e30000"));
            } else {
                tabhost_image.get(i).setBackgroundResource(black_image_res[i]);
                tabhost_text.get(i).setTextColor(Color.parseColor("#585858"));
            }
        }
    }

    /**
     * Reuses the cached fragment for the index, creating it only on the first visit, and replaces
     * whatever sits in fragment_container with it under a fixed tag. An index outside 0 to 3
     * begins a transaction but never commits it, so the displayed fragment stays.
     */
    public void change_fragment(int index) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (index == 0) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            fragmentTransaction.replace(R.id.fragment_container, homeFragment, "guide_home");
            fragmentTransaction.commit();
        } else if (index == 1) {
            if (organizationFragment == null) {
                organizationFragment = new OrganizationFragment();
            }
            fragmentTransaction.replace(R.id.fragment_container, organizationFragment, "guide_organization");
            fragmentTransaction.commit();
        } else if (index == 2) {
            if (activityFragment == null) {
                activityFragment = new ActivityFragment();
            }
            fragmentTransaction.replace(R.id.fragment_container, activityFragment, "guide_activity");
            fragmentTransaction.commit();
        } else if (index == 3) {
            if (memberFragment == null) {
                memberFragment = new MemberFragment();
            }
            fragmentTransaction.replace(R.id.fragment_container, memberFragment, "guide_member");
            fragmentTransaction.commit();
        }
    }

    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.home_box:
                change_fragment(0);
                change_menu(0);
                break;
            case R.id.team_box:
                change_fragment(1);
                change_menu(1);
                break;
            case R.id.activity_box:
                change_fragment(2);
                change_menu(2);
                break;
            case R.id.my_box:
                change_fragment(3);
                change_menu(3);
                break;
            // This button is not a tab: it leaves the current fragment and highlight alone. It
            // opens the editor only when the application reports a login, and the login screen
            // otherwise.
            case R.id.public_box:
                if(BaseApplication.getInstance().getisLogin()){
                    openActivity(EditActivityActivity.class);
                }else{
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this object, and with it the cached child fragment fields,
        // across configuration changes.
        setRetainInstance(true);
    }

}
