/*
 * Shows the member's profile, counters, daily sign-in state and public-interest-group status, and
 * routes taps on them to other screens. reload is the entry point: once init has cleared isFrist,
 * it copies the application's login flag into isLogin and then either posts to the member endpoint
 * through reloadData and fills the views from the returned UserBean, or resets them with
 * clearInfoCache. Most taps go through CheckLogin_OpenActivity, which sends a logged-out user to
 * LoginActivity instead. Sign-in and logout both end in reload; logout first posts to the logout
 * endpoint, then fetches a fresh session id, stores it and clears both login flags.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.UserBean;
import com.bradano.lovesound.AboutPlatformActivity;
import com.bradano.lovesound.ApplyPublicInterestGroupActivity;
import com.bradano.lovesound.CheckPublicInterestGroupActivity;
import com.bradano.lovesound.CommonQuestionActivity;
import com.bradano.lovesound.EditPublicInterestGroupActivity;
import com.bradano.lovesound.InformationActivity;
import com.bradano.lovesound.LoginActivity;
import com.bradano.lovesound.MessageFeedbackRecordActivity;
import com.bradano.lovesound.MyCommentActivity;
import com.bradano.lovesound.MyFavoritesActivity;
import com.bradano.lovesound.MyFriendActivity;
import com.bradano.lovesound.MyMessageActivity;
import com.bradano.lovesound.MyPublicInterestActivityActivity;
import com.bradano.lovesound.MyRegistrationInfoActivity;
import com.bradano.lovesound.MySoundWaveActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * "我"
 */

public class MemberFragment extends BaseFragment {

    /**
     * Tapping the avatar opens InformationActivity with request code 0 when logged in, and the
     * login screen otherwise.
     */
    @ViewInject(click = "onclick", id = R.id.member_logo)
    ImageView member_logo;
    @ViewInject(id = R.id.title)
    TextView title;
    @ViewInject(click = "onclick", id = R.id.right)
    ImageView right;
    @ViewInject(click = "onclick", id = R.id.member_v)
    ImageView member_v;
    @ViewInject(click = "onclick", id = R.id.name)
    TextView name;
    @ViewInject(click = "onclick", id = R.id.attention_box)
    LinearLayout attention_box;
    @ViewInject(id = R.id.attention)
    TextView attention;
    @ViewInject(click = "onclick", id = R.id.fans_box)
    LinearLayout fans_box;
    @ViewInject(id = R.id.fans)
    TextView fans;
    @ViewInject(click = "onclick", id = R.id.activity_box)
    LinearLayout activity_box;
    @ViewInject(id = R.id.activity)
    TextView activity;
    @ViewInject(click = "onclick", id = R.id.noise_box)
    LinearLayout noise_box;
    @ViewInject(id = R.id.noise)
    TextView noise;
    @ViewInject(click = "onclick", id = R.id.my_noise)
    TextView my_noise;

    @ViewInject(click = "onclick", id = R.id.my_public)
    TextView my_public;
    @ViewInject(click = "onclick", id = R.id.my_signup)
    TextView my_signup;

    @ViewInject(click = "onclick", id = R.id.my_collect)
    TextView my_collect;
    @ViewInject(click = "onclick", id = R.id.my_friend)
    TextView my_friend;
    @ViewInject(click = "onclick", id = R.id.my_message)
    TextView my_message;
    @ViewInject(click = "onclick", id = R.id.my_comment)
    TextView my_comment;
    @ViewInject(click = "onclick", id = R.id.my_feedback)
    TextView my_feedback;
    @ViewInject(click = "onclick", id = R.id.my_about)
    TextView my_about;
    @ViewInject(click = "onclick", id = R.id.my_help)
    TextView my_help;
    @ViewInject(click = "onclick", id = R.id.my_loginout)
    TextView my_loginout;
    @ViewInject(click = "onclick", id = R.id.apply)
    TextView apply;
    @ViewInject(click = "onclick", id = R.id.signin)
    ImageView signin;
    @ViewInject(id = R.id.number)
    TextView number;
    /**
     * Last UserBean from reloadData, passed as the "bean" or "data" extra to the profile, sound
     * wave, comment and group screens. It stays null until the first successful member request,
     * and clearInfoCache does not clear it.
     */
    private UserBean bean;

