/*
 * Backend stand-in for local runs and tests: the Article controller (the platform's article
 * lists: cat_id 1 about the platform, 6 FAQ). The article pages themselves are in Pages.
 */
package com.bradano.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class ArticleApi extends Api {

    ArticleApi(BackendServer server) {
        super(server);
    }

    @Override
    void register(Map<String, BackendServer.Route> routes) {
        route(routes, "Article/newsList", ArticleApi::listSkeleton, this::newsList);
    }

    private static JsonObject listSkeleton() {
        JsonObject o = new JsonObject();
        o.add("articleList", new JsonArray());
        return o;
    }

    private void newsList(Req r, Reply out) {
        int cat = r.intParam("cat_id");
        JsonArray arr = new JsonArray();
        for (State.Article a : st.articles) {
            if (a.cat_id == cat) {
                JsonObject o = new JsonObject();
                o.addProperty("article_id", String.valueOf(a.article_id));
                o.addProperty("title", a.title);
                arr.add(o);
            }
        }
        out.obj().add("articleList", arr);
        out.ok("获取成功");
    }
}
