/*
 * Shows a web page in a WebView inside a screen with a title bar, and links the page's scripts
 * back to native screens and server requests. init reads the intent extras (url, activity_id,
 * is_join) and the login flag, and loadData configures the WebView and loads url. WebClient
 * records each page address in page_url and diverts dial and chat links. WebChrome mirrors the
 * page title, shows alerts, a progress dialog, location prompts and a file chooser. Scripts call
 * the bridge named "androidJs", whose methods act only while page_url starts with Contact.HOST;
 * each either opens another screen or posts a request and shows the reply as a toast.
 */
package com.bradano.lovesound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.ShareBean;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Holds the intent values in fields that loadData, the bridge and the title-bar clicks all read,
 * so they refer to the one activity the intent named.
 */
public class WebviewActivity extends BaseActivity {
    @ViewInject(id = R.id.webview)
    WebView webview;
    /**
     * Empty unless the intent carries it; it is sent in every bridge request and decides whether
     * the share icon is shown.
     */
    private String activity_id = "";
    /**
     * Address from the intent; every call to loadData, including those made after a like or follow
     * succeeds, loads this address again, not the page the user moved to.
     */
    private String url="";
    // The page now shown; set before each load and at each navigation, read by the bridge
    private volatile String page_url = "";
    /**
     * True while the progress dialog is open, so onProgressChanged opens and closes it once per
     * load rather than on every progress step.
     */
    private boolean is_load=false;
    @ViewInject(click = "onClick", id = R.id.refresh)
    RelativeLayout refresh;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(click = "onClick", id = R.id.iv_title_3)
    ImageView iv_title_3;
    @ViewInject( id = R.id.tv_title_2)
    TextView tv_title_2;
    /**
     * Pending file-input callback; it is non-null only between openFileChooser and
     * onActivityResult, and blocks a second chooser while set.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Stays null when the intent has no "is_join" extra; and_onlineJoin treats null like "2" and
     * allows registration.
     */
    private String is_join;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so the injected views it names
        // already exist.
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        if (getIntent().hasExtra("url")) {
            url = getIntent()
                    .getStringExtra("url");
        }
        if (getIntent().hasExtra("activity_id")) {
            activity_id = getIntent()
                    .getStringExtra("activity_id");
        }
        if (getIntent().hasExtra("is_join")) {
            is_join = getIntent()
                    .getStringExtra("is_join");
        }
        // The share icon is only useful with an activity to share; INVISIBLE rather than GONE
        // keeps its space in the title bar so the title stays in place.
        if(!TextUtils.isEmpty(activity_id)){
            iv_title_3.setImageResource(R.mipmap.home_activitycell_share);
            iv_title_3.setVisibility(View.VISIBLE);
        }  else {
            iv_title_3.setVisibility(View.INVISIBLE);
        }
        // Read once here; Is_Login uses this snapshot, so a login made after the screen opens is
        // not seen by the bridge methods that call it.
        isLogin = ShareUtil.GetLogin(this);
    }

    @Override
    public void loadData() {
        // Each call sets every option again, adds the bridge again under the same name and
        // restarts loading at url; bridge callbacks call this method again to refresh the page.
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.requestFocus();
        webview.getSettings().setUseWideViewPort(true);// 设置是否显示全屏
        webview.getSettings().setLoadWithOverviewMode(true);// 设置是否使用概览模式
        webview.getSettings().setGeolocationEnabled(true);// 启用地理定位
        // A private app directory holds the WebView's location data, which
        // setGeolocationDatabasePath needs once location is enabled.
        String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setGeolocationDatabasePath(dir);// 设置定位的数据库路径
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 不使用缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置js接口类，供js调用
        webview.addJavascriptInterface(new AndroidJsCallBack(), "androidJs");
        // Returning true consumes every long press, so the WebView shows no text-selection or
        // context menu.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChrome());
        // page_url is set before loadUrl so fromHost already has the right address for scripts
        // that run before onPageStarted fires.
        page_url = url;
        webview.loadUrl(url);
    }

    private boolean isLogin;

    /**
     * true shows the page and hides the refresh panel; false does the opposite, leaving the
     * refresh panel as the only thing to tap.
     */
    private void load_error(Boolean control) {
        if (control) {
            webview.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
        } else {
            webview.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Tracks the page address for the bridge check, turns special links into other apps' screens,
     * and swaps in the refresh panel on a load error.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updates the address on every navigation, including link clicks and redirects, so the
            // bridge check follows the page the scripts actually run in.
            page_url = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the address; returning false lets it
            // load as a normal page.
            Log.i(TAG,
                    "shouldOverrideUrlLoading() url:"+url);
            // Matches "tel:" anywhere in the address, and hands it to the dialler, which shows the
            // number without placing the call.
            if (url.contains("tel:")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                return true;
            } else if (url.contains("mqqwpa")) {
                if (isQQClientAvailable(WebviewActivity.this)) {
                    String str[] = url.split("=");
                    if (!str[str.length - 1].equals("")) {
                        String qq_url = "mqqwpa://im/chat?chat_type=wpa&uin="
                                + str[str.length - 1];
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(qq_url)));
                        return true;
                    } else {
                        showToast(WebviewActivity.this,"暂未开发咨询功能");
                        return true;
                    }
                }
            } else if (url.contains("iosapp")) {
                return true;
            }


            return false;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any load error hides the page behind the refresh panel; tapping it calls onClick,
            // which reloads and shows the page again.
            load_error(false);
            showToast(WebviewActivity.this, getString(R.string.wangluoqingqiushibai));
        }


    }

    /**
     * Walks every installed package and returns true on the first exact package-name match; an
     * empty or null list gives false.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;

                }
            }
        }
        return false;
    }

    public  class AndroidJsCallBack {
        /** Only the app's own pages may use the bridge; other pages get no answer */
        private boolean fromHost() {
            // For example, with page_url at Contact.HOST followed by a path the call proceeds;
            // after navigating to any other site every bridge method returns at once without doing
            // anything.
            return page_url.startsWith(Contact.HOST);
        }

        /**
         * 查看所有评论（跳转到评论界面）
         */
        @JavascriptInterface
        public void and_moreAssess(String user_id) {
            // The user_id from the page is not used; the comment screen gets only the activity_id
            // from the intent.
            if (!fromHost()) {
                return;
            }
            Bundle bundle=new Bundle();
            bundle.putString("activity_id",activity_id);
            openActivity(LoveCommentActivity.class,bundle);
        }


        /**
         * 赞(取消点赞)
         */
        @JavascriptInterface
        public void and_clickLike(String user_id) {
            if (!fromHost()) {
                return;
            }

            // Every request builds its parameters in a TreeMap, which keeps them sorted by key,
            // with the API key and the current session id beside the call's own values.
            TreeMap treeMap = new TreeMap<String, String>();
            treeMap.put(Contact.Api_key, Contact.Api_key_Value);
            treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            treeMap.put(Contact.Activity_Id, activity_id);
            MD5HttpUtil.RequestPost(Contact.CLICK_LIKE_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                @Override
                public void Result(String result) {
                    // A null result means no reply arrived, and nothing is shown; otherwise the
                    // server's message is always shown, and only a success status reloads the page
                    // so the like count updates.
                    if (result != null) {
                        BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                        showToast(WebviewActivity.this, baseBean.getMessage());
                        if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                            loadData();
                        }
                    }
                }
            }, true);
        }
        /**
         * 活动报名
         */
        @JavascriptInterface
        public void and_onlineJoin(String user_id){
            if (!fromHost()) {
                return;
            }
            // Only is_join "2" or a missing value reaches registration; for example "1" gives the
            // not-supported toast and sends nothing.
            if (is_join!=null&& !is_join.equals("2")){
                showToast(WebviewActivity.this,"该活动不支持在线报名!");
            }else {
                // Uses the application-wide login state rather than the isLogin snapshot:
                // logged-in users register with their stored name and phone, others get the
                // registration form for this activity.
                if (BaseApplication.getInstance().getisLogin()){
                    TreeMap treeMap = new TreeMap<String, String>();
                    treeMap.put(Contact.Api_key, Contact.Api_key_Value);
                    treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                    treeMap.put("activity_id", activity_id);
                    treeMap.put("name", ShareUtil.GetUserName(WebviewActivity.this));
                    treeMap.put("phone", ShareUtil.GetUserPhone(WebviewActivity.this));
                    MD5HttpUtil.RequestPost(Contact.ONLINEREGISTER_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                        @Override
                        public void Result(String result) {
                            if (result != null) {
                                BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                                showToast(WebviewActivity.this, baseBean.getMessage());
                            }
                        }
                    }, true);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity_id",activity_id);
                    openActivity(OnlineRegisterActivity.class,bundle);
                }
            }
        }
        /**
         * 收藏活动
         */
        @JavascriptInterface
        public void and_collection(String user_id) {
            if (!fromHost()) {
                return;
            }
            // Requires login, using the snapshot taken in init; without it the user only sees the
            // please-log-in toast.
            if (Is_Login()) {
                TreeMap treeMap = new TreeMap<String, String>();
                treeMap.put(Contact.Api_key, Contact.Api_key_Value);
                treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                treeMap.put("c_id", activity_id);
                MD5HttpUtil.RequestPost(Contact.COLLECT_ACTIVITY_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        if (result != null) {
                            BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                            showToast(WebviewActivity.this, baseBean.getMessage());
                            if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                            }
                        }
                    }
                }, true);
            }
        }
        /**
         * 评论（跳转到评论界面）
         */
        @JavascriptInterface
        public void and_assess(String user_id) {
            if (!fromHost()) {
                return;
            }
            // Same result as and_moreAssess: the comment screen for this activity, with the page's
            // argument ignored.
            Bundle bundle=new Bundle();
            bundle.putString("activity_id",activity_id);
            openActivity(LoveCommentActivity.class,bundle);
        }
        /**
         * 关注用户(取消关注用户)（参数用户id）
         */
        @JavascriptInterface
        public void and_concern(String user_id) {
            if (!fromHost()) {
                return;
            }
            // Here user_id from the page is the user to follow or unfollow; on a success status
            // the page is reloaded so the follow state redraws.
            if (Is_Login()) {
                TreeMap treeMap = new TreeMap<String, String>();
                treeMap.put(Contact.Api_key, Contact.Api_key_Value);
                treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                treeMap.put("user_id", user_id);
                MD5HttpUtil.RequestPost(Contact.ADDFOLLOW_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        if (result != null) {
                            BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                            showToast(WebviewActivity.this, baseBean.getMessage());
                            if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                                loadData();
                            }
                        }
                    }
                }, true);
            }
        }
        /**
         * 回复用户（跳转到私聊界面）（开启私聊界面）
         */
        @JavascriptInterface
        public void and_sendMsg(String user) {
            if (!fromHost()) {
                return;
            }
            if (Is_Login()){
                // Expects "id,name"; for example "7,abc" opens a private chat with to_id "7" and
                // name "abc".
                String _user[] =user.split(",");
                String user_id = _user[0];
                String user_name = _user[1];
                Bundle bundle = new Bundle();
                bundle.putString("name", user_name);
                bundle.putString("to_id", user_id);
                openActivity(SendPrivateMessageActivity.class, bundle);
            }
        }
        //跳转到个人中心
        @JavascriptInterface
        public void and_head_img(String user_id) {
            if (!fromHost()) {
                return;
            }
            // Unlike the comment methods, this one passes the page's user_id on, opening that
            // user's home page.
            Bundle bundle = new Bundle();
            bundle.putString("user_id", user_id);
            openActivity(PersonalHomepageActivity.class, bundle);
        }
        //分享
        @JavascriptInterface
        public void and_share(String activity_idd) {
            if (!fromHost()) {
                return;
            }
            // Fetches share content for the intent's activity_id, not the argument; on success the
            // content is passed to Show_Share as received, while the title-bar share button strips
            // HTML tags first.
            TreeMap treeMap=new TreeMap<String, String>();
            treeMap.put(Contact.Api_key,Contact.Api_key_Value);
            treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            treeMap.put("activity_id",activity_id);
            MD5HttpUtil.RequestPost(Contact.SHARE_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                @Override
                public void Result(String result) {
                    if (result!=null){
                        ShareBean shareBean = GsonUtil.getBean(result, ShareBean.class);
                        if (MD5HttpUtil.Check_Status(shareBean.getStatus())){
                            Show_Share(shareBean.getData().getTitle(),shareBean.getData().getContent(),shareBean.getData().getImg_url(),shareBean.getData().getUrl());
                        }
                    }
                }
            },true);
        }


    }

    /**
     * Handles the three title-bar and refresh taps wired through the onClick attribute of the
     * injected views.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:
                // Reload first, then show the page again; if the reload fails, onReceivedError
                // hides it once more.
                webview.reload();
                load_error(true);
                break;
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.iv_title_3:
                TreeMap treeMap=new TreeMap<String, String>();
                treeMap.put(Contact.Api_key,Contact.Api_key_Value);
                treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                treeMap.put("activity_id",activity_id);
                MD5HttpUtil.RequestPost(Contact.SHARE_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        if (result!=null){
                            ShareBean shareBean = GsonUtil.getBean(result, ShareBean.class);
                            if (MD5HttpUtil.Check_Status(shareBean.getStatus())){
                                // Same request as and_share, but the content goes through
                                // CheckUtil.delHTMLTag so the shared text carries no markup.
                                Show_Share(shareBean.getData().getTitle(), CheckUtil.delHTMLTag(shareBean.getData().getContent()),shareBean.getData().getImg_url(),shareBean.getData().getUrl());
                            }
                        }
                    }
                },true);
                break;
        }
    }
    private void collect(String activity_id) {
        TreeMap treeMap = new TreeMap<String, String>();
        treeMap.put(Contact.Api_key, Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        treeMap.put(Contact.Activity_Id, activity_id);
        MD5HttpUtil.RequestPost(Contact.COLLECT_ACTIVITY_URL, treeMap, WebviewActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        showToast(WebviewActivity.this, baseBean.getMessage());
                    }
                }
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's pick, or null when cancelled, goes to the file input, which may then ask again
        if (requestCode == 2 && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
            // Clearing the callback lets the next openFileChooser call start a new chooser, since
            // it only opens one while this is null.
            mUploadMessage = null;
        }
    }

    /**
     * Returns the snapshot taken in init, showing a please-log-in toast as a side effect when it
     * is false, so callers only need to test the result.
     */
    private boolean Is_Login(){
        boolean isLogin = true;
        if (this.isLogin) {
        } else {
            showToast(this, "请先登录!");
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Keeps the title bar, alerts, loading dialog, location requests and file inputs of the page
     * in step with native UI.
     */
    private class WebChrome extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            tv_title_2.setText(title);//设置内容的title
        }

        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            // The dialog cannot be dismissed without its button, so result.confirm is always
            // called and the page's script, which waits on the alert, continues.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this)
                    .setTitle(getString(R.string.app_name)).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            // Returning true tells the WebView this alert has been handled here, so it shows no
            // dialog of its own.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For example, progress 10 opens the dialog, 50 does nothing, 85 closes it and 100
            // does nothing; the next page load below 80 opens it again.
            if (newProgress >= 80) {
                if (is_load) {
                    onDialogEnd();
                    is_load=false;
                }
            } else {
                if (!is_load) {
                    onDialogStart(WebviewActivity.this);
                    is_load = true;
                }
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The user decides, for this request only
            new AlertDialog.Builder(WebviewActivity.this)
                    .setTitle(getString(R.string.app_name)).setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The third argument false means the choice is not remembered, so the
                            // same origin is asked again on its next request.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false).show();
        }

        // Opens a chooser for a file input field; onActivityResult hands back the pick
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // A call that arrives while a chooser is still open is ignored, and its callback never
            // receives a value.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // acceptType is not used: every chooser asks for any type of content.
                i.setType("*/*");
                WebviewActivity.this.startActivityForResult(Intent.createChooser(i,"请选择图片"), 2);
            }
        }

        /**
         * Both the one-argument and three-argument forms forward here, so every variant shares the
         * one pending-callback check and request code 2.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }

}
