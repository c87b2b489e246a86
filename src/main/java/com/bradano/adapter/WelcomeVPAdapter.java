/*
 * Turns welcome-page entries into a list of image paths and hands it to BannerPagerAdapter's
 * protected constructor, so paging, the looping index and image loading are all inherited.
 */
package com.bradano.adapter;

import android.app.Activity;

import com.bradano.bean.WelcomeVPBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页 banner 的Adapter，与首页 banner 相同，只是数据类不同
 */
public class WelcomeVPAdapter extends BannerPagerAdapter {

    public WelcomeVPAdapter(List<WelcomeVPBean.DataBean> list, Activity activity) {
        super(activity, imgUrls(list));
    }

    /**
     * Static because it runs inside the super(...) argument, before this object exists and when no
     * instance method may be called; keeps entry order.
     */
    private static List<String> imgUrls(List<WelcomeVPBean.DataBean> list) {
        List<String> imgUrls = new ArrayList<String>();
        for (WelcomeVPBean.DataBean bean : list) {
            imgUrls.add(bean.getImg_url());
        }
        return imgUrls;
    }
}
