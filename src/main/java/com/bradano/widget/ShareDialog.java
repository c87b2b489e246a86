/*
 * A bottom share sheet that sends one prepared share action to whichever platform the user taps.
 * The constructor inflates the layout, stretches it to screen width, hides the buttons of clients
 * the manager reports as not installed, and wires every button. Each platform button sets the
 * platform on the same ShareAction, hands it with the listener to the manager's share(), then
 * dismisses. Cancel only dismisses.
 */
package com.bradano.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bradano.lovesound.R;
import com.bradano.manage.UmengManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog {


    /**
     * Needs an Activity rather than a plain Context because the screen width is read through its
     * window manager.
     */
    public ShareDialog(Activity context,final ShareAction shareAction,final UmengManager manager,final UMShareListener shareListener) {
        super(context, R.style.dialog_share);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_share, null);
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // A minimum width equal to the display width makes the sheet span the screen instead of
        // wrapping its buttons.
        layout.setMinimumWidth(metric.widthPixels);

        // One client check covers two buttons. QQ governs both the QQ and Qzone buttons, and
        // WeChat below governs both chat and Moments (WEIXIN_CIRCLE).
        if (!manager.IsInstall_SHARE_MEDIA(SHARE_MEDIA.QQ)){
            layout.findViewById(R.id.qq).setVisibility(View.GONE);
            layout.findViewById(R.id.qqZone).setVisibility(View.GONE);
        }


        if (!manager.IsInstall_SHARE_MEDIA(SHARE_MEDIA.WEIXIN)){
            layout.findViewById(R.id.wechat).setVisibility(View.GONE);
            layout.findViewById(R.id.friend).setVisibility(View.GONE);
        }

        if (!manager.IsInstall_SHARE_MEDIA(SHARE_MEDIA.SINA)){
            layout.findViewById(R.id.sina).setVisibility(View.GONE);
        }


        // Listeners are attached even to hidden buttons, but a GONE view cannot be tapped, so only
        // installed platforms are reachable.
        layout.findViewById(R.id.qq).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The platform is written into the caller's ShareAction itself, so after
                        // sharing it keeps the last platform chosen.
                        shareAction.setPlatform(SHARE_MEDIA.QQ);
                        manager.share(shareAction,shareListener);
                        dismiss();
                    }
                });

        layout.findViewById(R.id.qqZone).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAction.setPlatform(SHARE_MEDIA.QZONE);
                        manager.share(shareAction,shareListener);
                        dismiss();
                    }
                });

        layout.findViewById(R.id.wechat).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                        manager.share(shareAction,shareListener);
                        dismiss();
                    }
                });

        layout.findViewById(R.id.friend).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                        manager.share(shareAction,shareListener);
                        dismiss();
                    }
                });

        layout.findViewById(R.id.sina).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAction.setPlatform(SHARE_MEDIA.SINA);
                        manager.share(shareAction,shareListener);
                        dismiss();
                    }
                });



        layout.findViewById(R.id.cancel).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Bottom gravity docks the sheet at the lower edge of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);

        setContentView(layout);
        // The back key and outside touches cancel the dialog, and the cancel listener then
        // dismisses it, just as the cancel button does.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }
}
