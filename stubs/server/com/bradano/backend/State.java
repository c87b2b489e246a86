/*
 * Backend stand-in for local runs and tests: the in-memory state of the server. Tests read and
 * change these collections directly (an administrator's act, such as approving a group
 * application, is a field set here).
 */
package com.bradano.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class State {

    /** 用户（个人账号与公益团体账号） */
    public static class User {
        public int id;
        public String phone = "";
        public String password = "";
        public String user_name = "";
        public String head_img = "";
        public String email = "";
        public String name = "";
        public String idcode = "";
        /** 声波（积分） */
        public int integral;
        /** 活跃值 */
        public int liveness;
        /** 最近一次签到的日期 yyyy-MM-dd */
        public String signDay = "";
        /** 第三方账号：login_type（1 QQ，2 微信，3 微博）→ openid */
        public Map<String, String> openids = new ConcurrentHashMap<>();
        /** 公益团体申请：0 未申请，1 审核中，2 未通过，3 已通过 */
        public String name_check = "0";
        public String g_name = "";
        public String g_address = "";
        public String g_responsible = "";
        public String g_contact = "";
        public String g_idcord = "";
        public List<String> g_comfirimg = new CopyOnWriteArrayList<>();
        public long add_time;
    }

    /** 公益活动 */
    public static class Activity {
        public int id;
        public int user_id;
        public String title = "";
        /** 秒 */
        public long star_time;
        /** 秒，结束当天 0 点 */
        public long end_time;
        public String actuator = "";
        public String content = "";
        /** 活动类型 id（type_select） */
        public String type = "";
        public String img_url = "";
        public String vedio_url = "";
        /** "2" 可在线报名 */
        public String is_join = "1";
        public boolean canceled;
        /** 推荐、精选（首页分类，由管理员设定） */
        public boolean recommend;
        public boolean choice;
        /** 种子数据里已有的赞数 */
        public int base_likes;
        public long add_time;
    }

    /** 报名 */
    public static class SignUp {
        public int id;
        public int activity_id;
        /** 0 = 游客报名 */
        public int user_id;
        public String name = "";
        public String phone = "";
        public long add_time;
    }

    /** 点赞 */
    public static class Like {
        public int activity_id;
        public int user_id;
        public long add_time;
    }

    /** 收藏 */
    public static class Favourite {
        public int activity_id;
        public int user_id;
        public long add_time;
    }

    /** 活动评论 */
    public static class Comment {
        public int id;
        public int activity_id;
        public int user_id;
        public String content = "";
        public long add_time;
    }

    /** 关注：from_id 关注了 to_id */
    public static class Follow {
        public int from_id;
        public int to_id;
        public long add_time;
    }

    /** 个人消息：msg_type 2 评论通知，3 私信，4 系统通知 */
    public static class Message {
        public int id;
        public int msg_type;
        public int to_id;
        /** 私信、评论通知的发送人，系统通知为 0 */
        public int from_id;
        public String title = "";
        public String content = "";
        public long add_time;
    }

    /** 平台活动消息（msg_type 1），对所有用户可见 */
    public static class Notice {
        public int article_id;
        public String title = "";
        public String shortText = "";
        public String content = "";
        public long add_time;
    }

    /** 留言反馈：type 1 投诉，2 建议 */
    public static class Feedback {
        public int id;
        public int user_id;
        public String type = "";
        public String title = "";
        public String content = "";
        public long add_time;
    }

    /** 文章：cat_id 1 关于平台，6 常见问题，10 号文章为服务条款 */
    public static class Article {
        public int article_id;
        public int cat_id;
        public String title = "";
        public String content = "";
        public long add_time;
    }

    /** 欢迎页与首页的 banner */
    public static class Banner {
        public String id = "";
        public String title = "";
        public String img_url = "";
        public String url = "";
        public String activity_id = "";
    }

    /** 活动类型 */
    public static class ActivityType {
        public String id = "";
        public String title = "";
    }

    /** session_id → 登录用户 id（0 = 未登录） */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Activity> activities = new CopyOnWriteArrayList<>();
    public final List<SignUp> signUps = new CopyOnWriteArrayList<>();
    public final List<Like> likes = new CopyOnWriteArrayList<>();
    public final List<Favourite> favourites = new CopyOnWriteArrayList<>();
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    public final List<Follow> follows = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();
    public final List<Article> articles = new CopyOnWriteArrayList<>();
    public final List<Banner> welcomeBanners = new CopyOnWriteArrayList<>();
    public final List<Banner> homeBanners = new CopyOnWriteArrayList<>();
    public final List<ActivityType> types = new CopyOnWriteArrayList<>();
    public final List<String> hotWords = new CopyOnWriteArrayList<>();
    /** 搜索过的活动关键词 → 次数 */
    public final Map<String, Integer> searches = new ConcurrentHashMap<>();
    /** 手机号 → 最近一次发送的短信验证码 */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** 第三方登录未绑定时记下的昵称：login_type + ":" + openid → user_name */
    public final Map<String, String> thirdPartyNames = new ConcurrentHashMap<>();

    private final AtomicInteger ids = new AtomicInteger(1000);

    /** 新记录的 id */
    public int nextId() {
        return ids.incrementAndGet();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** 今天 0 点（秒） */
    public static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    public User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public Activity activity(int id) {
        for (Activity a : activities) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public ActivityType type(String id) {
        for (ActivityType t : types) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Article article(int id) {
        for (Article a : articles) {
            if (a.article_id == id) {
                return a;
            }
        }
        return null;
    }

    /** 会话当前登录的用户，未登录为 null */
    public User sessionUser(String sessionId) {
        Integer id = sessions.get(sessionId == null ? "" : sessionId);
        return id == null || id == 0 ? null : user(id);
    }

    /** 活动已结束：结束日期早于今天 */
    public static boolean isOver(Activity a) {
        return a.end_time < today();
    }

    public int likeCount(Activity a) {
        int n = a.base_likes;
        for (Like l : likes) {
            if (l.activity_id == a.id) {
                n++;
            }
        }
        return n;
    }

    public boolean liked(Activity a, int userId) {
        for (Like l : likes) {
            if (l.activity_id == a.id && l.user_id == userId) {
                return true;
            }
        }
        return false;
    }

    public boolean collected(int activityId, int userId) {
        for (Favourite f : favourites) {
            if (f.activity_id == activityId && f.user_id == userId) {
                return true;
            }
        }
        return false;
    }

    public int commentCount(int activityId) {
        int n = 0;
        for (Comment c : comments) {
            if (c.activity_id == activityId) {
                n++;
            }
        }
        return n;
    }

    public boolean follows(int fromId, int toId) {
        for (Follow f : follows) {
            if (f.from_id == fromId && f.to_id == toId) {
                return true;
            }
        }
        return false;
    }

    /** 关注数 */
    public int concernCount(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.from_id == userId) {
                n++;
            }
        }
        return n;
    }

    /** 粉丝数 */
    public int fansCount(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.to_id == userId) {
                n++;
            }
        }
        return n;
    }

    /** 活动列表上的认证标志："2" = 发布者是已认证的公益团体 */
    public int userType(int userId) {
        User u = user(userId);
        return u != null && "3".equals(u.name_check) ? 2 : 1;
    }

    /** 给用户发一条系统通知（msg_type 4） */
    public Message inform(int toId, String title, String content) {
        Message m = new Message();
        m.id = nextId();
        m.msg_type = 4;
        m.to_id = toId;
        m.title = title;
        m.content = content;
        m.add_time = now();
        messages.add(m);
        return m;
    }

    /** 读入类路径上的 seed.json：管理员才能建立的数据与几条起始记录 */
    public static State seeded() {
        State s = new State();
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) {
            System.out.println("[backend] seed.json not found on the class path; starting empty");
            return s;
        }
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        long now = now();
        long day = 24 * 3600L;
        long today = today();
        for (JsonElement e : arr(seed, "types")) {
            JsonObject o = e.getAsJsonObject();
            ActivityType t = new ActivityType();
            t.id = str(o, "id");
            t.title = str(o, "title");
            s.types.add(t);
        }
        for (JsonElement e : arr(seed, "welcome_banners")) {
            s.welcomeBanners.add(banner(e.getAsJsonObject()));
        }
        for (JsonElement e : arr(seed, "home_banners")) {
            s.homeBanners.add(banner(e.getAsJsonObject()));
        }
        for (JsonElement e : arr(seed, "hot_words")) {
            s.hotWords.add(e.getAsString());
        }
        for (JsonElement e : arr(seed, "articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.article_id = o.get("article_id").getAsInt();
            a.cat_id = o.get("cat_id").getAsInt();
            a.title = str(o, "title");
            a.content = str(o, "content");
            a.add_time = now - 30 * day;
            s.articles.add(a);
        }
        for (JsonElement e : arr(seed, "notices")) {
            JsonObject o = e.getAsJsonObject();
            Notice n = new Notice();
            n.article_id = o.get("article_id").getAsInt();
            n.title = str(o, "title");
            n.shortText = str(o, "short");
            n.content = str(o, "content");
            n.add_time = now + o.get("days").getAsLong() * day;
            s.notices.add(n);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.phone = str(o, "phone");
            u.password = str(o, "password");
            u.user_name = str(o, "user_name");
            u.head_img = str(o, "head_img");
            u.email = str(o, "email");
            u.name = str(o, "name");
            u.integral = o.has("integral") ? o.get("integral").getAsInt() : 0;
            u.liveness = o.has("liveness") ? o.get("liveness").getAsInt() : 0;
            u.name_check = o.has("name_check") ? str(o, "name_check") : "0";
            u.g_name = str(o, "g_name");
            u.g_address = str(o, "g_address");
            u.g_responsible = str(o, "g_responsible");
            u.g_contact = str(o, "g_contact");
            u.g_idcord = str(o, "g_idcord");
            for (JsonElement img : arr(o, "g_comfirimg")) {
                u.g_comfirimg.add(img.getAsString());
            }
            u.add_time = now - 60 * day;
            s.users.add(u);
        }
        int order = 0;
        for (JsonElement e : arr(seed, "activities")) {
            JsonObject o = e.getAsJsonObject();
            Activity a = new Activity();
            a.id = o.get("id").getAsInt();
            a.user_id = o.get("user_id").getAsInt();
            a.title = str(o, "title");
            a.type = str(o, "type");
            a.star_time = today + o.get("star_days").getAsLong() * day;
            a.end_time = today + o.get("end_days").getAsLong() * day;
            a.actuator = str(o, "actuator");
            a.content = str(o, "content");
            a.img_url = str(o, "img_url");
            a.is_join = o.has("is_join") ? str(o, "is_join") : "1";
            a.recommend = o.has("recommend") && o.get("recommend").getAsBoolean();
            a.choice = o.has("choice") && o.get("choice").getAsBoolean();
            a.base_likes = o.has("like_num") ? o.get("like_num").getAsInt() : 0;
            // 种子活动按文件中的顺序由旧到新
            a.add_time = now - 40 * day + (order++) * 3600L;
            s.activities.add(a);
        }
        return s;
    }

    private static Banner banner(JsonObject o) {
        Banner b = new Banner();
        b.id = str(o, "id");
        b.title = str(o, "title");
        b.img_url = str(o, "img_url");
        b.url = str(o, "url");
        b.activity_id = str(o, "activity_id");
        return b;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** 供测试使用：列出某用户收到的某类消息 */
    public List<Message> messagesOf(int userId, int msgType) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.to_id == userId && m.msg_type == msgType) {
                list.add(m);
            }
        }
        return list;
    }
}
