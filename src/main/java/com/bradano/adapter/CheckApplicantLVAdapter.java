/*
 * Shows each entry's name and phone number in a display-only row, written straight through setText
 * with no formatting or listeners.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.CheckApplicantLVBean;
import com.bradano.lovesound.R;

import java.util.List;

public class CheckApplicantLVAdapter extends BaseAppAdapter<CheckApplicantLVBean.DataBean.EnteredListBean> {
    public CheckApplicantLVAdapter(List<CheckApplicantLVBean.DataBean.EnteredListBean> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, CheckApplicantLVBean.DataBean.EnteredListBean bean, int position) {
        helper.setText(R.id.tv_name, bean.getName());
        helper.setText(R.id.tv_phone, bean.getPhone());

    }

}
