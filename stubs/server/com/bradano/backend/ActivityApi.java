/*
 * Backend stand-in for local runs and tests: the Activity controller (banners, feeds, search,
 * activity types, publish/edit/cancel, share, sign-ups, comments list, personal homepage).
 */
package com.bradano.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ActivityApi extends Api {

    ActivityApi(BackendServer server) {
        super(server);
    }

    @Override
    void register(Map<String, BackendServer.Route> routes) {
        route(routes, "Activity/index", ActivityApi::homeSkeleton, this::home);
        route(routes, "Activity/activityList", () -> paged("activity_list"), this::activityList);
        route(routes, "Activity/banner_list", JsonArray::new, this::welcomeBanners);
        route(routes, "Activity/key_list", JsonArray::new, this::hotWords);
        route(routes, "Activity/type_select", JsonArray::new, this::typeSelect);
        route(routes, "Activity/activityDetail", ActivityApi::detailSkeleton, this::activityDetail);
        route(routes, "Activity/add_Activity", Api::obj, this::addActivity);
        route(routes, "Activity/edit_Activity", Api::obj, this::editActivity);
        route(routes, "Activity/cle_Activity", Api::obj, this::cancelActivity);
        route(routes, "Activity/my_activity", () -> paged("my_activity"), this::myActivity);
        route(routes, "Activity/share", ActivityApi::shareSkeleton, this::share);
        route(routes, "Activity/add_Entered", Api::obj, this::addEntered);
        route(routes, "Activity/my_Entered", () -> paged("my_Entered"), this::myEntered);
        route(routes, "Activity/check_entered", () -> paged("entered_list"), this::checkEntered);
        route(routes, "Activity/assessList", () -> paged("assess_list"), this::assessList);
        route(routes, "Activity/person", ActivityApi::personSkeleton, this::person);
    }

    // ---------------------------------------------------------------- 骨架

    private static JsonObject homeSkeleton() {
        JsonObject o = paged("activity_list");
        o.add("banner", new JsonArray());
        return o;
    }

    private static JsonObject detailSkeleton() {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"title", "actuator", "content", "img_url", "vedio_url", "type", "typerID"}) {
            d.addProperty(k, "");
        }
        d.addProperty("star_time", "0");
        d.addProperty("end_time", "0");
        JsonObject o = new JsonObject();
        o.add("detail", d);
        return o;
    }

    private static JsonObject shareSkeleton() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"title", "content", "img_url", "url"}) {
            o.addProperty(k, "");
        }
        return o;
    }

    private static JsonObject personSkeleton() {
        JsonObject o = paged("activity_list");
        JsonObject info = new JsonObject();
        info.addProperty("user_id", "");
        info.addProperty("user_name", "");
        info.addProperty("head_img", "");
        info.addProperty("integral", "0");
        info.addProperty("liveness", "0");
        info.addProperty("concern", "0");
        info.addProperty("fans", "0");
        info.addProperty("is_concern", 1);
        o.add("info", info);
        o.addProperty("activity_count", 0);
        return o;
    }

    // ---------------------------------------------------------------- 列表

    /** 未取消的活动，新发布的在前 */
    private List<State.Activity> visible() {
        List<State.Activity> list = new ArrayList<>();
        for (State.Activity a : st.activities) {
            if (!a.canceled) {
                list.add(a);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        return list;
    }

    private JsonArray rows(List<State.Activity> list, State.User viewer) {
        JsonArray arr = new JsonArray();
        for (State.Activity a : list) {
            arr.add(activityItem(a, viewer));
        }
        return arr;
    }

    private JsonArray banners(List<State.Banner> list) {
        JsonArray arr = new JsonArray();
        for (State.Banner b : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("title", b.title);
            o.addProperty("img_url", b.img_url);
            o.addProperty("url", b.url);
            o.addProperty("activity_id", b.activity_id);
            arr.add(o);
        }
        return arr;
    }

    /** 首页：banner 与活动列表 */
    private void home(Req r, Reply out) {
        JsonObject data = out.obj();
        data.add("banner", banners(st.homeBanners));
        data.add("activity_list", rows(page(visible(), r, data), st.sessionUser(r.session())));
        out.ok("获取成功");
    }

    /**
     * 活动列表与搜索：keyword 按标题筛选；type_id 是首页的分类（1 最新，2 推荐，3 精选，4 往期；""/"0" 全部）；
     * order_time 按活动时间、order_live 按点赞数排序。
     */
    private void activityList(Req r, Reply out) {
        String keyword = r.param("keyword").trim();
        String typeId = r.param("type_id");
        if (!keyword.isEmpty()) {
            st.searches.merge(keyword, 1, Integer::sum);
        }
        List<State.Activity> list = new ArrayList<>();
        for (State.Activity a : visible()) {
            if (!keyword.isEmpty() && !a.title.contains(keyword)) {
                continue;
            }
            boolean over = State.isOver(a);
            if ("1".equals(typeId) && over
                    || "2".equals(typeId) && !a.recommend
                    || "3".equals(typeId) && !a.choice
                    || "4".equals(typeId) && !over) {
                continue;
            }
            list.add(a);
        }
        final String orderTime = r.param("order_time");
        final String orderLive = r.param("order_live");
        if (!orderTime.isEmpty() || !orderLive.isEmpty()) {
            Comparator<State.Activity> byTime = (a, b) -> Long.compare(a.star_time, b.star_time);
            Comparator<State.Activity> byLikes = (a, b) -> Integer.compare(st.likeCount(a), st.likeCount(b));
            Comparator<State.Activity> c = null;
            if (!orderTime.isEmpty()) {
                c = "desc".equals(orderTime) ? byTime.reversed() : byTime;
            }
            if (!orderLive.isEmpty()) {
                Comparator<State.Activity> l = "desc".equals(orderLive) ? byLikes.reversed() : byLikes;
                c = c == null ? l : c.thenComparing(l);
            }
            list.sort(c);
        }
        JsonObject data = out.obj();
        data.add("activity_list", rows(page(list, r, data), st.sessionUser(r.session())));
        out.ok("获取成功");
    }

    private void welcomeBanners(Req r, Reply out) {
        out.data = banners(st.welcomeBanners);
        out.ok("获取成功");
    }

    /** 热词：搜索次数最多的关键词在前（种子热词计 0 次），最多 10 个 */
    private void hotWords(Req r, Reply out) {
        List<String> words = new ArrayList<>(st.hotWords);
        for (String w : st.searches.keySet()) {
            if (!words.contains(w)) {
                words.add(w);
            }
        }
        words.sort((a, b) -> st.searches.getOrDefault(b, 0) - st.searches.getOrDefault(a, 0));
        JsonArray arr = new JsonArray();
        for (String w : words.subList(0, Math.min(10, words.size()))) {
            arr.add(w);
        }
        out.data = arr;
        out.ok("获取成功");
    }

    private void typeSelect(Req r, Reply out) {
        JsonArray arr = new JsonArray();
        for (State.ActivityType t : st.types) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("title", t.title);
            arr.add(o);
        }
        out.data = arr;
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 发布、修改、取消

    private void activityDetail(Req r, Reply out) {
        State.Activity a = st.activity(r.intParam("activity_id"));
        if (a == null) {
            out.fail("400", "活动不存在");
            return;
        }
        JsonObject d = out.obj().getAsJsonObject("detail");
        d.addProperty("activity_id", String.valueOf(a.id));
        d.addProperty("title", a.title);
        d.addProperty("star_time", String.valueOf(a.star_time));
        d.addProperty("end_time", String.valueOf(a.end_time));
        d.addProperty("actuator", a.actuator);
        d.addProperty("content", a.content);
        d.addProperty("img_url", a.img_url);
        d.addProperty("vedio_url", a.vedio_url);
        d.addProperty("type", typeTitle(a.type));
        d.addProperty("typerID", a.type);
        out.ok("获取成功");
    }

    /** 检查发布与修改共有的字段，出错时写入 out 并返回 false */
    private boolean readFields(Req r, Reply out, State.Activity a) {
        long star = parseDate(r.param("star_time"));
        long end = parseDate(r.param("end_time"));
        if (r.param("title").trim().isEmpty()) {
            out.fail("400", "请填写公益活动名称");
        } else if (star < 0 || end < 0) {
            out.fail("400", "活动时间格式有误");
        } else if (r.param("actuator").trim().isEmpty()) {
            out.fail("400", "请填写执行机构");
        } else if (r.param("content").trim().isEmpty()) {
            out.fail("400", "请填写活动介绍");
        } else if (st.type(r.param("type")) == null) {
            out.fail("400", "请选择活动类型");
        } else {
            a.title = r.param("title").trim();
            a.star_time = star;
            a.end_time = end;
            a.actuator = r.param("actuator").trim();
            a.content = r.param("content").trim();
            a.type = r.param("type");
            return true;
        }
        return false;
    }

    private void addActivity(Req r, Reply out) throws IOException {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = new State.Activity();
        if (!readFields(r, out, a)) {
            return;
        }
        Req.Upload img = r.files.get("img_url");
        if (img == null || img.bytes.length == 0) {
            out.fail("400", "请上传照片");
            return;
        }
        a.id = st.nextId();
        a.user_id = u.id;
        a.is_join = r.param("is_join");
        a.img_url = server.store(img);
        Req.Upload video = r.files.get("vedio_url");
        if (video != null && video.bytes.length > 0) {
            a.vedio_url = server.store(video);
        }
        a.add_time = State.now();
        st.activities.add(a);
        out.ok("发布成功");
    }

    /** 自己发布的活动，不是时写入 out 并返回 null */
    private State.Activity ownActivity(Req r, Reply out, State.User u) {
        State.Activity a = st.activity(r.intParam("activity_id"));
        if (a == null) {
            out.fail("400", "活动不存在");
        } else if (a.user_id != u.id) {
            out.fail("400", "只能管理自己发布的活动");
            return null;
        }
        return a;
    }

    private void editActivity(Req r, Reply out) throws IOException {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = ownActivity(r, out, u);
        if (a == null) {
            return;
        }
        State.Activity edited = new State.Activity();
        if (!readFields(r, out, edited)) {
            return;
        }
        a.title = edited.title;
        a.star_time = edited.star_time;
        a.end_time = edited.end_time;
        a.actuator = edited.actuator;
        a.content = edited.content;
        a.type = edited.type;
        Req.Upload img = r.files.get("img_url");
        if (img != null && img.bytes.length > 0) {
            a.img_url = server.store(img);
        }
        Req.Upload video = r.files.get("vedio_url");
        if (video != null && video.bytes.length > 0) {
            a.vedio_url = server.store(video);
        }
        out.ok("修改成功");
    }

    private void cancelActivity(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = ownActivity(r, out, u);
        if (a == null) {
            return;
        }
        a.canceled = true;
        out.ok("活动已取消");
    }

    /** 我发布的活动：type_id 1 进行中，2 已结束，3 已取消 */
    private void myActivity(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        String typeId = r.param("type_id");
        List<State.Activity> list = new ArrayList<>();
        for (State.Activity a : st.activities) {
            if (a.user_id != u.id) {
                continue;
            }
            String state = a.canceled ? "3" : State.isOver(a) ? "2" : "1";
            if (state.equals(typeId)) {
                list.add(a);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Activity a : page(list, r, data)) {
            arr.add(smallItem(a));
        }
        data.add("my_activity", arr);
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 分享、报名、评论

    private void share(Req r, Reply out) {
        State.Activity a = st.activity(r.intParam("activity_id"));
        if (a == null) {
            out.fail("400", "活动不存在");
            return;
        }
        JsonObject d = out.obj();
        d.addProperty("title", a.title);
        d.addProperty("content", "<p>" + Pages.esc(a.content) + "</p>");
        d.addProperty("img_url", a.img_url.isEmpty() ? "" : server.host() + a.img_url);
        d.addProperty("url", server.host() + "Activity/detail/activity_id/" + a.id);
        out.ok("获取成功");
    }

    /** 在线报名：游客填姓名与电话；登录用户未填时取会员信息 */
    private void addEntered(Req r, Reply out) {
        State.Activity a = st.activity(r.intParam("activity_id"));
        State.User u = st.sessionUser(r.session());
        String name = r.param("name").trim();
        String phone = r.param("phone").trim();
        if (u != null) {
            if (name.isEmpty()) {
                name = u.name.isEmpty() ? u.user_name : u.name;
            }
            if (phone.isEmpty()) {
                phone = u.phone;
            }
        }
        if (a == null) {
            out.fail("400", "活动不存在");
            return;
        } else if (a.canceled) {
            out.fail("400", "该活动已取消");
            return;
        } else if (State.isOver(a)) {
            out.fail("400", "该活动已结束");
            return;
        } else if (name.isEmpty() || phone.isEmpty()) {
            out.fail("400", "请填写姓名和手机号码");
            return;
        }
        for (State.SignUp s : st.signUps) {
            if (s.activity_id == a.id && (u != null ? s.user_id == u.id : s.phone.equals(phone))) {
                out.fail("400", "您已报名该活动");
                return;
            }
        }
        State.SignUp s = new State.SignUp();
        s.id = st.nextId();
        s.activity_id = a.id;
        s.user_id = u == null ? 0 : u.id;
        s.name = name;
        s.phone = phone;
        s.add_time = State.now();
        st.signUps.add(s);
        if (a.user_id != s.user_id) {
            st.inform(a.user_id, "活动报名", name + " 报名了您的活动《" + a.title + "》");
        }
        out.ok("报名成功");
    }

    private void myEntered(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        List<State.SignUp> list = new ArrayList<>();
        for (State.SignUp s : st.signUps) {
            if (s.user_id == u.id && st.activity(s.activity_id) != null) {
                list.add(s);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.SignUp s : page(list, r, data)) {
            JsonObject o = smallItem(st.activity(s.activity_id));
            o.addProperty("id", String.valueOf(s.id));
            o.addProperty("add_time", display(s.add_time));
            arr.add(o);
        }
        data.add("my_Entered", arr);
        out.ok("获取成功");
    }

    /** 某活动的报名名单 */
    private void checkEntered(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        int activityId = r.intParam("activity_id");
        List<State.SignUp> list = new ArrayList<>();
        for (State.SignUp s : st.signUps) {
            if (s.activity_id == activityId) {
                list.add(s);
            }
        }
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.SignUp s : page(list, r, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("name", s.name);
            o.addProperty("phone", s.phone);
            o.addProperty("add_time", display(s.add_time));
            arr.add(o);
        }
        data.add("entered_list", arr);
        out.ok("获取成功");
    }

    private void assessList(Req r, Reply out) {
        int activityId = r.intParam("activity_id");
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : st.comments) {
            if (c.activity_id == activityId) {
                list.add(c);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Comment c : page(list, r, data)) {
            State.User w = st.user(c.user_id);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.id));
            o.addProperty("head_img", w == null ? "" : w.head_img);
            o.addProperty("user_name", w == null ? "" : w.user_name);
            o.addProperty("add_time", String.valueOf(c.add_time));
            o.addProperty("content", c.content);
            o.addProperty("f_id", String.valueOf(c.user_id));
            arr.add(o);
        }
        data.add("assess_list", arr);
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 个人主页

    private void person(Req r, Reply out) {
        State.User p = st.user(r.intParam("user_id"));
        if (p == null) {
            out.fail("400", "用户不存在");
            return;
        }
        State.User viewer = st.sessionUser(r.session());
        JsonObject data = out.obj();
        JsonObject info = data.getAsJsonObject("info");
        info.addProperty("user_id", String.valueOf(p.id));
        info.addProperty("user_name", p.user_name);
        info.addProperty("head_img", p.head_img);
        info.addProperty("integral", String.valueOf(p.integral));
        info.addProperty("liveness", String.valueOf(p.liveness));
        info.addProperty("concern", String.valueOf(st.concernCount(p.id)));
        info.addProperty("fans", String.valueOf(st.fansCount(p.id)));
        info.addProperty("is_concern", viewer != null && st.follows(viewer.id, p.id) ? 2 : 1);
        info.addProperty("user_type", String.valueOf(st.userType(p.id)));
        info.addProperty("g_name", p.g_name);
        List<State.Activity> list = new ArrayList<>();
        for (State.Activity a : visible()) {
            if (a.user_id == p.id) {
                list.add(a);
            }
        }
        data.addProperty("activity_count", list.size());
        data.add("activity_list", rows(page(list, r, data), viewer));
        out.ok("获取成功");
    }
}
