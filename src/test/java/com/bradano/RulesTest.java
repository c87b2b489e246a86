/*
 * Checks, without any screen, the helper rules other tests lean on: which phone numbers, e-mail
 * addresses, ID card numbers and JSON strings CheckUtil accepts, the MD5 signature of a fixed
 * parameter map, a failed GET still answering its listener, Gson round-tripping a bean, TimeUtil's
 * conversions in both directions, and the feedback list adapter filling and reusing a row. Because
 * it extends AppTestBase, the backend is running and a session id has been fetched before each
 * test. Among the tests, only the failed GET waits on the main looper through idleUntil.
 */
package com.bradano;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradano.adapter.MessageFeedbackRecorLVAdapter;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.MessageFeedbackRecorLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on: input checks, the request signature, time conversions, list rows. */
public class RulesTest extends AppTestBase {

    @Test
    public void checkUtilAcceptsGoodAndRejectsBadInput() {
        assertTrue(CheckUtil.isMobile("13912345678"));
        // A number starting with 12 is refused, and so is a ten-digit one, so both the second
        // digit and the length of 11 matter.
        assertFalse(CheckUtil.isMobile("12912345678"));
        assertFalse(CheckUtil.isMobile("1391234567"));
        assertTrue(CheckUtil.isEmail("love.sound@example.com"));
        assertFalse(CheckUtil.isEmail("love.sound@example"));
        // Both the 18-character form ending in X and the 15-digit form pass, while an 18-digit
        // number ending in 1 is refused.
        assertTrue(CheckUtil.isIdCard("11010519491231002X"));
        assertTrue(CheckUtil.isIdCard("110105491231002"));
        assertFalse(CheckUtil.isIdCard("110105194912310021"));
        assertTrue(CheckUtil.isJson("{\"status\":\"200\"}"));
        assertFalse(CheckUtil.isJson("[1,2]"));
        assertTrue(CheckUtil.isJsonArray("[1,2]"));
        assertFalse(CheckUtil.isJsonArray("{\"status\":\"200\"}"));
        // An HTML error page passes neither the object check nor the array check.
        assertFalse(CheckUtil.isJson("<html>error</html>"));
        assertFalse(CheckUtil.isJsonArray("<html>error</html>"));
        // The tags go, the script body goes with its tag, and the leading space and trailing
        // newline are trimmed.
        assertEquals("大爱有声", CheckUtil.delHTMLTag(" <p>大爱<b>有声</b></p><script>alert(1)</script>\n"));
    }

    @Test
    public void md5SignMatchesTheKnownVector() {
        // TreeMap keeps its keys sorted, so the signature is the same whatever order the puts are
        // made in.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("session_id", "abc");
        map.put("p", "1");
        map.put("api_key", "YOUR_API_KEY_VALUE");
        assertEquals("0334EE01D26C6D2EE3081319CBD76BA7", MD5HttpUtil.Md5_Sign(map));
    }

    /** A failed GET with no cached reply still answers its listener, with null. */
    @Test
    public void failedGetWithoutCacheAnswersNull() {
        // got starts at a non-null marker so that idleUntil can tell a null answer apart from no
        // answer yet.
        String[] got = {"none"};
        // The path does not exist on the backend and nothing is cached under this request, so the
        // listener must still be called, with null.
        MD5HttpUtil.RequestGet(Contact.HOST + "No/such", new TreeMap<>(), RuntimeEnvironment.getApplication(),
                "rules", result -> got[0] = result, false);
        idleUntil(() -> got[0] == null);
    }

    @Test
    public void gsonUtilSerialisesTheEntity() {
        BaseBean bean = GsonUtil.getBean("{\"status\":\"200\",\"message\":\"ok\"}", BaseBean.class);
        // The output must equal the input exactly, so serialising adds no field and keeps status
        // before message.
        assertEquals("{\"status\":\"200\",\"message\":\"ok\"}", GsonUtil.getInstance().createString(bean));
    }

    @Test
    public void timeUtilConvertsBothWays() {
        // An empty pattern parses a date only; the result is in seconds, since 08:30 comes out as
        // 8*3600 + 30*60 = 30600 later.
        long day = TimeUtil.getDateToTimestamp("2017-07-14", "");
        long morning = TimeUtil.getDateToTimestamp("2017-07-14 08:30", "yyyy-MM-dd HH:mm");
        assertEquals(8 * 3600 + 30 * 60, morning - day);
        // Text that does not fit the pattern yields 0 rather than an exception.
        assertEquals(0, TimeUtil.getDateToTimestamp("14.07.2017", ""));
        // 10 digits are seconds, 13 digits milliseconds
        assertEquals("2017-07-14", TimeUtil.getDateToString(String.valueOf(day), ""));
        // morning*1000 has 13 digits, so it is read as milliseconds and still formats to 08:30.
        assertEquals("2017-07-14 08:30", TimeUtil.getDateToString(morning * 1000 + "", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void adapterRendersAndRecyclesRows() {
        long day = TimeUtil.getDateToTimestamp("2017-07-14", "");
        // add_time is a seconds string; the second row is 86400 seconds, one day, later, and is
        // shown as 2017-07-15.
        List<MessageFeedbackRecorLVBean.DataBean.MsgListBean> rows = new Gson().fromJson(
                "[{title:'投诉',add_time:'" + day + "',content:'内容一'},"
                        + "{title:'建议',add_time:'" + (day + 86400) + "',content:'内容二'}]",
                new TypeToken<List<MessageFeedbackRecorLVBean.DataBean.MsgListBean>>() {
                }.getType());
        MessageFeedbackRecorLVAdapter adapter = new MessageFeedbackRecorLVAdapter(rows,
                RuntimeEnvironment.getApplication(), R.layout.item_message_feedback_record);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals("投诉|2017-07-14|内容一", texts(row));
        // Passing the first row back as convertView must return that same view, refilled with the
        // second row's texts.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("建议|2017-07-15|内容二", texts(row));
        assertEquals(2, adapter.getCount());
    }

    private static String texts(View row) {
        // Joins the title, time and content texts with | so that a whole row is compared in one
        // assert.
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_time)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_content)).getText();
    }
}
