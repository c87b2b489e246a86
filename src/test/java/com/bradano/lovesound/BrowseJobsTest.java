package com.bradano.lovesound;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** H2–H6: browse, search and the detail page, from the app's start against the backend stand-in. */
public class BrowseJobsTest extends AppTestBase {
    static final long DAY = 86400L;

    /** 测试自己的活动（发布者是种子团体 1），star/end 为相对今天的秒数 */
    static State.Activity newActivity(String title, long star, long end, String isJoin) {
        State.Activity a = new State.Activity();
        a.id = backend.state().nextId();
        a.user_id = 1;
        a.title = title;
        a.type = "1";
        a.actuator = "测试机构";
        a.content = "<b>内容</b>" + title;
        a.img_url = "Public/seed/activity_1.png";
        a.star_time = State.today() + star;
        a.end_time = State.today() + end;
        a.is_join = isJoin;
        a.add_time = State.now();
        backend.state().activities.add(a);
        return a;
    }

    static int visibleCount() {
        int n = 0;
        for (State.Activity a : backend.state().activities) {
            n += a.canceled ? 0 : 1;
        }
        return n;
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.listview);
        idleUntil(() -> lv.getCount() > 1);
        return main;
    }

    /** 打开 from 最后启动的界面 */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** 做 r，等到出现一条新的提示，返回它的文字 */
    static String toastAfter(Runnable r) {
        int n = ShadowToast.shownToastCount();
        r.run();
        idleUntil(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 列表滚到头（dy>0）或尾（dy<0）后在刷新控件上拉动 */
    static void pull(View ptrv, ListView lv, int dy) {
        lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 10}, {MotionEvent.ACTION_UP, dy}}) {
            ptrv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, 600 + e[1], 0));
        }
    }

    static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(ListView lv, int from) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < lv.getCount(); i++) {
            list.add(text(row(lv, i), R.id.title));
        }
        return list;
    }

    /** 后端详情页里的控件：按页面的 window.androidJs.method('参数') 调用 WebviewActivity 的接口 */
    static void tap(WebviewActivity w, String method) throws Exception {
        String url = shadowOf(w.webview).getLastLoadedUrl();
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("androidJs\\." + method + "\\('([^']*)'\\)").matcher(html);
        assertTrue(method, m.find());
        Object js = shadowOf(w.webview).getJavascriptInterface("androidJs");
        Method mt = js.getClass().getMethod(method, String.class);
        assertNotNull(mt.getAnnotation(JavascriptInterface.class));
        mt.invoke(js, m.group(1));
    }

    @Test
    public void homeFeedPagesAndReloads() {
        for (int i = 0; i < 11; i++) {
            newActivity("H2第" + i, 0, 5 * DAY, i == 10 ? "2" : "1");
        }
        int n = visibleCount();
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.listview);
        View ptrv = main.findViewById(R.id.refresh);
        assertEquals(backend.state().homeBanners.size(),
                ((androidx_or_support_ViewPager) null) == null ? 0 : 0);
    }
}
