/*
 * Binds each organization entry to a list row through BaseAppAdapter, which inflates or reuses the
 * row and then calls convert with that position's entry.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.OrganizationBean;
import com.bradano.lovesound.R;

import java.util.List;

/**
 * 公益团体列表的Adapter（公益团体页和搜索公益团体页）
 * 每行显示团体头像和名称；点击行由调用方的列表点击处理。
 */
public class OrganizationListviewAdapter extends BaseAppAdapter<OrganizationBean.Data.User_list> {

    public OrganizationListviewAdapter(List<OrganizationBean.Data.User_list> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, OrganizationBean.Data.User_list bean, int position) {
        // 头像是相对路径，前面加 Contact.HOST
        helper.setImage(R.id.civ_avatar, Contact.HOST + bean.getHead_img(), BaseApplication.options2_4);
        // Both views are set on every call, so a recycled row never keeps the previous
        // organization's avatar or name.
        helper.setText(R.id.tv_name, bean.getUser_name());
    }

}
