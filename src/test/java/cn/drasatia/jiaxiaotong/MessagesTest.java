/*
 * Drives the messages tab of MainActivity under Robolectric by pushing messages through
 * RongIMClient.push, then checks what reaches the jxt_msg table, the list adapter, the tab badge
 * and the notification manager. setUp resets the statics, starts the activity and switches to the
 * message tab, so each test begins with the HomeMessageViewAction it inspects. The helpers read
 * state back: rows() queries SQLite directly, adapter() unwraps the list's adapter, and badge()
 * reads the tab counter. Each gesture (pull-to-refresh, scroll to footer, button click) ends with
 * TestSupport.settle, so background loads and posted UI work finish before the asserts.
 */
package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.action.HomeMessageViewAction;
import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.db.SqliteDbHelper;

import hdz.base.DataMap;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab and the IM client that fills it (jobs 5 to 11). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Set again by setUp for every test: messages is the view action behind the message tab and
     * list is its ListView.
     */
    private MainActivity activity;
    private HomeMessageViewAction messages;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // reset has to run before start, so the previous test's preference singleton,
        // MainActivity.instance, service URL and user id do not carry into the new application.
        TestSupport.reset();
        activity = TestSupport.start();
        // Switching tabs makes getCurrentViewAction return the message tab's action, which the
        // cast on the next line depends on.
        activity.onTabClick(activity.findViewById(R.id.tab_message));
        messages = (HomeMessageViewAction) activity.getCurrentViewAction();
        list = messages.getView().findViewById(R.id.message_list_view);
    }

    /**
     * Sends one text from "teacher" and fails the test if the IM client refuses it; the 2 ms pause
     * keeps consecutive pushes apart in time.
     */
    private static void receive(String content, String uri) throws InterruptedException {
        assertTrue(RongIMClient.push(new Message("teacher", "0", new TextMessage(content, uri), 1000L)));
        Thread.sleep(2);
    }

    /**
     * The list wraps headers or footers in a HeaderViewListAdapter, so positions given to the
     * unwrapped adapter count message rows only.
     */
    private BaseAdapter adapter() {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Inflates a new row for the position, with no recycled view, and returns its descTv text,
     * which holds the message content.
     */
    private String content(int position) {
        View row = adapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.descTv)).getText().toString();
    }

    /**
     * Returns an empty string while the counter is hidden, so a state with nothing unread compares
     * as "" and not as "0".
     */
    private String badge() {
        TextView num = activity.findViewById(R.id.tab_message_num);
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
    }

    /**
     * Opens and closes a helper on every call; in these tests the last row in id order is the
     * newest message, which is the reverse of the list's order.
     */
    private List<DataMap> rows() {
        try (SqliteDbHelper helper = new SqliteDbHelper(activity)) {
            return helper.getDataList("select * from jxt_msg order by id", null);
        }
    }

    /**
     * Sends a drag from y=10 to y=600 through the list's own touch listener, advances the main
     * looper by one second so delayed refresh work runs, then settles for the background load.
     */
    private void pullToRefresh() throws InterruptedException {
        View.OnTouchListener touch = shadowOf(list).getOnTouchListener();
        touch.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
        touch.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
    }

    /**
     * With the footer selected, reports an idle scroll state straight to the action; this is what
     * loads the next page, up to ten rows at a time in the paging test.
     */
    private void scrollToFooter() throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        TestSupport.settle();
        messages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
    }

    /**
     * Clicks a view inside the message tab, then waits for the work the click starts.
     */
    private void click(int id) throws InterruptedException {
        messages.getView().findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void receivedTextIsStoredUnreadNotifiedAndCounted() throws Exception {
        // Pushes from a separate thread and joins it before settling, so the test checks that a
        // push arriving off the main thread still reaches the database, a notification and the
        // badge.
        Thread im = new Thread(() -> RongIMClient.push(
                new Message("teacher", "0", new TextMessage("明天开家长会", "http://127.0.0.1:1/n"), 1000L)));
        im.start();
        im.join();
        TestSupport.settle();
        List<DataMap> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("明天开家长会", rows.get(0).getString("msg_content"));
        assertEquals("0", rows.get(0).getString("is_read"));
        assertEquals("teacher", rows.get(0).getString("from_user_id"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("jiaxiaotong", shown.get(0).getChannelId());
        assertEquals("1", badge());

        // A content that is not a TextMessage is still accepted, since push returns true, but it
        // stores no row, so the count stays at 1.
        assertTrue(RongIMClient.push(new Message("teacher", "0", new MessageContent() {
        }, 1000L)));
        assertEquals(1, rows().size());
    }

    @Test
    public void listPagesTenAtATimeNewestFirst() throws Exception {
        // Opening the tab already loaded an empty list, and that load showed this toast before any
        // message arrived.
        assertTrue(ShadowToast.showedToast("无更新数据"));
        for (int i = 0; i < 25; i++) {
            receive("m" + i, null);
        }
        // The 25 messages appear only after a refresh; the first page holds the ten newest, m24
        // down to m15.
        pullToRefresh();
        assertEquals(10, adapter().getCount());
        assertEquals("m24", content(0));
        View row = adapter().getView(0, null, list);
        // The newest row's phoneTv background is checked as exactly rgb(0, 255, 0).
        assertEquals(Color.rgb(0, 255, 0), ((ColorDrawable) row.findViewById(R.id.phoneTv).getBackground()).getColor());

        // Each footer load adds the next ten older rows: 10 to 20 with m14 at position 10, then
        // only 5 remain so 20 to 25 with m0 last; a third load finds nothing, keeps 25 rows and
        // toasts.
        scrollToFooter();
        assertEquals(20, adapter().getCount());
        assertEquals("m14", content(10));
        scrollToFooter();
        assertEquals(25, adapter().getCount());
        assertEquals("m0", content(24));
        scrollToFooter();
        assertEquals(25, adapter().getCount());
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByContentAndPagingKeepsTheFilter() throws Exception {
        // Pushes matching and non-matching messages in alternation, so a filter that let others
        // through would show them among the first rows.
        for (int i = 0; i < 15; i++) {
            receive("通知" + i, null);
            receive("other" + i, null);
        }
        ((EditText) messages.getView().findViewById(R.id.search_src_text)).setText("通知");
        // Search returns the ten newest matches, with 通知14 on top; the footer load keeps the
        // filter, which gives 15 rows and not 20, and every row starts with the search text.
        click(R.id.btn_search);
        assertEquals(10, adapter().getCount());
        assertEquals("通知14", content(0));
        scrollToFooter();
        assertEquals(15, adapter().getCount());
        for (int i = 0; i < 15; i++) {
            assertTrue(content(i).startsWith("通知"));
        }
    }

    @Test
    public void selectModeActsOnCheckedRowsOnly() throws Exception {
        for (int i = 0; i < 3; i++) {
            receive("m" + i, null);
        }
        // After the left nav action has run, the three unread messages give a badge of 3 and fill
        // the list used below.
        messages.onNavLeftBtnClick(null);
        TestSupport.settle();
        assertEquals("3", badge());
        View head2 = messages.getView().findViewById(R.id.head2);
        View select = messages.getView().findViewById(R.id.nav_right_btn);
        // The right button starts with the edit drawable; clicking it enters select mode, which
        // shows head2.
        assertEquals(R.drawable.edit_selector, shadowOf(select.getBackground()).getCreatedFromResId());
        select.performClick();
        assertEquals(View.VISIBLE, head2.getVisibility());

        // In select mode, clicking a row checks it instead of opening it; set-read then changes
        // only that newest row, which is the last database row, and the badge drops to 2.
        adapter().getView(0, null, list).performClick();
        click(R.id.btn_setread);
        assertEquals("2", badge());
        assertEquals("1", rows().get(2).getString("is_read"));
        assertEquals("0", rows().get(1).getString("is_read"));

        // btn_select followed by btn_setread0 marks all rows unread again, so the badge returns to
        // 3.
        click(R.id.btn_select);
        click(R.id.btn_setread0);
        assertEquals("3", badge());

        // Two more btn_select clicks leave all three rows checked, as the full delete below
        // confirms.
        click(R.id.btn_select);
        click(R.id.btn_select);
        // The first delete click only toasts a confirmation prompt and keeps the rows; the second
        // click removes all three, hides the badge and empties the adapter.
        click(R.id.btn_delete);
        assertEquals(3, rows().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("需要删除选择的消息么"));
        click(R.id.btn_delete);
        assertEquals(0, rows().size());
        assertEquals("", badge());
        assertEquals(0, adapter().getCount());

        // Clicking the right button again leaves select mode and hides head2.
        messages.getView().findViewById(R.id.nav_right_btn).performClick();
        assertEquals(View.GONE, head2.getVisibility());
    }

    @Test
    public void openingAMessageMarksItReadAndShowsItsDetail() throws Exception {
        // The first message has HTML tags and no link; the second has a link whose query contains
        // an ampersand.
        receive("<b>家长会</b>", null);
        receive("作业", "http://127.0.0.1:1/hw?a=1&b=2");
        messages.onNavLeftBtnClick(null);
        TestSupport.settle();

        // The list is newest first, so position 1 is the tagged message. Opening it starts
        // WebviewActivity with the local detail page and an html extra in which the tags are
        // escaped and the link block is hidden. It also marks database row 0 read and lowers the
        // badge to 1.
        adapter().getView(1, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("file:///android_asset/message_detail.html", detail.getStringExtra("url"));
        String html = detail.getStringExtra("html");
        assertTrue(html.contains("&lt;b&gt;家长会&lt;/b&gt;"));
        assertTrue(html.contains("display:none"));
        assertEquals("1", rows().get(0).getString("is_read"));
        assertEquals("1", badge());

        // Position 0 holds the message with the link: inside href the URL's & becomes &amp;, and
        // the link block is shown.
        adapter().getView(0, null, list).performClick();
        html = shadowOf(activity).getNextStartedActivity().getStringExtra("html");
        assertTrue(html.contains("href=\"http://127.0.0.1:1/hw?a=1&amp;b=2\""));
        assertTrue(html.contains("display:block"));
    }

    @Test
    public void kickedOffByAnotherClientWarnsAndQuitsOnOk() {
        // A kicked-offline status toasts and opens a dialog that cannot be cancelled; its positive
        // button finishes MainActivity once the main looper idles.
        RongIMClient.push(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        assertEquals("你的账号在别的客户端登录", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectLogsABadTokenOrAnError() {
        // Captures System.out so the connect callbacks' printed lines can be checked; finally
        // restores it even if a call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // A blank token reaches onTokenIncorrect; after the client is initialised again with a
            // null second argument, connecting with a token reports the error code
            // NOT_INITIALIZED.
            MyApplication.instance().rongIMConnect(" ");
            RongIMClient.init(activity, null);
            MyApplication.instance().rongIMConnect("token");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("ConnectCallback-onTokenIncorrect"));
        assertTrue(printed.toString().contains("ConnectCallback-ErrorCode：NOT_INITIALIZED"));
    }
}
