/*
 * Binds each ActivityOrderLvBean to a row holding a circular icon and a title; the rows have no
 * click handling.
 */
package com.bradano.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.ActivityOrderLvBean;
import com.bradano.lovesound.R;
import com.bradano.widget.CircleImageView;

import java.util.List;

public class ActivityOrderLvAdapter extends BaseAppAdapter<ActivityOrderLvBean> {
    public ActivityOrderLvAdapter(List<ActivityOrderLvBean> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, ActivityOrderLvBean bean, int position) {
        CircleImageView civ = helper.getView(R.id.civ);
        // The icon comes from a local resource id, not a network path, so getImgId must return a
        // valid drawable id.
        civ.setImageResource(bean.getImgId());
        TextView tv = helper.getView(R.id.tv);
        tv.setText(bean.getTitle());
    }

}
