/*
 * Backend stand-in for local runs and tests: the HTML pages the app's WebView opens, the
 * activity detail (Activity/detail/activity_id/N/session_id/S, whose controls call the
 * window.androidJs bridge of WebviewActivity) and the articles (Article/newsDetail/article_id/N).
 */
package com.bradano.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Pages {
    private final BackendServer server;
    private final State st;

    Pages(BackendServer server) {
        this.server = server;
        this.st = server.state();
    }

    /** 该路径的页面，不是页面时返回 null */
    String page(String path) {
        String[] seg = path.split("/");
        if (seg.length < 2) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 2; i + 1 < seg.length; i += 2) {
            params.put(seg[i], seg[i + 1]);
        }
        String action = seg[0] + "/" + seg[1];
        if ("Activity/detail".equals(action)) {
            synchronized (st) {
                return activity(num(params.get("activity_id")), params.containsKey("session_id") ? params.get("session_id") : "");
            }
        } else if ("Article/newsDetail".equals(action)) {
            return article(num(params.get("article_id")));
        }
        return null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** 段落：按行分成 <p> */
    private static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                sb.append("<p>").append(esc(line.trim())).append("</p>\n");
            }
        }
        return sb.toString();
    }

    /** JS 字符串参数：去掉会打断调用的字符 */
    private static String js(String s) {
        return esc(s.replace("\\", "").replace("'", "").replace("\"", ""));
    }

    private static String call(String method, String arg) {
        return "window.androidJs." + method + "('" + js(arg) + "')";
    }

    private String head(String title) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + esc(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:0;padding:12px;color:#333;}"
                + "img.cover{width:100%;} .row{margin:6px 0;} .bar button{margin:4px 4px 4px 0;padding:6px 10px;}"
                + ".user{display:flex;align-items:center;} .user img{width:40px;height:40px;border-radius:20px;margin-right:8px;}"
                + ".comment{border-top:1px solid #eee;padding:6px 0;} .muted{color:#999;font-size:12px;}</style>\n"
                + "</head>\n<body>\n";
    }

    private String activity(int id, String sessionId) {
        State.Activity a = st.activity(id);
        if (a == null) {
            return head("活动不存在") + "<p>该活动不存在或已删除。</p>\n</body>\n</html>\n";
        }
        State.User viewer = st.sessionUser(sessionId);
        State.User owner = st.user(a.user_id);
        String aid = String.valueOf(a.id);
        String uid = String.valueOf(a.user_id);
        String uname = owner == null ? "" : owner.user_name;
        State.ActivityType type = st.type(a.type);
        String status = a.canceled ? "已取消" : State.isOver(a) ? "已结束" : "进行中";
        StringBuilder sb = new StringBuilder(head(a.title));
        if (!a.img_url.isEmpty()) {
            sb.append("<img class=\"cover\" src=\"").append(esc(server.host() + a.img_url)).append("\">\n");
        }
        sb.append("<h2>").append(esc(a.title)).append("</h2>\n");
        sb.append("<div class=\"user\"><a onclick=\"").append(call("and_head_img", uid)).append("\">");
        if (owner != null && !owner.head_img.isEmpty()) {
            sb.append("<img src=\"").append(esc(server.host() + owner.head_img)).append("\">");
        }
        sb.append(esc(uname)).append("</a>");
        if (st.userType(a.user_id) == 2) {
            sb.append(" <span>V 认证公益团体</span>");
        }
        sb.append("</div>\n<div class=\"bar\">");
        boolean followed = viewer != null && st.follows(viewer.id, a.user_id);
        sb.append("<button onclick=\"").append(call("and_concern", uid)).append("\">")
                .append(followed ? "已关注" : "关注").append("</button>");
        // 客户端按 "," 拆分 "id,名字"
        sb.append("<button onclick=\"").append(call("and_sendMsg", uid + "," + uname.replace(",", "，")))
                .append("\">私信</button>");
        sb.append("</div>\n");
        sb.append("<div class=\"row\">活动分类：").append(esc(type == null ? "" : type.title)).append("</div>\n");
        sb.append("<div class=\"row\">活动时间：").append(Api.day(a.star_time)).append(" 至 ")
                .append(Api.day(a.end_time)).append("</div>\n");
        sb.append("<div class=\"row\">执行机构：").append(esc(a.actuator)).append("</div>\n");
        sb.append("<div class=\"row\">活动状态：").append(status).append("</div>\n");
        if (owner != null && !owner.g_contact.isEmpty()) {
            sb.append("<div class=\"row\">联系电话：<a href=\"tel:").append(esc(owner.g_contact)).append("\">")
                    .append(esc(owner.g_contact)).append("</a></div>\n");
        }
        if (!a.vedio_url.isEmpty()) {
            sb.append("<video controls width=\"100%\" src=\"").append(esc(server.host() + a.vedio_url))
                    .append("\"></video>\n");
        }
        sb.append("<div class=\"content\">\n").append(paragraphs(a.content)).append("</div>\n");
        boolean liked = viewer != null && st.liked(a, viewer.id);
        boolean collected = viewer != null && st.collected(a.id, viewer.id);
        sb.append("<div class=\"bar\">");
        sb.append("<button onclick=\"").append(call("and_clickLike", aid)).append("\">")
                .append(liked ? "已赞" : "赞").append(" ").append(st.likeCount(a)).append("</button>");
        sb.append("<button onclick=\"").append(call("and_collection", aid)).append("\">")
                .append(collected ? "已收藏" : "收藏").append("</button>");
        sb.append("<button onclick=\"").append(call("and_assess", aid)).append("\">评论 ")
                .append(st.commentCount(a.id)).append("</button>");
        sb.append("<button onclick=\"").append(call("and_share", aid)).append("\">分享</button>");
        if (!a.canceled && !State.isOver(a)) {
            sb.append("<button onclick=\"").append(call("and_onlineJoin", aid)).append("\">在线报名</button>");
        }
        sb.append("</div>\n");
        sb.append("<h3>爱心评论</h3>\n");
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : st.comments) {
            if (c.activity_id == a.id) {
                list.add(c);
            }
        }
        list.sort((x, y) -> Api.newestFirst(x.add_time, x.id, y.add_time, y.id));
        if (list.isEmpty()) {
            sb.append("<p class=\"muted\">还没有评论，快来说两句吧。</p>\n");
        }
        for (State.Comment c : list.subList(0, Math.min(3, list.size()))) {
            State.User w = st.user(c.user_id);
            sb.append("<div class=\"comment\"><a onclick=\"").append(call("and_head_img", String.valueOf(c.user_id)))
                    .append("\">").append(esc(w == null ? "" : w.user_name)).append("</a>：")
                    .append(esc(c.content)).append(" <span class=\"muted\">").append(Api.display(c.add_time))
                    .append("</span></div>\n");
        }
        sb.append("<p><a onclick=\"").append(call("and_moreAssess", aid)).append("\">查看全部评论</a></p>\n");
        sb.append("</body>\n</html>\n");
        return sb.toString();
    }

    private String article(int id) {
        State.Article a = st.article(id);
        if (a == null) {
            return head("文章不存在") + "<p>该文章不存在。</p>\n</body>\n</html>\n";
        }
        return head(a.title) + "<h2>" + esc(a.title) + "</h2>\n" + paragraphs(a.content) + "</body>\n</html>\n";
    }
}
