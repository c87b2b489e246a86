/*
 * Backend stand-in for local runs and tests: the Member controller (profile, daily sign-in, steps
 * exchange, avatar, group applications, likes, favourites, comments, follows, messages,
 * feedback, group list).
 */
package com.bradano.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MemberApi extends Api {

    MemberApi(BackendServer server) {
        super(server);
    }

    @Override
    void register(Map<String, BackendServer.Route> routes) {
        route(routes, "Member/index", Api::obj, this::index);
        route(routes, "Member/dailySign", Api::obj, this::dailySign);
        route(routes, "Member/changeWalk", Api::obj, this::changeWalk);
        route(routes, "Member/update_username", Api::obj, (r, out) -> update(r, out, "user_name"));
        route(routes, "Member/update_email", Api::obj, (r, out) -> update(r, out, "email"));
        route(routes, "Member/update_name", Api::obj, (r, out) -> update(r, out, "name"));
        route(routes, "Member/update_idcode", Api::obj, (r, out) -> update(r, out, "idcode"));
        route(routes, "Member/update_phone", Api::obj, (r, out) -> update(r, out, "phone"));
        route(routes, "Member/updatePass", Api::obj, this::updatePass);
        route(routes, "Member/update_head", Api::obj, this::updateHead);
        route(routes, "Member/Applyingroups", Api::obj, (r, out) -> applyGroup(r, out, false));
        route(routes, "Member/edit_Applyingroups", Api::obj, (r, out) -> applyGroup(r, out, true));
        route(routes, "Member/usergroups", () -> paged("user_list"), this::userGroups);
        route(routes, "Member/click_like", Api::obj, this::clickLike);
        route(routes, "Member/add_collection", Api::obj, this::addCollection);
        route(routes, "Member/del_collection", Api::obj, this::delCollection);
        route(routes, "Member/my_collection", () -> paged("collection_list"), this::myCollection);
        route(routes, "Member/add_assess", Api::obj, this::addAssess);
        route(routes, "Member/my_assess", () -> paged("assess_list"), this::myAssess);
        route(routes, "Member/add_concern", Api::obj, this::addConcern);
        route(routes, "Member/del_concern", Api::obj, this::delConcern);
        route(routes, "Member/my_concern", () -> paged("list"), this::myConcern);
        route(routes, "Member/add_message", Api::obj, this::addMessage);
        route(routes, "Member/my_msg", () -> paged("msg_list"), this::myMsg);
        route(routes, "Member/del_msg", Api::obj, this::delMsg);
        route(routes, "Member/add_msg", Api::obj, this::addFeedback);
        route(routes, "Member/msg_list", () -> paged("msg_list"), this::feedbackList);
    }

    // ---------------------------------------------------------------- 会员信息

    private void index(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        out.data = userData(u);
        out.ok("获取成功");
    }

    /** 每日签到：声波 +5，活跃值 +1 */
    private void dailySign(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        String today = day(State.now());
        if (today.equals(u.signDay)) {
            out.fail("400", "你已签到，请明天再签");
            return;
        }
        u.signDay = today;
        u.integral += 5;
        u.liveness += 1;
        out.ok("签到成功，声波+5");
    }

    /** 步数兑换声波：每 100 步 1 声波 */
    private void changeWalk(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        int walk;
        try {
            walk = Integer.parseInt(r.param("Walk_num").trim());
        } catch (NumberFormatException e) {
            walk = -1;
        }
        if (walk < 0 || walk % 100 != 0) {
            out.fail("400", "请输入100的倍数!");
            return;
        }
        u.integral += walk / 100;
        out.ok("兑换成功，声波+" + (walk / 100));
    }

    private void update(Req r, Reply out, String field) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        String v = r.param(field).trim();
        switch (field) {
            case "user_name":
                if (v.isEmpty()) {
                    out.fail("400", "用户名不能为空");
                    return;
                }
                u.user_name = v;
                break;
            case "email":
                u.email = v;
                break;
            case "name":
                u.name = v;
                break;
            case "idcode":
                u.idcode = v;
                break;
            case "phone":
                State.User other = st.userByPhone(v);
                if (!v.matches("1\\d{10}")) {
                    out.fail("400", "请填写正确的手机号码");
                    return;
                } else if (other != null && other != u) {
                    out.fail("400", "该手机号已被使用");
                    return;
                }
                u.phone = v;
                break;
            default:
                break;
        }
        out.ok("修改成功");
    }

    private void updatePass(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        String pw = r.param("new_password");
        if (!u.password.equals(r.param("password"))) {
            out.fail("400", "原密码错误");
        } else if (pw.length() < 6) {
            out.fail("400", "新密码不能少于6位");
        } else if (!pw.equals(r.param("cfm_password"))) {
            out.fail("400", "两次密码不一致");
        } else {
            u.password = pw;
            out.ok("密码修改成功，请重新登录");
        }
    }

    private void updateHead(Req r, Reply out) throws IOException {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        Req.Upload img = r.files.get("head_img");
        if (img == null || img.bytes.length == 0) {
            out.fail("400", "请选择头像");
            return;
        }
        u.head_img = server.store(img);
        out.ok("头像修改成功");
    }

    /** 申请或修改公益团体：字段与证明图片整组替换，状态回到审核中（"1"），由管理员改为 "2" 或 "3" */
    private void applyGroup(Req r, Reply out, boolean edit) throws IOException {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        TreeMap<Integer, Req.Upload> imgs = new TreeMap<>();
        for (Req.Upload f : r.files.values()) {
            if (f.field.startsWith("g_comfirimg") && f.bytes.length > 0) {
                String idx = f.field.replaceAll("\\D", "");
                imgs.put(idx.isEmpty() ? imgs.size() : Integer.parseInt(idx), f);
            }
        }
        if (!edit && !"0".equals(u.name_check)) {
            out.fail("400", "您已提交过公益团体申请");
            return;
        } else if (edit && "0".equals(u.name_check)) {
            out.fail("400", "您还没有申请公益团体");
            return;
        }
        for (String k : new String[]{"g_name", "g_address", "g_responsible", "g_contact", "g_idcord"}) {
            if (r.param(k).trim().isEmpty()) {
                out.fail("400", "请填写完整的团体信息");
                return;
            }
        }
        if (imgs.isEmpty()) {
            out.fail("400", "请上传证明材料");
            return;
        }
        u.g_name = r.param("g_name").trim();
        u.g_address = r.param("g_address").trim();
        u.g_responsible = r.param("g_responsible").trim();
        u.g_contact = r.param("g_contact").trim();
        u.g_idcord = r.param("g_idcord").trim();
        List<String> paths = new ArrayList<>();
        for (Req.Upload f : imgs.values()) {
            paths.add(server.store(f));
        }
        u.g_comfirimg.clear();
        u.g_comfirimg.addAll(paths);
        u.name_check = "1";
        st.inform(u.id, "公益团体申请已提交", "您的公益团体「" + u.g_name + "」申请已提交，请等待平台审核。");
        out.ok(edit ? "修改成功，请等待审核" : "申请已提交，请等待审核");
    }

    /** 已认证的公益团体列表，keyword 按团体名或用户名筛选 */
    private void userGroups(Req r, Reply out) {
        String keyword = r.param("keyword").trim();
        List<State.User> list = new ArrayList<>();
        for (State.User u : st.users) {
            if ("3".equals(u.name_check)
                    && (keyword.isEmpty() || u.g_name.contains(keyword) || u.user_name.contains(keyword))) {
                list.add(u);
            }
        }
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.User u : page(list, r, data)) {
            int count = 0;
            for (State.Activity a : st.activities) {
                if (a.user_id == u.id && !a.canceled) {
                    count++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_id", String.valueOf(u.id));
            o.addProperty("user_name", u.user_name);
            o.addProperty("head_img", u.head_img);
            o.addProperty("g_name", u.g_name);
            o.addProperty("g_address", u.g_address);
            o.addProperty("user_type", "2");
            o.addProperty("integral", String.valueOf(u.integral));
            o.addProperty("liveness", String.valueOf(u.liveness));
            o.addProperty("concern", String.valueOf(st.concernCount(u.id)));
            o.addProperty("fans", String.valueOf(st.fansCount(u.id)));
            o.addProperty("activity_count", String.valueOf(count));
            arr.add(o);
        }
        data.add("user_list", arr);
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 点赞、收藏、评论

    private void clickLike(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = st.activity(r.intParam("activity_id"));
        if (a == null) {
            out.fail("400", "活动不存在");
        } else if (st.liked(a, u.id)) {
            out.fail("400", "您已经赞过了");
        } else {
            State.Like l = new State.Like();
            l.activity_id = a.id;
            l.user_id = u.id;
            l.add_time = State.now();
            st.likes.add(l);
            out.ok("点赞成功");
        }
    }

    private void addCollection(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = st.activity(r.intParam("c_id"));
        if (a == null) {
            out.fail("400", "活动不存在");
        } else if (st.collected(a.id, u.id)) {
            out.fail("400", "您已收藏过该活动");
        } else {
            State.Favourite f = new State.Favourite();
            f.activity_id = a.id;
            f.user_id = u.id;
            f.add_time = State.now();
            st.favourites.add(f);
            out.ok("收藏成功");
        }
    }

    private void delCollection(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        final int id = r.intParam("c_id");
        if (st.favourites.removeIf(f -> f.activity_id == id && f.user_id == u.id)) {
            out.ok("已取消收藏");
        } else {
            out.fail("400", "您未收藏该活动");
        }
    }

    private void myCollection(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        List<State.Favourite> list = new ArrayList<>();
        for (State.Favourite f : st.favourites) {
            if (f.user_id == u.id && st.activity(f.activity_id) != null) {
                list.add(f);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.activity_id, b.add_time, b.activity_id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Favourite f : page(list, r, data)) {
            JsonObject o = smallItem(st.activity(f.activity_id));
            o.addProperty("c_id", String.valueOf(f.activity_id));
            arr.add(o);
        }
        data.add("collection_list", arr);
        out.ok("获取成功");
    }

    /** 评论活动；发布者收到一条评论通知（msg_type 2） */
    private void addAssess(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.Activity a = st.activity(r.intParam("activity_id"));
        String content = r.param("content").trim();
        if (a == null) {
            out.fail("400", "活动不存在");
            return;
        } else if (content.isEmpty()) {
            out.fail("400", "评论内容不能为空");
            return;
        }
        State.Comment c = new State.Comment();
        c.id = st.nextId();
        c.activity_id = a.id;
        c.user_id = u.id;
        c.content = content;
        c.add_time = State.now();
        st.comments.add(c);
        if (a.user_id != u.id) {
            State.Message m = new State.Message();
            m.id = st.nextId();
            m.msg_type = 2;
            m.to_id = a.user_id;
            m.from_id = u.id;
            m.title = u.user_name + " 评论了《" + a.title + "》";
            m.content = content;
            m.add_time = c.add_time;
            st.messages.add(m);
        }
        out.ok("评论成功");
    }

    private void myAssess(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : st.comments) {
            if (c.user_id == u.id && st.activity(c.activity_id) != null) {
                list.add(c);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Comment c : page(list, r, data)) {
            State.Activity a = st.activity(c.activity_id);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.id));
            o.addProperty("activity_id", String.valueOf(a.id));
            o.addProperty("title", a.title);
            o.addProperty("head_img", a.img_url);
            o.addProperty("content", c.content);
            o.addProperty("add_time", display(c.add_time));
            arr.add(o);
        }
        data.add("assess_list", arr);
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 关注

    private void addConcern(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.User to = st.user(r.intParam("user_id"));
        if (to == null) {
            out.fail("400", "用户不存在");
        } else if (to.id == u.id) {
            out.fail("400", "不能关注自己");
        } else if (st.follows(u.id, to.id)) {
            out.fail("400", "您已经关注了TA");
        } else {
            State.Follow f = new State.Follow();
            f.from_id = u.id;
            f.to_id = to.id;
            f.add_time = State.now();
            st.follows.add(f);
            st.inform(to.id, "新的关注", u.user_name + " 关注了你");
            out.ok("关注成功");
        }
    }

    private void delConcern(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        final int to = r.intParam("user_id");
        if (st.follows.removeIf(f -> f.from_id == u.id && f.to_id == to)) {
            out.ok("已取消关注");
        } else {
            out.fail("400", "您还没有关注TA");
        }
    }

    /** type 1 我关注的人，type 2 互相关注的好友 */
    private void myConcern(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        boolean mutual = "2".equals(r.param("type"));
        List<State.Follow> list = new ArrayList<>();
        for (State.Follow f : st.follows) {
            if (f.from_id == u.id && st.user(f.to_id) != null && (!mutual || st.follows(f.to_id, u.id))) {
                list.add(f);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.to_id, b.add_time, b.to_id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Follow f : page(list, r, data)) {
            State.User p = st.user(f.to_id);
            JsonObject o = new JsonObject();
            o.addProperty("to_id", String.valueOf(p.id));
            o.addProperty("user_name", p.user_name);
            o.addProperty("head_img", p.head_img);
            arr.add(o);
        }
        data.add("list", arr);
        out.ok("获取成功");
    }

    // ---------------------------------------------------------------- 消息

    /** 私信：收件人的 msg_type 3 */
    private void addMessage(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        State.User to = st.user(r.intParam("to_id"));
        if (to == null) {
            out.fail("400", "用户不存在");
        } else if (r.param("content").trim().isEmpty()) {
            out.fail("400", "私信内容不能为空");
        } else {
            State.Message m = new State.Message();
            m.id = st.nextId();
            m.msg_type = 3;
            m.to_id = to.id;
            m.from_id = u.id;
            m.title = r.param("title").trim();
            m.content = r.param("content").trim();
            m.add_time = State.now();
            st.messages.add(m);
            out.ok("发送成功");
        }
    }

    /** msg_type 1 平台活动消息，2 评论通知，3 私信，4 系统通知 */
    private void myMsg(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        int type = r.intParam("msg_type");
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        if (type == 1) {
            List<State.Notice> list = new ArrayList<>(st.notices);
            list.sort((a, b) -> newestFirst(a.add_time, a.article_id, b.add_time, b.article_id));
            for (State.Notice n : page(list, r, data)) {
                JsonObject o = new JsonObject();
                o.addProperty("article_id", String.valueOf(n.article_id));
                o.addProperty("title", n.title);
                o.addProperty("short", n.shortText);
                o.addProperty("content", n.content);
                o.addProperty("add_time", String.valueOf(n.add_time));
                arr.add(o);
            }
        } else {
            List<State.Message> list = st.messagesOf(u.id, type);
            list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
            for (State.Message m : page(list, r, data)) {
                State.User from = st.user(m.from_id);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(m.id));
                o.addProperty("title", m.title);
                o.addProperty("content", m.content);
                if (type == 2 || type == 3) {
                    o.addProperty("head_img", from == null ? "" : from.head_img);
                    o.addProperty("from_id", String.valueOf(m.from_id));
                }
                if (type == 3) {
                    o.addProperty("username", from == null ? "" : from.user_name);
                }
                // 评论通知的时间直接显示，其余为时间戳
                o.addProperty("add_time", type == 2 ? display(m.add_time) : String.valueOf(m.add_time));
                arr.add(o);
            }
        }
        data.add("msg_list", arr);
        out.ok("获取成功");
    }

    private void delMsg(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        final int id = r.intParam("id");
        final int type = r.intParam("type");
        if (st.messages.removeIf(m -> m.id == id && m.to_id == u.id && m.msg_type == type)) {
            out.ok("删除成功");
        } else {
            out.fail("400", "消息不存在");
        }
    }

    /** 留言反馈：type 1 投诉，2 建议 */
    private void addFeedback(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        if (r.param("title").trim().isEmpty() || r.param("content").trim().isEmpty()) {
            out.fail("400", "请填写标题和内容");
            return;
        }
        State.Feedback f = new State.Feedback();
        f.id = st.nextId();
        f.user_id = u.id;
        f.type = r.param("type");
        f.title = r.param("title").trim();
        f.content = r.param("content").trim();
        f.add_time = State.now();
        st.feedbacks.add(f);
        out.ok("留言成功，感谢您的反馈");
    }

    private void feedbackList(Req r, Reply out) {
        State.User u = needUser(r, out);
        if (u == null) {
            return;
        }
        List<State.Feedback> list = new ArrayList<>();
        for (State.Feedback f : st.feedbacks) {
            if (f.user_id == u.id) {
                list.add(f);
            }
        }
        list.sort((a, b) -> newestFirst(a.add_time, a.id, b.add_time, b.id));
        JsonObject data = out.obj();
        JsonArray arr = new JsonArray();
        for (State.Feedback f : page(list, r, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(f.id));
            o.addProperty("type", f.type);
            o.addProperty("title", f.title);
            o.addProperty("content", f.content);
            o.addProperty("add_time", String.valueOf(f.add_time));
            arr.add(o);
        }
        data.add("msg_list", arr);
        out.ok("获取成功");
    }
}
