/*
 * Base class for screens that runs each subclass's init and then loadData exactly once, after both
 * onCreate has run and a layout has been set, in whichever order those two happen. It registers
 * the screen with ActivityManager on create and removes it on destroy. Static helpers run toasts
 * and the shared loading dialog on the main thread through runOnMain. BaseFragment calls toast,
 * dismiss, runOnMain and share from here too.
 */
package com.bradano.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.bradano.manage.ActivityManager;
import com.bradano.manage.UmengManager;
import com.bradano.widget.LoadingDialog;
import com.bradano.widget.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.tsz.afinal.FinalActivity;

/**
 * Activity基类：
 * 1.setContentView 后注入 @ViewInject 控件（无论在 super.onCreate 之前还是之后调用）
 * 2.onCreate 中依次调用 init()、loadData()，只调用一次
 * 3.打开界面、提示、加载框、分享
 */
public abstract class BaseActivity extends FragmentActivity {

    protected String TAG;
    /**
     * A cast of getApplication(); it requires the manifest's application class to be
     * BaseApplication or a subclass, otherwise onCreate throws ClassCastException.
     */
    protected BaseApplication application;

    /**
     * 加载框，全局只保留一个
     */
    private static LoadingDialog loadingDialog;

    /**
     * created and contentSet record which of onCreate and setContentView has happened; initialized
     * stops a second setContentView from repeating init and loadData.
     */
    private boolean created = false;
    private boolean contentSet = false;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        application = (BaseApplication) getApplication();
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        created = true;
        // 布局已在 super.onCreate 之前设置：此时初始化；否则等 setContentView
        if (contentSet) {
            initOnce();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs right after the layout is set, so @ViewInject fields are filled before
        // init uses them; it runs again on every later setContentView, while init does not.
        FinalActivity.initInjectedView(this);
        contentSet = true;
        if (created) {
            initOnce();
        }
    }

    /**
     * Example: setContentView before super.onCreate marks contentSet, then onCreate sees it and
     * calls this; the reverse order reaches here from setContentView instead.
     */
    private void initOnce() {
        if (!initialized) {
            initialized = true;
            init();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().RemoveActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化控件和监听
     */
    public abstract void init();

    /**
     * 加载数据
     */
    public abstract void loadData();

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent(this, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> pClass, int requestCode) {
        openActivityForResult(pClass, requestCode, null);
    }

    public void openActivityForResult(Class<?> pClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 短提示（可在任意线程调用）
     */
    public void showToast(Context context, String msg) {
        toast(context, msg);
    }

    /**
     * Package-private so BaseFragment shares it; the context and text are captured and shown on
     * the main thread.
     */
    static void toast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 居中显示的提示（可在任意线程调用）
     */
    public static void showCustomToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 显示加载框，先关闭上一个
     */
    public static void onDialogStart(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissing first means two quick starts leave one dialog, not an orphan that the
                // static field no longer points to.
                dismissDialog();
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
            }
        });
    }

    /**
     * 关闭加载框，没有显示时什么也不做
     */
    public static void onDialogEnd() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    /**
     * Always clears the field, since dismiss returns null even when dismissing throws.
     */
    private static void dismissDialog() {
        loadingDialog = dismiss(loadingDialog);
    }

    /**
     * 关闭一个加载框，返回 null 供调用处清空引用
     */
    static LoadingDialog dismiss(LoadingDialog dialog) {
        // A null dialog, one never shown, or one already dismissed all pass through without
        // effect.
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // 加载框所在的界面已关闭，窗口已不在
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 在主线程执行：已在主线程时立即执行
     */
    static void runOnMain(Runnable runnable) {
        // myLooper() is null on a thread without a Looper, which also fails this test, so such
        // threads post to the main Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler per call is enough since it only forwards to the main looper; the
            // runnable runs later, not before this returns.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 分享
     *
     * @param title   标题
     * @param content 内容
     * @param imgUrl  图片地址
     * @param url     链接
     */
    public void Show_Share(String title, String content, String imgUrl, String url) {
        share(this, title, content, imgUrl, url);
    }

    /**
     * Builds a web-link share with title, description and thumbnail, and lets ShareDialog drive
     * the platform choice. Each outcome is reported by a short toast, which runOnMain keeps on the
     * main thread whichever thread calls back.
     */
    static void share(final Activity activity, String title, String content, String imgUrl, String url) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        web.setThumb(new UMImage(activity, imgUrl));
        ShareAction shareAction = new ShareAction(activity).withMedia(web);
        new ShareDialog(activity, shareAction, new UmengManager(activity), new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                toast(activity, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                toast(activity, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                toast(activity, "分享已取消");
            }
        }).show();
    }
}
