/*
 * Binds each published activity to a reused list row. It chooses between a bundled placeholder and
 * a server image, and formats the end time for display.
 */
package com.bradano.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.PersonalHomepageMyRelaseTaskLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;

import java.util.List;

/**
 * 个人主页中“他发布的活动”列表的Adapter
 * 每行显示活动图片、标题和活动时间；点击行由 PersonalHomepageActivity 处理。
 */
public class PersonalHomepageMyRelaseTaskLVAdapter extends BaseAppAdapter<PersonalHomepageMyRelaseTaskLVBean.DataBean.ActivityListBean> {

    public PersonalHomepageMyRelaseTaskLVAdapter(List<PersonalHomepageMyRelaseTaskLVBean.DataBean.ActivityListBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, PersonalHomepageMyRelaseTaskLVBean.DataBean.ActivityListBean bean, int position) {
        //加载图片
        if (TextUtils.isEmpty(bean.getImg_url())) {
            // Both branches set the image, so a recycled row that last showed a server picture
            // gets the placeholder when this entry has no path, whether the path is null or empty.
            holder.setImage(R.id.iv_ad_0, R.mipmap.normal_activitycell_image);
        } else {
            // This overload uses the ImageLoader configuration's default options rather than one
            // of BaseApplication's option sets.
            holder.setImage(R.id.iv_ad_0, Contact.HOST + bean.getImg_url());
        }
        holder.setText(R.id.tv_ad_0, bean.getTitle());
        // end_time 是时间戳字符串，和活动列表一样经 TimeUtil 格式化
        holder.setText(R.id.tv_time, "活动时间 : " + TimeUtil.getDateToString(bean.getEnd_time(), ""));
    }
}
