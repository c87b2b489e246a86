/*
 * Drives the app from the welcome screen to the Me tab and checks the update check, the about and
 * FAQ article lists, and the service-terms link against the test backend's state. fromMe and next
 * move from screen to screen by building the target activity from the intent the current screen
 * started last, so each click must start an activity before next is called. listsArticles compares
 * the rows of a list with the backend articles of one category, then taps the last row and passes
 * the result to opensArticle. opensArticle checks the URL loaded into the web view and the page
 * title the backend serves at that URL.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, about the platform, FAQ and service terms. */
public class PlatformPagesTest extends AppTestBase {

    /** Welcome → 随便看看 → Main → Me tab → the entry with this id. */
    static <T extends Activity> T fromMe(int entry, Class<T> cls) {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.findViewById(R.id.tv_look).performClick();
        MainActivity main = next(w, MainActivity.class);
        main.findViewById(R.id.my_box).performClick();
        // Runs the tab switch posted by the click, so that the entry view belongs to the Me page
        // when it is clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return next(main, cls);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so a second call on the same activity
        // returns the next started intent or null.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The web screen opened from a loads the article's page, whose title the backend serves. */
    static void opensArticle(Activity a, int id) throws Exception {
        WebviewActivity web = next(a, WebviewActivity.class);
        // The article id is appended directly to ARTICLEDETAIL_URL, so id 10 gives that URL
        // followed by "10".
        String url = Contact.ARTICLEDETAIL_URL + id;
        assertEquals(url, shadowOf(web.webview).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            // With the "\A" delimiter the Scanner returns the whole response body as a single
            // token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("<title>" + backend.state().article(id).title + "</title>"));
        }
    }

    /** The list shows the titles of the category's articles, and a row opens its article. */
    static void listsArticles(Activity a, ListView list, int cat) throws Exception {
        // The adapter is set only after the backend answers, so the checks below must wait for it.
        idleUntil(() -> list.getAdapter() != null);
        List<State.Article> arts = new ArrayList<>();
        // Keeps backend order, so the row-by-row check below requires the list to show a
        // category's articles in that same order.
        for (State.Article x : backend.state().articles) {
            if (x.cat_id == cat) {
                arts.add(x);
            }
        }
        assertEquals(arts.size(), list.getAdapter().getCount());
        for (int i = 0; i < arts.size(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
            assertEquals(arts.get(i).title, row.getText().toString());
        }
        // The category must have at least one article, because otherwise last is -1 and the
        // getView call below fails.
        int last = arts.size() - 1;
        // getView with a null convertView inflates a fresh row, and clicking its rl_item must
        // start the web screen.
        list.getAdapter().getView(last, null, list).findViewById(R.id.rl_item).performClick();
        opensArticle(a, arts.get(last).article_id);
    }

    @Test
    public void checkForUpdate() {
        AboutPlatformActivity about = fromMe(R.id.my_about, AboutPlatformActivity.class);
        idleUntil(() -> about.mlv_aboutPlatform.getAdapter() != null);
        about.rl_checkUpdate.performClick();
        // The loading dialog must be showing right after the click, and it must close only once
        // the main looper runs the reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals("当前是最新版本 v1.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutThePlatform() throws Exception {
        AboutPlatformActivity about = fromMe(R.id.my_about, AboutPlatformActivity.class);
        listsArticles(about, about.mlv_aboutPlatform, 1);
    }

    @Test
    public void commonQuestions() throws Exception {
        CommonQuestionActivity faq = fromMe(R.id.my_help, CommonQuestionActivity.class);
        listsArticles(faq, faq.mlv_commonQuestion, 6);
    }

    @Test
    public void serviceTerms() throws Exception {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Phone registration first passes through MainActivity, which then starts
        // RegisterActivity, so the two next calls must run in this order.
        w.findViewById(R.id.tv_phoneRegister).performClick();
        MainActivity main = next(w, MainActivity.class);
        RegisterActivity reg = next(main, RegisterActivity.class);
        reg.findViewById(R.id.tv_agreeCompanyRule).performClick();
        opensArticle(reg, 10);
        // the same link on the quick-register and bind screens of a third-party sign-in
        for (Class<? extends Activity> c : new Class[]{QuickRegisterActivity.class, QuickBindActivity.class}) {
            // These screens are built without an intent because the terms link needs no extras.
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.findViewById(R.id.tv_agreeCompanyRule).performClick();
            opensArticle(a, 10);
        }
    }
}
