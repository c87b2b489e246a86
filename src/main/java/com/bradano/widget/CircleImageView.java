/*
 * Shows the image center-cropped inside a circle, with the corners left transparent. onSizeChanged
 * rebuilds a path covering everything outside a circle of diameter min(w, h) centered in the view.
 * onDraw draws the image into an offscreen layer, then erases that outside region with a CLEAR
 * paint.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片居中裁剪，圆以外的部分不画。
 */
public class CircleImageView extends ImageView {

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // INVERSE_WINDING makes the path fill everything except the circle, so drawing it erases
        // only the area outside.
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOutside.reset();
        // For example, a 100×80 view gets a circle centered at (50, 40) with radius 40.
        mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable or a zero size nothing is drawn.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // 先在单独的图层上画图片，再把圆外的部分清掉
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(mOutside, mClearPaint);
        canvas.restoreToCount(count);
    }
}
