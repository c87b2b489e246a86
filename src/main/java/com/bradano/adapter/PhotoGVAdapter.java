/*
 * Fills each grid cell from the bitmap already held in its PhotoGVBean; nothing is decoded or
 * loaded here, so bitmap size and lifetime stay with the caller.
 */
package com.bradano.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.PhotoGVBean;
import com.bradano.lovesound.R;

import java.io.File;
import java.util.List;

/**
 * 申请 / 修改公益团体的证明图片表格
 * 每格显示一张已压缩图片的 Bitmap，最后一格是“添加图片”。
 * 两个列表都由调用方持有，调用方改动后 notifyDataSetChanged 即可刷新。
 */
public class PhotoGVAdapter extends BaseAppAdapter<PhotoGVBean> {

    /**
     * 要上传的图片文件，和表格同一个列表对象
     */
    private List<File> fileList;

    public PhotoGVAdapter(List<PhotoGVBean> dataList, List<File> fileList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
        this.fileList = fileList;
    }

    @Override
    public void convert(BaseViewHolder helper, PhotoGVBean bean, int position) {
        ImageView iv_photo = helper.getView(R.id.iv_photo);
        // The bitmap is set on every bind so a reused cell never shows another entry's image; a
        // null bitmap clears the cell.
        iv_photo.setImageBitmap(bean.getBitmap());
    }

}
