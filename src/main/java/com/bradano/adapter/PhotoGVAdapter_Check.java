/*
 * Binds each certificate entry to a grid cell by loading HOST plus its image path into iv_photo;
 * the entries are only displayed, never changed.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.PhotoGVBean_Check;
import com.bradano.lovesound.R;

import java.util.List;

/**
 * 查看公益团体（审核通过）的证明图片表格，只读
 * 图片地址是服务器的相对路径，前面加 Contact.HOST。
 */
public class PhotoGVAdapter_Check extends BaseAppAdapter<PhotoGVBean_Check> {

    public PhotoGVAdapter_Check(List<PhotoGVBean_Check> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, PhotoGVBean_Check bean, int position) {
        // Uses the loader's default display options, so no placeholder from BaseApplication
        // applies.
        helper.setImage(R.id.iv_photo, Contact.HOST + bean.getImgUrl());
    }

}
