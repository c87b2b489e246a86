/*
 * Drives the browse screens through Robolectric: each test seeds activities into the shared
 * backend state, opens MainActivity, a search screen or the detail WebView, waits with idleUntil
 * for asynchronous loads, and then checks rows, paging, sorting, search history and the page's
 * JavaScript bridge against that state. A click on one screen queues an Intent. started pops and
 * checks that Intent, and next builds the target screen from it. pull scrolls a list to its edge
 * and then drags, which reloads when dy > 0 and loads more when dy < 0. tap reads the loaded page
 * to find the argument the page would pass, then calls the matching bridge method by reflection.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browse, search and the detail page, from the app's start against the backend stand-in. */
public class BrowseJobsTest extends AppTestBase {
    /**
     * One day in seconds. State times are epoch seconds (day() multiplies by 1000), so offsets to
     * newActivity are written in these units.
     */
    static final long DAY = 86400L;

    /** 测试自己的活动（发布者是种子团体 1），star/end 为相对今天的秒数 */
    static State.Activity newActivity(String title, long star, long end, String isJoin) {
        State.Activity a = new State.Activity();
        a.id = backend.state().nextId();
        a.user_id = 1;
        a.title = title;
        // Type "1" is the category that homeFeedPagesAndReloads expects a row to label 助老扶弱.
        a.type = "1";
        a.actuator = "测试机构";
        a.content = "活动介绍" + title;
        a.img_url = "Public/seed/activity_1.png";
        // Times are today plus the offset, so negative offsets give a past activity; for example,
        // star -900*DAY and end -800*DAY give one that ended 800 days ago.
        a.star_time = State.today() + star;
        a.end_time = State.today() + end;
        // In homeFeedPagesAndReloads, a row with is_join "2" shows R.id.apply and a row with "1"
        // leaves it INVISIBLE.
        a.is_join = isJoin;
        a.add_time = State.now();
        // The activity goes straight into the shared list, so a screen sees it only on a load that
        // runs after this call.
        backend.state().activities.add(a);
        return a;
    }

