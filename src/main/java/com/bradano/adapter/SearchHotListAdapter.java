/*
 * Shows one string per row in tv_type, with row reuse handled by BaseAppAdapter and
 * BaseViewHolder.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.lovesound.R;

import java.util.List;

/**
 * 搜索页类型弹窗的Adapter：每行一个类型名（“活动”、“公益团体”）
 */
public class SearchHotListAdapter extends BaseAppAdapter<String> {

    public SearchHotListAdapter(List<String> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, String item, int position) {
        // Set on each bind, so a reused row always takes the new entry's text.
        helper.setText(R.id.tv_type, item);
    }

}
