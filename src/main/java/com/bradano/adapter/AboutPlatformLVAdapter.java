/*
 * Binds each article row's title and makes the whole row open WebviewActivity on that article's
 * detail page, passed as the "url" extra.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.AboutPlatformLVBean;
import com.bradano.bean.ArticleDetailBean;
import com.bradano.lovesound.R;
import com.bradano.lovesound.WebviewActivity;

import java.util.List;

/**
 * 关于平台ListView的Adapter
 */

public class AboutPlatformLVAdapter extends BaseAppAdapter<AboutPlatformLVBean.DataBean.ArticleListBean> {

    private ArticleDetailBean articleDetailBean;

    private String TAG;

    public AboutPlatformLVAdapter(List<AboutPlatformLVBean.DataBean.ArticleListBean> dataList, Context context, int itemLayoutId, String TAG) {
        super(dataList, context, itemLayoutId);
        this.TAG = TAG;
    }

    @Override
    public void convert(BaseViewHolder helper, AboutPlatformLVBean.DataBean.ArticleListBean bean, int position) {
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(bean.getTitle());

        RelativeLayout rl_item = helper.getView(R.id.rl_item);
        // The listener is set again on every convert call, so a recycled row opens the article of
        // the bean it now shows, not the one it was first built for.
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The address is the detail prefix with the article id appended directly and no
                // separator added, so the prefix must already end where the id belongs.
                bundle.putString("url", Contact.ARTICLEDETAIL_URL + bean.getArticle_id());
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

}
