/*
 * Supplies ViewPager pages that each show one banner image. The constructors reduce their input to
 * a list of relative image paths. instantiateItem builds a fresh ImageView for each page, loads
 * HOST plus the path through the shared ImageLoader with BaseApplication.options2, and adds the
 * view to the container. destroyItem removes that same view, and isViewFromObject matches by
 * identity because the page key returned is the view itself.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.HomeBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 banner 的Adapter
 * 每页是代码里建的一个 ImageView，显示 Contact.HOST + img_url。
 * getCount() 是真实的 banner 数，所以 CircleIndicator 每个 banner 一个点；
 * LoopViewPagertest 翻过最后一页时回到第一页，位置一律按 position % size 取图。
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Relative image paths in banner order; the list the protected constructor receives is kept as
     * is, not copied.
     */
    private List<String> imgUrls;
    private Activity activity;

    public BannerPagerAdapter(List<HomeBean.DataBean.BannerBean> list, Activity activity) {
        this.activity = activity;
        imgUrls = new ArrayList<String>();
        for (HomeBean.DataBean.BannerBean bean : list) {
            imgUrls.add(bean.getImg_url());
        }
    }

    /**
     * 欢迎页的 banner 也用这里：直接给图片地址
     */
    protected BannerPagerAdapter(Activity activity, List<String> imgUrls) {
        this.activity = activity;
        this.imgUrls = imgUrls;
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The modulo keeps a looping pager's index inside the list: with 3 paths, position 4 loads
        // path 1.
        ImageLoader.getInstance().displayImage(Contact.HOST + imgUrls.get(position % imgUrls.size()), imageView, BaseApplication.options2);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
