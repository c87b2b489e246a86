/*
 * Base class for fragments that inflates the layout, injects views and runs init then loadData
 * once per instance, then hands back the same cached view each time the fragment's view is
 * recreated. reload runs on every onResume. Dialog and toast helpers delegate to BaseActivity's
 * main-thread routines, but the loading dialog field here is separate from BaseActivity's.
 */
package com.bradano.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradano.widget.LoadingDialog;

import net.tsz.afinal.FinalActivity;

/**
 * Fragment基类：
 * 1.首次创建视图时加载 getFragmentLayout()，注入 @ViewInject 控件，再调用 init()、loadData()；
 *   视图缓存复用，再次显示时不重复初始化
 * 2.每次 onResume 调用 reload()
 * 3.打开界面、提示、加载框、分享
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    /**
     * 加载框，全局只保留一个
     */
    private static LoadingDialog loadingDialog;

    /**
     * Kept across onCreateView calls; once set, layout inflation and init are skipped for the life
     * of this instance.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getFragmentLayout(), container, false);
            FinalActivity.initInjectedView(this, rootView);
            init();
            loadData();
        } else {
            // 缓存的视图可能还挂在上一次的容器上
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view can have only one parent, so returning it while it is still attached
                // would make the new container's addView throw.
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after loadData on the first display too, so a subclass overriding reload may load
        // twice on the first show.
        reload();
    }

    /**
     * 布局id
     */
    public abstract int getFragmentLayout();

    /**
     * 初始化控件和监听
     */
    public abstract void init();

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 每次界面显示时调用，需要刷新的子类重写
     */
    public void reload() {
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 短提示（可在任意线程调用）
     */
    public void showToast(Context context, String msg) {
        BaseActivity.toast(context, msg);
    }

    /**
     * 显示加载框，先关闭上一个
     */
    public void onDialogStart() {
        // The activity is captured on the calling thread, before the runnable is posted.
        final Context context = getActivity();
        BaseActivity.runOnMain(new Runnable() {
            @Override
            public void run() {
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
        BaseActivity.runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private static void dismissDialog() {
        // Closes only this class's dialog; one started through BaseActivity stays open.
        loadingDialog = BaseActivity.dismiss(loadingDialog);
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
        BaseActivity.share(getActivity(), title, content, imgUrl, url);
    }
}
