/*
 * Central string constants shared by the app: request-parameter names, the API key and signing
 * values, and the server endpoint URLs. Every endpoint URL is built by appending a path to HOST,
 * which takes the JVM system property lovesound.host and otherwise falls back to a default base
 * ending in a slash, so each path is written without a leading slash. Screens such as
 * ActivityFragment put these parameter names as keys into a TreeMap with their values and post the
 * map to one of these URLs.
 */
package com.bradano.base;

/**
 * 常用常量
 *
 */
public class Contact {
    /**
     * Every field here is public, static and not final, so any code can reassign it for the whole
     * process; the URL fields are concatenated once when the class initializes, so reassigning
     * HOST afterwards leaves them pointing at the old base.
     */
    public static String ShareSysini="Zhida_Sysini";
    /**
     * 签名秘钥
     */
    public static String SecretValue = "YOUR_SECRET_VALUE";
    /**
     * app客户端标识码
     */
    public static String Api_key_Value = "YOUR_API_KEY_VALUE";
    /**
     * Parameter name under which a request map carries Api_key_Value; both requests built in
     * ActivityFragment add this pair, and since they use a TreeMap the entries end up ordered by
     * key regardless of insertion order.
     */
    public static String Api_key = "api_key";

    /**
     * Parameter name for a request signature; neither request built in ActivityFragment puts this
     * key into its own map.
     */
    public static String Api_sign = "api_sign";



    /**
     * ActivityFragment sends BaseApplication's session_id under this key in every request, and
     * also writes the same text as a literal path segment when it builds the activity detail URL.
     */
    public static String Session_Id = "session_id";//用户标识
    /**
     * The activity list sends the value saved under the home_type preference here, which is an
     * empty string when none was saved.
     */
    public static String Type_id = "type_id";//类型
    public static String IsLogin = "IsLogin";//是否登陆
    /**
     * Key for the activity being liked in a like request; the fragment's Bundle extras use the
     * same text as a literal instead of this constant.
     */
    public static String Activity_Id = "activity_id";//爱心活动id
    /**
     * Page number sent as a decimal string, starting at 1 and raised by one for each further page
     * loaded.
     */
    public static String PAGE = "p";//页数
    public static String Title = "title";//标题
    public static String Star_time = "star_time";//开始时间戳
    public static String Actuator = "actuator";//执行人
    public static String Content = "content";//内容
    public static String Type = "type";//活动
    public static String Is_join = "is_join";// 是否报名



    /**
     * The two order fields are sent together with opposite directions: sort mode 0 sends
     * order_time=asc and order_live=desc, mode 1 sends order_time=desc and order_live=asc, and the
     * default mode -1 sends neither key.
     */
    public static String Order_time = "order_time";
    public static String Order_live = "order_live";

    /**
     * The activity list always sends this key with an empty string, so its requests carry no
     * search term.
     */
    public static String Keyword = "keyword";//关键词


    /**
     * HOST网址
     */
    public static String HOST = System.getProperty("lovesound.host", "http://api.example/");

    /**
     * 获取session_id
     */
    public static String SESSION_ID_URL = HOST + "Index/app_session_id";

    /**
     * 爱心活动首页
     */
    public static String HOME_URL = HOST + "Activity/index";

    /**
     * 爱心活动列表
     */
    public static String ACTIVITY_URL = HOST + "Activity/activityList";
    /**
     * 我的
     */
    public static String MEMBER_URL = HOST + "Member/index";

