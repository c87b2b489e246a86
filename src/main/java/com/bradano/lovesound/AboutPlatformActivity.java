/*
 * Shows an about-the-platform screen. On load it posts a request for an article list and fills a
 * list view from the response, and a check-update row asks an update manager for a newer version.
 * The back icon and the update row both reach onClick by the name given in their field
 * annotations. The update check shows a progress dialog that its callback closes.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.adapter.AboutPlatformLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.AboutPlatformLVBean;
import com.bradano.manage.UpdateManager;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.MyListView;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.xutils.x;

public class AboutPlatformActivity extends BaseActivity{

    @ViewInject(click = "onClick",id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.mlv_aboutPlatform)
    MyListView mlv_aboutPlatform;
    @ViewInject(click = "onClick",id = R.id.rl_checkUpdate)
    RelativeLayout rl_checkUpdate;
    private AboutPlatformLVBean aboutPlatformLVBean;
    private List<AboutPlatformLVBean.DataBean.ArticleListBean> articleListBeanList;
    private AboutPlatformLVAdapter aboutPlatformLVAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_platform);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void init() {
        tv_title_2.setText("关于平台");
    }

    @Override
    public void loadData() {
        // 创建文章列表请求的参数
        TreeMap<String, String> map = new TreeMap<String, String>();
        // TreeMap keeps the request parameters sorted by key, and the session id is read from the
        // application each time a request is built.
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("cat_id", "1");
        MD5HttpUtil.RequestPost(Contact.NEWSLIST_URL, map, this,
                TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result leaves the list view as it was.
                if (result != null) {
                    // String --> Object 解析
                    aboutPlatformLVBean = GsonUtil.getBean(result, AboutPlatformLVBean.class);
                    // 先判断status是否成功
                    if (MD5HttpUtil.Check_Status(aboutPlatformLVBean.getStatus())){
                        // Only a status accepted by Check_Status gets here, and each load builds a
                        // fresh adapter over the returned articles instead of updating an old one.
                        articleListBeanList = aboutPlatformLVBean.getData().getArticleList();
                        //添加list到adapter
                        aboutPlatformLVAdapter = new AboutPlatformLVAdapter(articleListBeanList, AboutPlatformActivity.this, R.layout.item_about_platform, TAG);
                        //添加adapter到Listview控件
                        mlv_aboutPlatform.setAdapter(aboutPlatformLVAdapter);
                    }
                }
            }
        }, true);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_checkUpdate:
                update();
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }
    private void update() {
        // The dialog opens before the asynchronous check and closes first thing in the callback,
        // so it closes whether or not a new version exists.
        onDialogStart(this);
        UpdateManager.getInstance(x.app()).checkVersion(
                new UpdateManager.CheckVersionListener() {
                    @Override
                    public void checkResult(boolean hasNew, String msg,
                                            TMSelfUpdateSDKUpdateInfo info) {
                        onDialogEnd();
                        // A newer version shows the manager's update dialog with the returned
                        // info; otherwise the manager's message appears as a toast.
                        if (hasNew) {
                            UpdateManager.getInstance(x.app()).showUpdateDialog(
                                    AboutPlatformActivity.this, info);
                        } else {
                            showToast(AboutPlatformActivity.this, msg);
                        }
                    }
                });
    }
}