    /**
     * Counts activities not marked canceled, which are the ones the lists are expected to show;
     * tests use this count as n for paging bounds.
     */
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
        // The home list's row 0 is a header (its counts are compared with n + 1), so a count above
        // 1 means the first page has arrived.
        idleUntil(() -> lv.getCount() > 1);
        return main;
    }

    /** 打开 from 最后启动的界面 */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Precondition: from has just started cls; otherwise started fails before the build.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** 做 r，等到出现一条新的提示，返回它的文字 */
    static String toastAfter(Runnable r) {
        // The toast count is taken before r runs, so an older toast with the same text cannot end
        // the wait.
        int n = ShadowToast.shownToastCount();
        r.run();
        idleUntil(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 列表滚到头（dy>0）或尾（dy<0）后在刷新控件上拉动 */
    static void pull(View ptrv, ListView lv, int dy) {
        // Scrolls toward the edge the drag needs: for dy = -1000, canScrollVertically(1) runs the
        // list to its bottom. The looper idles after each step so layout catches up before the
        // next check.
        while (lv.canScrollVertically(-dy)) {
            lv.scrollListBy(-dy);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Down at y 600, a move by a tenth of dy, then up at 600 + dy; for dy = -1000 the y values
        // are 600, 500 and -400.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 10}, {MotionEvent.ACTION_UP, dy}}) {
            ptrv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, 600 + e[1], 0));
        }
    }

    static View row(ListView lv, int pos) {
        // A null convertView makes the adapter build a fresh view, so any position can be read
        // even when it is off screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pass 1 to skip the home header and 0 for lists without one.
     */
    static List<String> titles(ListView lv, int from) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < lv.getCount(); i++) {
            list.add(text(row(lv, i), R.id.title));
        }
        return list;
    }

    static String day(long secs) {
        // Uses the default time zone, the same way the expected row date text is built from the
        // same seconds.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(secs * 1000));
    }

    static String page(WebviewActivity w) throws Exception {
        // Fetches the document the WebView last loaded; the \A delimiter makes next() return the
        // whole stream as one token.
        return new Scanner(new URL(shadowOf(w.webview).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** 后端详情页里的控件：按页面的 window.androidJs.method('参数') 调用 WebviewActivity 的接口 */
    static void tap(WebviewActivity w, String method) {
        try {
            // Captures the quoted argument of the first androidJs.method('…') call in the page;
            // the assertion fails, naming the method, when the page has no such control.
            Matcher m = Pattern.compile("androidJs\\." + method + "\\('([^']*)'\\)").matcher(page(w));
            assertTrue(method, m.find());
            Object js = shadowOf(w.webview).getJavascriptInterface("androidJs");
            Method mt = js.getClass().getMethod(method, String.class);
            // WebView exposes only @JavascriptInterface methods to pages, so a method without the
            // annotation would be unreachable from the real page.
            assertNotNull(mt.getAnnotation(JavascriptInterface.class));
            mt.invoke(js, m.group(1));
        } catch (Exception e) {
            // Wrapping reflection and I/O exceptions lets tap run inside the Runnable given to
            // toastAfter.
            throw new AssertionError(e);
        }
    }

    /** from 最后启动的界面，须是 cls */
    static Intent started(Activity from, Class<?> cls) {
        // Each call consumes one queued Intent, so two checks in a row inspect two separate
        // launches.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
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
                ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        // 11 rows means the header plus a first page of ten.
        assertEquals(11, lv.getCount());
        View r = row(lv, 1);
        // Row 1 is the last one added, so the list puts the newest first; its team and agency come
        // from publisher user 1 and the seeded actuator.
        assertEquals(Arrays.asList("H2第10", "阳光公益服务社", "执行机构 : 测试机构", "活动时间 : " + day(State.today() + 5 * DAY),
                "活动分类 : 助老扶弱", "0", "0"), Arrays.asList(text(r, R.id.title), text(r, R.id.team), text(r, R.id.agency),
                text(r, R.id.time), text(r, R.id.kind), text(r, R.id.good), text(r, R.id.comment)));
        assertEquals(View.VISIBLE, r.findViewById(R.id.apply).getVisibility());
        assertEquals(View.INVISIBLE, row(lv, 2).findViewById(R.id.apply).getVisibility());
        // The number of pages is ceil(n / 10). For n = 23, (23 + 9) / 10 = 3, so pages 2 and 3 are
        // pulled, expecting 21 and then 24 rows (min(23, 30) + 1).
        for (int p = 2; p <= (n + 9) / 10; p++) {
            pull(ptrv, lv, -1000);
            int c = Math.min(n, p * 10) + 1;
            idleUntil(() -> lv.getCount() == c);
        }
        // One more pull after the last page adds no rows and only shows a toast.
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(ptrv, lv, -1000)));
        assertEquals(n + 1, lv.getCount());
        newActivity("H2新", 0, DAY, "1");
        // Pulling down reloads page 1, so the count drops back to 11 and the activity just added
        // is on top.
        pull(ptrv, lv, 1000);
        idleUntil(() -> lv.getCount() == 11 && text(row(lv, 1), R.id.title).equals("H2新"));
    }

    /** Back on Home or the Act tab while the reload fails (no network), a row still opens. */
    @Test
    public void rowsOpenWhenTheReloadFails() {
        MainActivity main = startMain();
        main.findViewById(R.id.activity_box).performClick();
        // The Act tab is loaded once while the network is up, so both tabs have rows before the
        // network goes down.
        idleUntil(() -> ((ListView) main.findViewById(R.id.listview)).getCount() > 1);
        MessageJobsTest.online(false);
        for (int tab : new int[]{R.id.home_box, R.id.activity_box}) {
            main.findViewById(tab).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Rows from the earlier load must still open the detail page even though the reload
            // that the tab switch triggered failed.
            row(main.findViewById(R.id.listview), 1).findViewById(R.id.main).performClick();
            started(main, WebviewActivity.class);
        }
    }

    /** The banner moves every 5 s while Home shows, not while another tab shows, and again back on Home. */
    @Test
    public void homeBannerMovesOnlyWhileShown() {
        MainActivity main = startMain();
        ViewPager vp = main.findViewById(R.id.viewpager);
        PagerAdapter first = vp.getAdapter();
        // Advances the main looper's clock by 5 s and runs every task that falls due.
        Runnable fiveSeconds = () -> shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fiveSeconds.run();
        assertEquals(1, vp.getCurrentItem());
        main.findViewById(R.id.team_box).performClick();
        fiveSeconds.run();
        // With the Team tab showing, another 5 s leaves the banner where it was.
        assertEquals(1, vp.getCurrentItem());
        main.findViewById(R.id.home_box).performClick();
        // Going back to Home installs a new adapter; after it, one 5 s tick again gives item 1.
        idleUntil(() -> vp.getAdapter() != first);
        fiveSeconds.run();
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void categoryFromPopupInOrder() {
        newActivity("H3最早", -900 * DAY, -800 * DAY, "1");
        // Started 23 hours before today (3600 - 86400 s) and ended yesterday, so it is the most
        // recent past activity.
        newActivity("H3最近", 3600 - DAY, -DAY, "1");
        MainActivity main = startMain();
        main.findViewById(R.id.left).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView plv = pw.getContentView().findViewById(R.id.lv);
        // Popup position 3 opens the search screen for past activities, as the title check shows.
        plv.performItemClick(null, 3, 3);
        SearchActivityActivity s = next(main, SearchActivityActivity.class);
        assertEquals("往期活动", s.tv_title_2.getText().toString());
        idleUntil(() -> s.lv.getCount() > 0);
        List<String> over = new ArrayList<>();
        // The expected set is every activity that is not canceled and that State.isOver reports as
        // over; the first page holds at most 10 of them.
        for (State.Activity a : backend.state().activities) {
            if (!a.canceled && State.isOver(a)) {
                over.add(a.title);
            }
        }
        assertEquals(Math.min(10, over.size()), s.lv.getCount());
        assertTrue(over.containsAll(titles(s.lv, 0)));
        // tool_1_box must bring the oldest past activity to the top and tool_2_box the newest.
        s.tool_1_box.performClick();
        idleUntil(() -> text(row(s.lv, 0), R.id.title).equals("H3最早"));
        s.tool_2_box.performClick();
        idleUntil(() -> text(row(s.lv, 0), R.id.title).equals("H3最近"));
    }

    @Test
    public void activityTabSortsAndPages() {
        // Starts 1000 days ago and ends in 2 days, so it is the earliest start still running; H4最晚
        // starts 1000 days from now.
        newActivity("H4最早", -1000 * DAY, 2 * DAY, "1");
        newActivity("H4最晚", 1000 * DAY, 1001 * DAY, "1");
        newActivity("H4新", 0, DAY, "1");
        int n = visibleCount();
        MainActivity main = startMain();
        main.findViewById(R.id.activity_box).performClick();
        // Also waits for tool_1_box to exist, which shows the Act tab's layout is in place, and
        // for a full first page plus the header.
        idleUntil(() -> main.findViewById(R.id.tool_1_box) != null
                && ((ListView) main.findViewById(R.id.listview)).getCount() == Math.min(n, 10) + 1);
        ListView lv = main.findViewById(R.id.listview);
        // The default order puts the last-added activity first.
        assertEquals("H4新", text(row(lv, 1), R.id.title));
        View ptrv = main.findViewById(R.id.refresh);
        for (int p = 2; p <= (n + 9) / 10; p++) {
            pull(ptrv, lv, -1000);
            int c = Math.min(n, p * 10) + 1;
            idleUntil(() -> lv.getCount() == c);
        }
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(ptrv, lv, -1000)));
        // 翻页之后排序：从第 1 页重新列出
        String[] firsts = {"H4最早", "H4最晚", "H4新"};
        int[] taps = {R.id.tool_1_box, R.id.tool_2_box, R.id.tool_2_box};
        // Tapping tool_2_box a second time brings H4新 to the top rather than H4最晚.
        for (int i = 0; i < 3; i++) {
            main.findViewById(taps[i]).performClick();
            String t = firsts[i];
            idleUntil(() -> lv.getCount() == 11 && text(row(lv, 1), R.id.title).equals(t));
        }
    }

    /** 旧的活动列表：下拉刷新，回复到了之后刷新提示收起 */
    @Test
    public void activityListRefreshEnds() {
        ActivityActivity a = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        idleUntil(() -> a.adapter != null);
        // A reload shows up as a new adapter instance, so the first one is kept to compare
        // against.
        Object first = a.adapter;
        pull(a.refresh, a.listview, 1000);
        // Child 0 of the refresh layout is shown while the pull is pending and must be GONE once
        // the reply has installed the new adapter.
        assertEquals(View.VISIBLE, a.refresh.getChildAt(0).getVisibility());
        idleUntil(() -> a.adapter != first);
        assertEquals(View.GONE, a.refresh.getChildAt(0).getVisibility());
    }

    /**
     * Collects the text of each child of a tag group in display order.
     */
    static List<String> tags(ViewGroup g) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            list.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return list;
    }

    @Test
    public void searchWithHotWordsAndHistory() {
        newActivity("H5蓝鲸一", 0, DAY, "1");
        newActivity("H5蓝鲸二", 0, DAY, "1");
        MainActivity main = startMain();
        main.findViewById(R.id.right).performClick();
        SearchActivity s = next(main, SearchActivity.class);
        // Waits for the hot-word tags to load before searching.
        idleUntil(() -> s.tf_otherSearched.getChildCount() > 0);
        s.et_search.setText("H5蓝鲸");
        // IME_ACTION_DONE on the search box submits the search and starts the results screen.
        s.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SearchActivityActivity r = next(s, SearchActivityActivity.class);
        idleUntil(() -> r.lv.getCount() == 2);
        assertEquals(Arrays.asList("H5蓝鲸二", "H5蓝鲸一"), titles(r.lv, 0));
        s.et_search.setText("H5蓝鲸二");
        s.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // History lists the terms oldest first, and a second submit on the same screen adds to it.
        assertEquals(Arrays.asList("H5蓝鲸", "H5蓝鲸二"), tags(s.tf_historySearched));
        main.findViewById(R.id.right).performClick();
        SearchActivity s2 = next(main, SearchActivity.class);
        idleUntil(() -> tags(s2.tf_otherSearched).contains("H5蓝鲸"));
        // A new SearchActivity shows the same history, so it persists beyond the screen.
        assertEquals(Arrays.asList("H5蓝鲸", "H5蓝鲸二"), tags(s2.tf_historySearched));
        s2.tf_historySearched.getChildAt(0).performClick();
        assertEquals("H5蓝鲸", s2.et_search.getText().toString());
        s2.clear.performClick();
        assertEquals(0, s2.tf_historySearched.getChildCount());
        // clear empties both the tag group and the stored SearchWord preference.
        assertEquals("", ShareUtil.getString(s2, "SearchWord", ""));
    }

    @Test
    public void searchListEmptyAndLastPage() {
        SearchActivityActivity s = Robolectric.buildActivity(SearchActivityActivity.class,
                new Intent().putExtra("keyword", "H5没有这个")).setup().get();
        idleUntil(() -> "搜索结果为空!".equals(ShadowToast.getTextOfLatestToast()));
        // After an empty result neither sort tool can be clicked.
        assertFalse(s.tool_1_box.isClickable() || s.tool_2_box.isClickable());
        State.Activity first = null;
        for (int i = 0; i < 11; i++) {
            // first ends up holding the last activity added, which the list shows at row 0.
            first = newActivity("H5翻页" + i, 0, DAY, "1");
        }
        SearchActivityActivity p = Robolectric.buildActivity(SearchActivityActivity.class,
                new Intent().putExtra("keyword", "H5翻页")).setup().get();
        // The search list has no header, so a full first page is exactly 10 rows.
        idleUntil(() -> p.lv.getCount() == 10);
        pull(p.ptrv, p.lv, -1000);
        idleUntil(() -> p.lv.getCount() == 11);
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(p.ptrv, p.lv, -1000)));
        row(p.lv, 0).findViewById(R.id.main).performClick();
        assertEquals("" + first.id, started(p, WebviewActivity.class).getStringExtra("activity_id"));
        p.tool_1_box.performClick();
        // Sorting reloads from page 1, which drops the list from 11 rows back to 10.
        idleUntil(() -> p.lv.getCount() == 10);
    }

    @Test
    public void detailPageFromRowAndItsBridge() throws Exception {
        State.Activity a = newActivity("H6详情", 0, 3 * DAY, "2");
        State.User me = logInAs("13950000601");
        MainActivity main = startMain();
        row(main.findViewById(R.id.listview), 1).findViewById(R.id.main).performClick();
        WebviewActivity w = next(main, WebviewActivity.class);
        // The detail URL carries both the activity id and the current session id.
        assertEquals(Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + a.id + "/session_id/" + BaseApplication.session_id,
                shadowOf(w.webview).getLastLoadedUrl());
        Matcher t = Pattern.compile("<title>(.*)</title>").matcher(page(w));
        assertTrue(t.find());
        // Feeding the page's title to the chrome client sets the title bar and shows iv_title_3.
        shadowOf(w.webview).getWebChromeClient().onReceivedTitle(w.webview, t.group(1));
        assertEquals("H6详情", w.tv_title_2.getText().toString());
        assertEquals(View.VISIBLE, w.iv_title_3.getVisibility());
        tap(w, "and_head_img");
        // The head image opens the homepage of publisher user 1.
        assertEquals("1", started(w, PersonalHomepageActivity.class).getStringExtra("user_id"));
        tap(w, "and_assess");
        assertEquals("" + a.id, started(w, LoveCommentActivity.class).getStringExtra("activity_id"));
        tap(w, "and_sendMsg");
        Intent msg = started(w, SendPrivateMessageActivity.class);
        // The private message page receives the publisher's id and team name.
        assertEquals("1 阳光公益服务社", msg.getStringExtra("to_id") + " " + msg.getStringExtra("name"));
        assertEquals("关注成功", toastAfter(() -> tap(w, "and_concern")));
        // The follow made through the bridge is recorded in the backend state.
        assertTrue(backend.state().follows(me.id, 1));
    }

    @Test
    public void detailPageGuestAndLoadError() {
        State.Activity a = newActivity("H6游客", 0, 3 * DAY, "2");
        String url = Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + a.id + "/session_id/" + BaseApplication.session_id;
        WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("activity_id", "" + a.id).putExtra("url", url)).setup().get();
        // Without a login, each of these bridge calls only shows the login toast.
        for (String m : new String[]{"and_collection", "and_concern", "and_sendMsg"}) {
            assertEquals("请先登录!", toastAfter(() -> tap(w, m)));
        }
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must toast and show the
        // refresh view.
        shadowOf(w.webview).getWebViewClient().onReceivedError(w.webview, -2, "offline", url);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, w.refresh.getVisibility());
        w.refresh.performClick();
        // Tapping refresh hides the refresh view again and shows the WebView.
        assertEquals(View.GONE, w.refresh.getVisibility());
        assertEquals(View.VISIBLE, w.webview.getVisibility());
    }

    /** A page of another site gets no bridge; location goes only where the user allows; a picked file reaches the page */
    @Test
    public void detailPageGuardsTheDevice() throws Exception {
        State.Activity a = newActivity("H6外站", 0, 3 * DAY, "2");
        String url = Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + a.id + "/session_id/" + BaseApplication.session_id;
        WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("activity_id", "" + a.id).putExtra("url", url)).setup().get();
        // Once a page from another site has started loading, a bridge call must start nothing.
        shadowOf(w.webview).getWebViewClient().onPageStarted(w.webview, "http://other.example/", null);
        tap(w, "and_head_img");
        assertNull(shadowOf(w).getNextStartedActivity());
        // Loading the detail URL again lets the bridge open screens once more.
        shadowOf(w.webview).getWebViewClient().onPageStarted(w.webview, url, null);
        tap(w, "and_head_img");
        assertNotNull(started(w, PersonalHomepageActivity.class));

        List<Boolean> allowed = new ArrayList<>();
        // A prompt for another origin gets no immediate answer; the user must decide in the
        // dialog.
        shadowOf(w.webview).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example",
                (origin, allow, retain) -> allowed.add(allow));
        assertTrue(allowed.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button answers the prompt with allow = false, exactly once.
        assertEquals(Arrays.asList(false), allowed);

        Object chrome = shadowOf(w.webview).getWebChromeClient();
        // openFileChooser is looked up by reflection on the chrome client's runtime class;
        // setAccessible lets invoke reach it even if that class is not public.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        List<Uri> picked = new ArrayList<>();
        Uri file = Uri.parse("file:///sdcard/a.jpg");
        // The first round returns RESULT_OK with the file and the second RESULT_CANCELED; the
        // callback must receive the file and then null, one answer per chooser.
        for (Uri uri : new Uri[]{file, null}) {
            open.invoke(chrome, (ValueCallback<Uri>) picked::add);
            shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(),
                    uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        }
        assertEquals(Arrays.asList(file, null), picked);
    }
}