    /**
     * 注册
     */
    public static String REGISTER_URL = HOST + "User/doReg";
    /**
     * 登陆
     */
    public static String LOGIN_URL = HOST + "User/doLogin";
    /**
     * 重置密码
     */
    public static String RESETPASSWORD_URL = HOST + "User/resetPass";
    /**
     * 修改用户名
     */
    public static String CHANGEUSERNAME_URL = HOST + "Member/update_username";
    /**
     * 修改邮箱
     */
    public static String CHANGEEMAIL_URL = HOST + "Member/update_email";
    /**
     * 修改身份证号
     */
    public static String CHANGEIDCARDNUMBER_URL = HOST + "Member/update_idcode";
    /**
     * 修改真实姓名
     */
    public static String CHANGENAME_URL = HOST + "Member/update_name";
    /**
     * 更换手机号码
     */
    public static String CHANGEPHONENUMBER_URL = HOST + "Member/update_phone";
    /**
     * 修改密码
     */
    public static String CHANGEPASSWORD_URL = HOST + "Member/updatePass";
    /**
     * 修改头像
     */
    public static String CHANGEAVATAR_URL = HOST + "Member/update_head";
    /**
     * 留言
     */
    public static String LEAVEMESSAGE_URL = HOST + "Member/add_msg";
    /**
     * 留言反馈记录
     */
    public static String MESSAGEFEEDBACKRECORD_URL = HOST + "Member/msg_list";
    /**
     * 我发布的爱心活动
     */
    public static String MYPUBLICINTERESTACTIVITY_URL = HOST + "Activity/my_activity";
    /**
     * 取消活动
     */
    public static String CANCELACTIVITY_URL = HOST + "Activity/cle_Activity";
    /**
     * 我的报名信息
     */
    public static String MYREGISTRATIONINFO_URL = HOST + "Activity/my_Entered";
    /**
     * 检查是否报名
     */
    public static String CHECKREGISTRATION_URL = HOST + "Activity/check_entered";
    /**
     * 在线报名
     */
    public static String ONLINEREGISTER_URL = HOST + "Activity/add_Entered";
    /**
     * 我的收藏
     */
    public static String MYCOLLECTION_URL = HOST + "Member/my_collection";
    /**
     * 删除我的收藏
     */
    public static String DELCOLLECTION_URL = HOST + "Member/del_collection";
    /**
     * 退出登陆
     */
    public static String LOGOUT_URL = HOST + "User/logout";
    /**
     * 我的好友
     */
    public static String MYFRIEND_URL = HOST + "Member/my_concern";
    /**
     * 每日签到
     */
    public static String DAILYSIGN_URL = HOST + "Member/dailySign";
    /**
     * 点赞
     */
    public static String CLICK_LIKE_URL = HOST + "Member/click_like";
    /**
     * 个人中心-查看积分/等级
     */
    public static String USERGROUPS_URL = HOST + "Member/usergroups";
    /**
     * 检查是否登陆
     */
    public static String CHECKFORLOGIN = HOST + "User/checkForLogin";
    /**
     * 发表评论
     */
    public static String ADDCOMMENT_URL = HOST + "Member/add_assess";
    /**
     * 爱心点评列表
     */
    public static String LOVECOMMENT_URL = HOST + "Activity/assessList";
    /**
     * 我的评论
     */
    public static String MYCOMMENT_URL = HOST + "Member/my_assess";
    /**
     * 第三方登陆
     */
    public static String OTHER_LOGIN_URL = HOST + "User/quick_login";

    /**
     * 发送私信
     */
    public static String PRIVATEMESSAGE_URL = HOST + "Member/add_message";
    /**
     * 欢迎界面图片获取
     */
    public static String WELCOMEBANNER_URL = HOST + "Activity/banner_list";
    /**
     * 个人主页
     */
    public static String PERSONALHOMEPAGE_URL = HOST + "Activity/person";
    /**
     * 关注
     */
    public static String ADDFOLLOW_URL = HOST + "Member/add_concern";
    /**
     * 取消关注
     */
    public static String CANCELFOLLOW_URL = HOST + "Member/del_concern";
    /**
     * 图文详细页
     */
    public static String ARTICLEDETAIL_URL = HOST + "Article/newsDetail/article_id/";
    /**
     * 新闻列表
     */
    public static String NEWSLIST_URL = HOST + "Article/newsList";
    /**
     * 文章列表
     */
    public static String ARTICLELIST_URL = HOST + "Article/articleList";
    /**
     * 我的消息
     */
    public static String MYMSG_URL = HOST + "Member/my_msg";
    /**
     * 爱心活动详情
     */
    public static String ACTIVITY_DETAIL_URL = HOST + "Activity/detail";
    /**
     * 发布爱心活动
     */
    public static String PUBLISH_ACTIVITY_URL = HOST + "Activity/add_Activity";
    /**
     * 申请加入公益团体
     */
    public static String APPLYPUBLICINTERESTGROUP_URL = HOST + "Member/Applyingroups";
    /**
     * 编辑公益团体申请
     */
    public static String EDITPUBLICINTERESTGROUP_URL = HOST + "Member/edit_Applyingroups";
    /**
     * 删除留言/私信
     */
    public static String DELETEMESSAGE_URL = HOST + "Member/del_msg";
    /**
     * 步数兑换声波点
     */
    public static String CHANGEWALKTOSOUNDWAVEPOINT_URL = HOST + "Member/changeWalk";
    /**
     * 获取爱心活动类型
     */
    public static String TYPE_SELECT_URL = HOST + "Activity/type_select";
    /**
     * 热门搜索词
     */
    public static String HOT_SEARCH_WORD_URL = HOST + "Activity/key_list";
    /**
     * app样式的爱心活动详情
     */
    public static String ACTIVITY_DETAIL_APP_URL = HOST + "Activity/activityDetail";
    /**
     * 收藏活动
     */
    public static String COLLECT_ACTIVITY_URL = HOST + "Member/add_collection";

    /**
     * 编辑爱心活动
     */
    public static String EDIT_ACTIVITY_URL = HOST + "Activity/edit_Activity";
    /**
     * 分享
     */
    public static String SHARE_URL = HOST + "Activity/share";
    /**
     * 发送验证码
     */
    public static String VERIFICATION_URL = HOST + "Member/sendCode";
    /**
     * 忘记密码获取验证码
     */
    public static String VERIFICATION_FORGETPASSWORD_URL = HOST + "Member/send_Code";
    /**
     * 绑定注册
     */
    public static String VERIFICATION_BINDREGISTER_URL = HOST + "Member/send_Code1";

    /**
     * 绑定
     */
    public static String BIND_URI = HOST + "User/bindings";
}