    /**
     * Set true when the server reports "2" or a sign-in succeeds, and set false when the server
     * reports "1" and in clearInfoCache. It stops a second sign-in request on the same day.
     */
    boolean isSignin = false;
    /**
     * Group application state from name_check: "0" leads to the apply screen, "1" or "2" to the
     * edit screen, "3" to the view screen with the member_v badge shown. clearInfoCache sets it
     * back to "0".
     */
    private String nameCheck;
    /**
     * Copy of the application's login flag taken in reload; onclick checks this field, not the
     * application, so it is only as fresh as the last reload.
     */
    boolean isLogin = false;

    @Override
    public int getFragmentLayout() {
        return R.layout.member;
    }

    /**
     * Clearing isFrist is what lets reload start working; reload calls made before init has run
     * are ignored.
     */
    @Override
    public void init() {
        isFrist = false;
    }

    /**
     * Left empty because this screen's data is requested from reload, not from loadData.
     */
    @Override
    public void loadData() {
    }

    /**
     * Starts true and only init sets it false; reload does nothing while it is true.
     */
    boolean isFrist = true;

    /**
     * 请求会员信息
     */
    public void reloadData() {
        // Only the api key and the application's current session id are sent; the member is
        // identified by the session.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        MD5HttpUtil.RequestPost(Contact.MEMBER_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result gets no handling here, so the views keep whatever they showed
                // before.
                if (result != null) {
                    //解析数据
                    bean = GsonUtil.getBean(result, UserBean.class);
                    // On a good status each counter is overwritten only when its field is
                    // non-empty, so an empty value leaves the last shown number or the layout
                    // default.
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        //信息缓存
                        //用户头像
                        if (!bean.getData().getHead_img().equals("")) {
                            // The head image path from the reply is appended to Contact.HOST to
                            // form the URL passed to the image loader.
                            ImageLoader.getInstance().displayImage(Contact.HOST + bean.getData().getHead_img(), member_logo, BaseApplication.options3);
                        }
                        if (bean.getData().getUser_name() != null) {
                            name.setText(bean.getData().getUser_name());
                        }
                        //声波数(积分)
                        if (!bean.getData().getIntegral().equals("")) {
                            noise.setText(bean.getData().getIntegral());
                        }
                        //活跃值
                        if (!bean.getData().getLiveness().equals("")) {
                            activity.setText(bean.getData().getLiveness());
                        }
                        //关注数
                        if (!bean.getData().getConcern().equals("")) {
                            attention.setText(bean.getData().getConcern());
                        }
                        //粉丝数
                        if (!bean.getData().getHx_concern().equals("")) {
                            fans.setText(bean.getData().getHx_concern());
                        }

                        //签到状态
                        signin.setVisibility(View.VISIBLE);
                        // "1" shows the plain sign-in icon and lets a tap call sign(); "2" shows
                        // the signed icon and makes a tap show the already-signed toast; any other
                        // value leaves both the icon and isSignin unchanged.
                        if (bean.getData().getIs_dailySign().equals("1")) {
                            signin.setBackgroundResource(R.mipmap.me_signin_icon);
                            isSignin = false;
                        } else if (bean.getData().getIs_dailySign().equals("2")) {
                            signin.setBackgroundResource(R.mipmap.me_signin_2_icon);
                            isSignin = true;
                        }
                        //申请状态
                        nameCheck = bean.getData().getName_check();
                        apply.setVisibility(View.VISIBLE);
                        // The label chosen here matches the screen the apply tap opens for the
                        // same nameCheck value; a value outside "0" to "3" leaves the label and
                        // badge as they were.
                        if (nameCheck.equals("0")) {
                            apply.setText("申请公益团体");
                            member_v.setVisibility(View.GONE);
                        } else if (nameCheck.equals("1") || nameCheck.equals("2")) {
                            apply.setText("修改公益团体申请");
                            member_v.setVisibility(View.GONE);
                        } else if (nameCheck.equals("3")) {
                            apply.setText("我的公益团体");
                            member_v.setVisibility(View.VISIBLE);
                        }

                        //缓存名字和电话
                        if (!ShareUtil.GetUserName(getActivity()).equals(bean.getData().getUser_name())) {
                            ShareUtil.SetUserName(getActivity(), bean.getData().getUser_name());
                        }
                        if (!ShareUtil.GetUserPhone(getActivity()).equals(bean.getData().getPhone())) {
                            ShareUtil.SetUserPhone(getActivity(), bean.getData().getPhone());
                        }

                    } else {
                        //登录状态异常，重置一下
                        ShareUtil.SetLogin(getActivity(), false);
                        BaseApplication.getInstance().setIsLogin(false);
                        // With both login flags now false, reload takes the clearInfoCache branch,
                        // so a failed status does not loop back into reloadData.
                        reload();
                    }
                }
            }
        }, true);

    }


    /**
     * Set as the click handler by the click attribute of the ViewInject annotations above; each
     * case opens a screen directly, goes through CheckLogin_OpenActivity, or starts sign-in or
     * logout.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            // Request code 0 is the one onActivityResult matches, so a RESULT_OK coming back from
            // InformationActivity logs the user out without a toast.
            case R.id.member_logo:
                Bundle logoBundle = new Bundle();
                logoBundle.putSerializable("bean", bean);
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), InformationActivity.class);
                    intent.putExtras(logoBundle);
                    startActivityForResult(intent, 0);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.right:
                //打开消息界面
                CheckLogin_OpenActivity(MyMessageActivity.class, null);
                break;
            case R.id.noise_box:
            case R.id.my_noise:
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                //打开声波界面
                CheckLogin_OpenActivity(MySoundWaveActivity.class, bundle);
                break;
            case R.id.attention_box:
                //打开我关注
                CheckLogin_OpenActivity(MyFriendActivity.class, null);
                break;
            // Fans, attention and my_friend all open the same MyFriendActivity with no extras.
            case R.id.fans_box:
                //打开我的粉丝
                CheckLogin_OpenActivity(MyFriendActivity.class, null);
                break;
            case R.id.my_public:
                //打开我的公益活动
                CheckLogin_OpenActivity(MyPublicInterestActivityActivity.class, null);
                break;
            case R.id.my_signup:
                //打开我的报名信息
                CheckLogin_OpenActivity(MyRegistrationInfoActivity.class, null);
                break;
            case R.id.my_collect:
                //打开我的收藏
                CheckLogin_OpenActivity(MyFavoritesActivity.class, null);
                break;
            case R.id.my_friend:
                //打开我的好友
                CheckLogin_OpenActivity(MyFriendActivity.class, null);
                break;
            case R.id.my_message:
                //打开我的消息
                CheckLogin_OpenActivity(MyMessageActivity.class, null);
                break;
            case R.id.my_comment:
                Bundle commentBundle = new Bundle();
                commentBundle.putSerializable("bean", bean);
                //打开我的评论
                CheckLogin_OpenActivity(MyCommentActivity.class, commentBundle);
                break;
            case R.id.my_feedback:
                //打开我的反馈
                CheckLogin_OpenActivity(MessageFeedbackRecordActivity.class, null);
                break;
            // About and help are reachable without logging in, so they skip
            // CheckLogin_OpenActivity.
            case R.id.my_about:
                openActivity(AboutPlatformActivity.class);
                break;
            case R.id.my_help:
                openActivity(CommonQuestionActivity.class);
                break;
            case R.id.my_loginout:
                // When logged out, the logout item does nothing at all.
                if (isLogin) {
                    //退出登录
                    showComfirmDialog();
                }
                break;
            case R.id.apply:
                Bundle applyBundle = new Bundle();

                // Edit and view screens receive the bean under the key "data", while the other
                // screens use "bean".
                if (nameCheck.equals("0")) {
                    //申请公益团体
                    CheckLogin_OpenActivity(ApplyPublicInterestGroupActivity.class, null);
                } else if (nameCheck.equals("1") || nameCheck.equals("2")) {
                    //修改公益团体信息
                    applyBundle.putSerializable("data", bean);
                    CheckLogin_OpenActivity(EditPublicInterestGroupActivity.class, applyBundle);
                } else if (nameCheck.equals("3")) {
                    //查看公益团体信息
                    applyBundle.putSerializable("data", bean);
                    CheckLogin_OpenActivity(CheckPublicInterestGroupActivity.class, applyBundle);
                }
                break;

            case R.id.signin:
                if (isLogin) {
                    // Because sign() sets isSignin as soon as the request succeeds, a second tap
                    // before the reload reply arrives still shows the toast instead of sending
                    // another request.
                    if (isSignin) {
                        showToast(getActivity(), "你已签到，请明天再签");
                    } else {
                        sign();

                    }
                } else {
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.name:
                // A null class means a logged-in tap on the name or badge opens nothing, while a
                // logged-out tap goes to the login screen.
                CheckLogin_OpenActivity(null, null);
                break;
            case R.id.member_v:
                CheckLogin_OpenActivity(null, null);
                break;
        }
    }

    /**
     * 签到
     */
    private void sign() {
        // Posts the session id to the daily sign endpoint; on a good status it shows the server's
        // message, marks the day as signed and reloads so the icon and counters come from a fresh
        // member reply.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        MD5HttpUtil.RequestPost(Contact.DAILYSIGN_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    //解析数据
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        //提示信息
                        showToast(getActivity(), bean.getMessage());
                        //更新签到状态
                        isSignin = true;
                        reload();
                    }
                }
            }
        }, true);
    }


    /**
     * Only the positive button logs out; the negative button has no listener and just closes the
     * dialog.
     */
    private void showComfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("是否退出登录?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //退出登录
                logOut(true);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * 退出登录
     * toastOrNot   是否显示提示信息
     */
    private void logOut(final boolean toastOrNot) {
        // First step of logout; getSessionId, called from the reply, is the second step that
        // renews the session and clears the login state.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        MD5HttpUtil.RequestPost(Contact.LOGOUT_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    //解析数据
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    //获取新的session_id
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // The dialog opened here is closed by onDialogEnd in the getSessionId
                        // callback, so it stays up while the new session is fetched.
                        onDialogStart();
                        // The confirm dialog passes true, so the server's message is shown after
                        // the session is renewed; onActivityResult passes false, so getSessionId
                        // gets null and shows nothing.
                        if (toastOrNot) {
                            getSessionId(bean.getMessage());//获取session带提示信息
                        } else {
                            getSessionId(null);//获取session不带提示信息
                        }
                    }

                }
            }
        }, true);
    }

    /**
     * 获取session_id
     * 提示信息为null则不提示，相当于登出时更新状态
     */
    public void getSessionId(final String message) {
        // Takes the session id stored in ShareUtil rather than BaseApplication's session_id, which
        // the other requests in this class send.
        String session_id = ShareUtil.getString(getActivity().getApplicationContext(), Contact.Session_Id, "");

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, session_id);
        // Uses the application context and the tag "BaseApplication" in place of this fragment's
        // TAG, and passes false as the last flag where every other request here passes true.
        MD5HttpUtil.RequestPost(Contact.SESSION_ID_URL, map, getActivity().getApplicationContext(), "BaseApplication", new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // onDialogEnd runs before the null check, so the dialog opened in logOut closes
                // even when no result comes back.
                onDialogEnd();
                if (result != null) {
                    // The reply is read straight as JSON for data.session_id, with no status check
                    // like the other requests have.
                    JsonParser jp = new JsonParser();
                    //解析数据
                    String newSession_id = jp.parse(result).getAsJsonObject().get("data").getAsJsonObject().get("session_id").getAsString();
                    //保存数据
                    ShareUtil.setString(getActivity().getApplicationContext(), Contact.Session_Id, newSession_id);
                    //设为未登录
                    ShareUtil.SetLogin(getActivity(), false);
                    //设为未登录
                    BaseApplication.getInstance().setIsLogin(false);
                    //提示登出信息
                    if (message != null) {
                        // message is null on the logout that follows InformationActivity, so no
                        // toast appears there.
                        showToast(getActivity(), message);
                    }
                    //刷新主页
                    reload();
                }
            }
        }, false);
    }

    /**
     * Puts every profile view back to its logged-out look: default avatar, the login prompt as
     * name, zero counters, hidden sign-in and apply buttons, no badge; it also resets nameCheck to
     * "0" and isSignin to false.
     */
    private void clearInfoCache() {
        //设置信息为默认显示
        member_logo.setImageResource(R.mipmap.me_header_nomal);
        signin.setBackgroundResource(R.mipmap.me_signin_icon);
        signin.setVisibility(View.INVISIBLE);
        member_v.setVisibility(View.GONE);
        name.setText("点击登录");
        noise.setText("0");
        activity.setText("0");
        attention.setText("0");
        fans.setText("0");
        nameCheck = "0";
        apply.setText("申请公益团体");
        apply.setVisibility(View.INVISIBLE);
        isSignin = false;
    }


    /**
     * Logged in: opens pClass with the bundle when one is given, without it otherwise, and opens
     * nothing when pClass is null. Logged out: opens LoginActivity and ignores both arguments.
     */
    private void CheckLogin_OpenActivity(Class<?> pClass, Bundle bundle) {
        if (isLogin) {
            if (pClass != null) {
                if (bundle != null) {
                    openActivity(pClass, bundle);
                } else {
                    openActivity(pClass);
                }
            }
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    public void reload() {
        if (!isFrist) {
            if (BaseApplication.getInstance().getisLogin()) {
                isLogin = true;
                reloadData();//重新请求数据
            } else {
                isLogin = false;
                clearInfoCache();//清除缓存信息
            }
        }
    }

    /**
     * 信息界面返回成功时登出
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0, the InformationActivity started from the avatar tap,
        // leads to logOut(false); any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //登出
                    logOut(false);
                    break;
            }
        }
    }
}
