/*
 * Lists common-question articles. loadData posts category id 6 to the news-list endpoint. On a
 * passing status it builds an AboutPlatformLVAdapter over the returned article list and sets it on
 * the list view. Each successful call builds a new adapter, and a null or failing response leaves
 * the list as it was. The back icon closes the screen.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.adapter.AboutPlatformLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.AboutPlatformLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.MyListView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommonQuestionActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.mlv_commonQuestion)
    MyListView mlv_commonQuestion;

    private AboutPlatformLVBean aboutPlatformLVBean;
    private AboutPlatformLVAdapter aboutPlatformLVAdapter;
    private List<AboutPlatformLVBean.DataBean.ArticleListBean> articleListBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_question);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("常见问题");
    }

    @Override
    public void loadData() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        // The category is a fixed string, and no page parameter is sent, so the screen shows
        // whatever one request returns.
        map.put("cat_id", "6");
        MD5HttpUtil.RequestPost(Contact.NEWSLIST_URL, map, CommonQuestionActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    // The parsed bean is kept in a field, though only its article list is used
                    // after this.
                    aboutPlatformLVBean = GsonUtil.getBean(result, AboutPlatformLVBean.class);
                    if (MD5HttpUtil.Check_Status(aboutPlatformLVBean.getStatus())) {
                        articleListBeanList = aboutPlatformLVBean.getData().getArticleList();
                        // TAG is passed to the adapter as well as to the request.
                        aboutPlatformLVAdapter = new AboutPlatformLVAdapter(articleListBeanList, CommonQuestionActivity.this, R.layout.item_about_platform, TAG);
                        mlv_commonQuestion.setAdapter(aboutPlatformLVAdapter);
                    }
                }
            }
        }, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }
}
