/*
 * Full-screen PopupWindow, inflated from popup_pic_library, that offers two photo actions and
 * cancel. The constructor builds it and immediately shows it at the bottom of parent. The
 * take-photo and select-photo rows dismiss it and then call the listener. Cancel, and a tap on the
 * root area outside the rows, only dismiss it. The listener is read at click time, so it can be
 * set after construction but before a tap.
 */
package com.bradano.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.bradano.lovesound.R;

/**
 * 选择图片来源的底部弹窗：拍照 / 从相册选择 / 取消。构造后立即显示在 parent 底部，
 * 点任一项后自动关闭。
 */
public class PicLibraryPopup extends PopupWindow {

    private onPopupItemClickListener onItemClickListener;

    public PicLibraryPopup(Activity mContext, View parent) {
        super(mContext);

        // Inflated with no root, so the popup's own size settings below decide its extent.
        View view = View.inflate(mContext, R.layout.popup_pic_library, null);
        // Two animations: one on the whole content and one on the ll_popup panel.
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        view.findViewById(R.id.ll_popup).startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

        // MATCH_PARENT in both directions makes the root view cover the screen, so taps around the
        // panel land on its click listener.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A focusable popup receives key events, so the back key can close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();

        // 点弹窗外的半透明区域关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.tv_takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the popup is already closing when the camera
                // or gallery is launched.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onTakePhotoClick();
                }
            }
        });

        view.findViewById(R.id.tv_selectPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onSelectClick();
                }
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Optional; with no listener the item rows only dismiss the popup.
     */
    public void setOnPopupItemClickListener(onPopupItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface onPopupItemClickListener {
        void onTakePhotoClick();

        void onSelectClick();
    }
}
