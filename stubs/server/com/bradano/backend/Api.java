/*
 * Backend stand-in for local runs and tests: what the endpoint groups share (reply skeletons,
 * paging, the login check, and the JSON rows of users and activities).
 */
package com.bradano.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

abstract class Api {
    static final int PAGE_SIZE = 10;

    final BackendServer server;
    final State st;

    Api(BackendServer server) {
        this.server = server;
        this.st = server.state();
    }

    abstract void register(Map<String, BackendServer.Route> routes);

    static void route(Map<String, BackendServer.Route> routes, String action,
                      BackendServer.Skeleton skeleton, BackendServer.Handler handler) {
        routes.put(action, new BackendServer.Route(skeleton, handler));
    }

    // ---------------------------------------------------------------- 骨架

    static JsonObject obj() {
        return new JsonObject();
    }

    static JsonObject pageObj(int totalPage, int count) {
        JsonObject p = new JsonObject();
        p.addProperty("totalPage", totalPage);
        p.addProperty("count", count);
        return p;
    }

    /** {page:{totalPage:1,count:0}, key:[]}：列表页出错时也读 page.totalPage */
    static JsonObject paged(String listKey) {
        JsonObject o = new JsonObject();
        o.add("page", pageObj(1, 0));
        o.add(listKey, new JsonArray());
        return o;
    }

    /** 取第 p 页，并写入 data.page（totalPage 至少为 1） */
    static <T> List<T> page(List<T> all, Req r, JsonObject data) {
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.add("page", pageObj(total, all.size()));
        int from = (r.page() - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** 需要登录的接口：会话未登录时回 "300" */
    State.User needUser(Req r, Reply out) {
        State.User u = st.sessionUser(r.session());
        if (u == null) {
            out.fail("300", "请先登录");
        }
        return u;
    }

    // ---------------------------------------------------------------- 时间

    /** 列表里直接显示的时间 */
    static String display(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000L));
    }

    static String day(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(secs * 1000L));
    }

    /** 客户端发来的日期 yyyy-M-d 或 yyyy-MM-dd → 当天 0 点（秒），无法解析时为 -1 */
    static long parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(s.trim()).getTime() / 1000L;
        } catch (ParseException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- 行

    String typeTitle(String typeId) {
        State.ActivityType t = st.type(typeId);
        return t == null ? "" : t.title;
    }

    /** 首页与活动列表的一行（字符串字段，is_collection 对当前会话的用户） */
    JsonObject activityItem(State.Activity a, State.User viewer) {
        State.User owner = st.user(a.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("activity_id", String.valueOf(a.id));
        o.addProperty("title", a.title);
        o.addProperty("img_url", a.img_url);
        o.addProperty("user_id", String.valueOf(a.user_id));
        o.addProperty("user_name", owner == null ? "" : owner.user_name);
        o.addProperty("head_img", owner == null ? "" : owner.head_img);
        o.addProperty("user_type", String.valueOf(st.userType(a.user_id)));
        o.addProperty("actuator", a.actuator);
        o.addProperty("star_time", String.valueOf(a.star_time));
        o.addProperty("end_time", String.valueOf(a.end_time));
        o.addProperty("type", typeTitle(a.type));
        o.addProperty("type_id", a.type);
        o.addProperty("like_num", String.valueOf(st.likeCount(a)));
        o.addProperty("assess_count", String.valueOf(st.commentCount(a.id)));
        o.addProperty("is_collection", viewer != null && st.collected(a.id, viewer.id) ? "2" : "1");
        o.addProperty("is_join", a.is_join);
        return o;
    }

    /** 我的活动、收藏、报名列表里的活动部分（user_type 为数字） */
    JsonObject smallItem(State.Activity a) {
        JsonObject o = new JsonObject();
        o.addProperty("activity_id", String.valueOf(a.id));
        o.addProperty("title", a.title);
        o.addProperty("img_url", a.img_url);
        o.addProperty("user_type", st.userType(a.user_id));
        return o;
    }

    /** 会员信息（Member/index 与注册成功时的 data） */
    JsonObject userData(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("head_img", u.head_img);
        o.addProperty("user_name", u.user_name);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("name", u.name);
        o.addProperty("idcode", u.idcode);
        o.addProperty("integral", String.valueOf(u.integral));
        o.addProperty("liveness", String.valueOf(u.liveness));
        o.addProperty("concern", String.valueOf(st.concernCount(u.id)));
        o.addProperty("hx_concern", String.valueOf(st.fansCount(u.id)));
        o.addProperty("is_dailySign", day(State.now()).equals(u.signDay) ? "2" : "1");
        o.addProperty("name_check", u.name_check);
        o.addProperty("g_name", u.g_name);
        o.addProperty("g_address", u.g_address);
        o.addProperty("g_responsible", u.g_responsible);
        o.addProperty("g_contact", u.g_contact);
        o.addProperty("g_idcord", u.g_idcord);
        JsonArray imgs = new JsonArray();
        for (String img : u.g_comfirimg) {
            JsonObject i = new JsonObject();
            i.addProperty("original_img", img);
            imgs.add(i);
        }
        o.add("g_comfirimg", imgs);
        return o;
    }

    /** 新的在前 */
    static int newestFirst(long t1, int id1, long t2, int id2) {
        if (t1 != t2) {
            return t1 > t2 ? -1 : 1;
        }
        return Integer.compare(id2, id1);
    }
}
