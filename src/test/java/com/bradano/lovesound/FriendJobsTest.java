/*
 * Tests friend and follow flows: users come from logInAs, with the acting user created last, and
 * follow links are written straight into the backend state's follows list. Screens are reached
 * through MessageJobsTest's helpers (me, open, homepage, confirm), and the detail page's bridge is
 * called directly on its inner callback class. Each test checks both what the screen shows and
 * what state.follows and the user's messages hold afterwards.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.bradano.lovesound.MessageJobsTest.confirm;
import static com.bradano.lovesound.MessageJobsTest.homepage;
import static com.bradano.lovesound.MessageJobsTest.me;
import static com.bradano.lovesound.MessageJobsTest.open;
import static com.bradano.lovesound.MessageJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends: my friends, follow and unfollow; the detail page's bridge. */
public class FriendJobsTest extends AppTestBase {

    /** Me → attention_box lists whom I follow, the second tab the mutual ones; a row opens the homepage. */
    @Test
    public void myFriendsInTwoTabs() throws Exception {
        State.User b = logInAs("13980008052");
        State.User c = logInAs("13980008053");
        State.User a = logInAs("13980008051");
        // a follows b and c, but only b follows back, so the mutual tab should hold b alone.
        follow(a, b);
        follow(a, c);
        follow(b, a);
        MyFriendActivity friends = open(me(a.phone), R.id.attention_box);
        ListView follows = (ListView) friends.findViewById(R.id.lv);
        idleUntil(() -> follows.getAdapter() != null);
        String rows = text(follows.getAdapter().getView(0, null, follows)) + text(follows.getAdapter().getView(1, null, follows));
        assertEquals(2, follows.getCount());
        assertTrue(rows.contains(b.user_name) && rows.contains(c.user_name) && rows.contains("已关注"));
        // rl_friend switches to the mutual tab; the list is looked up again after the switch.
        friends.rl_friend.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView mutual = (ListView) friends.findViewById(R.id.lv);
        idleUntil(() -> mutual.getAdapter() != null);
        assertEquals(1, mutual.getCount());
        View row = mutual.getAdapter().getView(0, null, mutual);
        assertTrue(text(row).contains(b.user_name + "\n相互关注"));
        row.findViewById(R.id.rl_main).performClick();
        Intent i = shadowOf(friends).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("" + b.id, i.getStringExtra("user_id"));
    }

    /**
     * Homepage tv_follow follows (count, button, both users' lists); again, after the confirm, unfollows.
     * Each reloads the list of b's activities from page 1, though the user had pulled up to page 2.
     */
    @Test
    public void followAndUnfollowOnHomepage() throws Exception {
        State.User b = logInAs("13980008062");
        for (int i = 0; i < 11; i++) {
            // Eleven activities owned by b fill more than one 10-row page on b's homepage.
            BrowseJobsTest.newActivity("F2主页" + i, 0, BrowseJobsTest.DAY, "1").user_id = b.id;
        }
        State.User a = logInAs("13980008061");
        PersonalHomepageActivity home = homepage(b);
        assertEquals("0", home.tv_fans.getText().toString());
        // Pulling up loads page 2, giving 11 rows; this list has no header.
        BrowseJobsTest.pull(home.ptrv, home.lv, -1000);
        idleUntil(() -> home.lv.getCount() == 11);
        home.tv_follow.performClick();
        idleUntil(() -> "1".equals(home.tv_fans.getText().toString()));
        // The follow reloads b's activities from page 1, so the count is back to 10.
        assertEquals(10, home.lv.getCount());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", home.tv_follow.getText().toString());
        assertTrue(backend.state().follows(a.id, b.id));
        // b receives exactly one message of kind 4 that names a.
        assertEquals(1, backend.state().messagesOf(b.id, 4).stream().filter(m -> m.content.contains(a.user_name)).count());
        BrowseJobsTest.pull(home.ptrv, home.lv, -1000);
        idleUntil(() -> home.lv.getCount() == 11);
        // confirm accepts the dialog that unfollowing asks for.
        confirm(home.tv_follow);
        idleUntil(() -> "0".equals(home.tv_fans.getText().toString()));
        assertEquals(10, home.lv.getCount());
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", home.tv_follow.getText().toString());
        assertFalse(backend.state().follows(a.id, b.id));
    }

    /** A friend row's tv_unfollow, after its confirm, unfollows and the row goes. */
    @Test
    public void unfollowFromMyFriends() throws Exception {
        State.User b = logInAs("13980008072");
        State.User a = logInAs("13980008071");
        follow(a, b);
        MyFriendActivity friends = open(me(a.phone), R.id.my_friend);
        ListView lv = (ListView) friends.findViewById(R.id.lv);
        idleUntil(() -> lv.getAdapter() != null);
        // The row's tv_unfollow also needs the confirm dialog; accepting it removes the only row.
        confirm(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_unfollow));
        idleUntil(() -> lv.getCount() == 0);
        assertFalse(backend.state().follows(a.id, b.id));
    }

    /** The detail page's bridge: a guest gets 请先登录!; a user follows and opens the private message page. */
    @Test
    public void detailPageBridge() throws Exception {
        State.User b = logInAs("13980008082");
        // Clearing the login flag after creating b makes the first bridge calls run as a guest.
        BaseApplication.getInstance().setIsLogin(false);
        // The callback is built directly on a loaded page, so no tap on the page is involved.
        WebviewActivity.AndroidJsCallBack guest = web().new AndroidJsCallBack();
        // and_sendMsg takes the id and the name as one comma-separated argument.
        guest.and_sendMsg(b.id + "," + b.user_name);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        State.User a = logInAs("13980008081");
        WebviewActivity page = web();
        page.new AndroidJsCallBack().and_concern("" + b.id);
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state().follows(a.id, b.id));
        page.new AndroidJsCallBack().and_sendMsg(b.id + "," + b.user_name);
        Intent i = shadowOf(page).getNextStartedActivity();
        // Building the message screen from the started Intent shows the recipient's name in
        // tv_sendTo.
        SendPrivateMessageActivity send = Robolectric.buildActivity(SendPrivateMessageActivity.class, i).setup().get();
        assertEquals("留言给:" + b.user_name, send.tv_sendTo.getText().toString());
        assertEquals("" + b.id, i.getStringExtra("to_id"));
    }

    /**
     * Adds a follow link straight to the state, without going through the app.
     */
    private static void follow(State.User from, State.User to) {
        State.Follow f = new State.Follow();
        f.from_id = from.id;
        f.to_id = to.id;
        backend.state().follows.add(f);
    }

    private static WebviewActivity web() {
        // Only the url extra is given, which is enough for the bridge tests here.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", Contact.ACTIVITY_DETAIL_URL);
        return Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
    }
}
