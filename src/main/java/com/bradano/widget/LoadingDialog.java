/*
 * A dialog showing an animated loading image and an optional message. Each show() loads and starts
 * the frame animation, dismiss() stops it, and setText() fills and reveals the label.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.lovesound.R;

public class LoadingDialog extends Dialog {
    ImageView mImageView;
    TextView mTextView;



    /**
     * Assigned on each show() from the image's background.
     */
    AnimationDrawable animationDrawable;
    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);

        setContentView(R.layout.ui_dialog_loading);
        mImageView = findViewById(R.id.loading_image);
        mTextView = findViewById(R.id.loading_text);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        // The cast below needs this resource to be a frame animation (AnimationDrawable),
        // otherwise it throws ClassCastException.
        mImageView.setBackgroundResource(R.drawable.loading_animation);
        animationDrawable = (AnimationDrawable) mImageView.getBackground();
        animationDrawable.start();
        System.out.println(animationDrawable.getMinimumWidth());

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // the animation only exists once show() has run
        if(animationDrawable != null && animationDrawable.isRunning()){
            animationDrawable .stop();
        }
    }

    /**
     * Also makes the label visible, so a message appears even if the layout starts it hidden.
     */
    public void setText(String message) {
        if (mTextView != null) {
            mTextView.setText(message);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press is reported as unhandled without reaching Dialog's default handling; all other
        // actions do reach it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }

}
