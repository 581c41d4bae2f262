/*
 * Drives the chat screen end to end under Robolectric. main(), product() and talk() walk from the
 * main screen to a product's detail screen and then to its ChatListActivity. send() types and
 * sends a message, and column() reads the app's stored chat rows back through its content
 * resolver. Tests wait for the socket to report CONNECTED, wait for the row's message_send flag,
 * and then have StandIns.chat reply to a room to check what the screen shows and which
 * notifications were posted. The before and after hooks must run around every test, because the
 * app's socket and the chat server otherwise carry state from one test into the next in the same
 * process.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.j2n.ppleshoppro.db.CommerceDAO;
import kr.co.j2n.ppleshoppro.ui.ChatListActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.sdk.network.SocketSingleton;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the shop about a product, against the stand-in chat server. */
public class ChatTest extends AppTest {

    /** Each test's app starts with an empty database, so it would take all earlier tests' messages as new. */
    @Before
    public void freshChatServer() {
        StandIns.chat.stop();
        StandIns.restartChat();
    }

    /** Each test has a new app in this process: close the socket as the main screen's onDestroy does. */
    @After
    public void closeSocket() {
        SocketSingleton.release();
    }

    /** The main screen, once its push registration has given the socket its credentials. */
    static ActivityController<MainViewActivity> main() {
        // The count is taken before the activity is built, so the wait below passes only on a
        // registration this activity made; registrations left by earlier tests cannot satisfy it.
        int regs = StandIns.shop.pushRegs().size();
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        // The wait also needs the product row to exist, because product() clicks it next.
        waitFor(() -> StandIns.shop.pushRegs().size() > regs && main.get().findViewById(R.id.main_item_list_wrap) != null);
        settle();
        return main;
    }

    static ProductDetailActivity product(MainViewActivity main) {
        // Clicks a product row and returns the detail screen that the click started.
        click(main, R.id.main_item_list_wrap);
        return next(main, ProductDetailActivity.class);
    }

    static ActivityController<ChatListActivity> talk(ProductDetailActivity detail) {
        click(detail, R.id.detail_product_talk_btn);
        // The chat screen is built from the intent that the talk button started, because
        // Robolectric records started activities rather than launching them. setup() takes it
        // through create, start and resume.
        ActivityController<ChatListActivity> chat = Robolectric.buildActivity(ChatListActivity.class, started(detail)).setup();
        settle();
        return chat;
    }

    static void send(ChatListActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_list_msg)).setText(text);
        click(chat, R.id.chat_list_send_btn);
    }

    /** A column of the stored chat row with this message text, or null. */
    static String column(String column, String message) {
        // The whole select statement goes in the query's last argument. sqlEscapeString quotes the
        // message, so text with apostrophes still matches. Only the first row's first column is
        // read, as a string, so flags come back as "1", "0" or "-1".
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null,
                "select " + column + " from commerce_chats where message = " + DatabaseUtils.sqlEscapeString(message))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static boolean shown(View root, int id) {
        // isShown is false when the view or any of its ancestors is not visible, so only a match
        // on screen counts.
        if (root.getId() == id && root.isShown()) {
            return true;
        }
        // Depth-first over the children; the instanceof test ends the loop at once for leaf views.
        // A hidden view with the same id does not stop the search, because only a shown match
        // returns true.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shown(((ViewGroup) root).getChildAt(i), id)) {
                return true;
            }
        }
        return false;
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notifications that Robolectric's shadow recorded for the app's
        // NotificationManager.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void chatWithShop() {
        login();
        ActivityController<ChatListActivity> controller = talk(product(main().get()));
        ChatListActivity chat = controller.get();
        // Sending before CONNECTED would take the path tested in sendWhileChatServerIsDownFails,
        // where the row is stored with "-1".
        waitFor(() -> ShopProApplication.getInstance().getSocket().getSocketStatus() == SocketSingleton.CONNECTED);
        // The nanoTime suffix makes the text unique across tests, so column() finds only this
        // message's row.
        String mine = "재고 있나요? " + System.nanoTime();
        send(chat, mine);
        waitFor(() -> "1".equals(column("message_send", mine)));
        String room = column("room_type", mine);
        // The stored room id has the member id appended after an underscore. The room string is
        // the assertion's message, so a failure shows what was stored.
        assertTrue(room, room.startsWith("room_") && room.endsWith("_" + MEMBER_ID));
        // the date divider above the messages shows their date
        assertTrue(shows(chat, new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date())));

        // a reply to the open room shows there, is marked read and notifies nothing
        String reply = "네, 있습니다 " + System.nanoTime();
        StandIns.chat.shopReply(room, reply);
        waitFor(() -> shows(chat, reply));
        // settle() lets any notification work posted for the reply run before the check that none
        // arrived.
        settle();
        assertEquals("0", column("read_flag", reply));
        assertEquals(0, notifications().size());

        // out of the room, a reply becomes a notification
        controller.pause().stop().destroy();
        String later = "오늘 발송됩니다 " + System.nanoTime();
        StandIns.chat.shopReply(room, later);
        waitFor(() -> notifications().size() > 0);
        // EXTRA_TEXT may hold a CharSequence with spans; String.valueOf turns it into plain text
        // for equals.
        assertEquals(later, String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void chatAgainAfterLeavingAndReenteringTheApp() {
        login();
        ActivityController<MainViewActivity> first = main();
        ActivityController<ChatListActivity> room = talk(product(first.get()));
        waitFor(() -> ShopProApplication.getInstance().getSocket().getSocketStatus() == SocketSingleton.CONNECTED);
        room.pause().stop().destroy();
        first.pause().stop().destroy(); // the user backs out of the app; its process lives on

        // main() waits for a new push registration, so the second main screen has given the socket
        // its credentials again before the chat opens.
        ActivityController<ChatListActivity> again = talk(product(main().get()));
        waitFor(() -> ShopProApplication.getInstance().getSocket().getSocketStatus() == SocketSingleton.CONNECTED);
        String mine = "다시 왔어요 " + System.nanoTime();
        send(again.get(), mine);
        waitFor(() -> "1".equals(column("message_send", mine)));
        // The room is closed before the reply, so the reply can only surface as a notification
        // through the socket opened on re-entry.
        again.pause().stop().destroy();
        String reply = "반갑습니다 " + System.nanoTime();
        StandIns.chat.shopReply(column("room_type", mine), reply);
        waitFor(() -> notifications().size() > 0);
        assertEquals(reply, String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aNewRoomOnTheOpenChatScreenTakesOverItsBinding() {
        login();
        ActivityController<ChatListActivity> controller = talk(product(main().get()));
        waitFor(() -> ShopProApplication.getInstance().getSocket().getSocketStatus() == SocketSingleton.CONNECTED);
        String mine = "첫 방 " + System.nanoTime();
        send(controller.get(), mine);
        waitFor(() -> "1".equals(column("message_send", mine)));
        String first = column("room_type", mine);
        // newIntent hands a second room to the same activity instance. The extra has no member
        // suffix; the stored row gains one, so room_99999 becomes room_99999_ followed by
        // MEMBER_ID.
        controller.newIntent(new Intent(controller.get(), ChatListActivity.class)
                .putExtra("room_name", "다른 상품").putExtra("room_type", "room_99999"));
        String other = "다른 방 " + System.nanoTime();
        send(controller.get(), other);
        waitFor(() -> "1".equals(column("message_send", other)));
        assertEquals("room_99999_" + MEMBER_ID, column("room_type", other));

        // a reply to the room now open notifies nothing; one to the room left behind does
        String here = "이 방 답변 " + System.nanoTime();
        StandIns.chat.shopReply("room_99999_" + MEMBER_ID, here);
        // The reply is stored and settled before the second reply, so any notification it caused
        // would already be counted.
        waitFor(() -> column("message", here) != null);
        settle();
        String left = "떠난 방 답변 " + System.nanoTime();
        StandIns.chat.shopReply(first, left);
        waitFor(() -> notifications().size() > 0);
        // Exactly one notification shows that the reply to the open room posted none.
        assertEquals(1, notifications().size());
        assertEquals(left, String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        controller.pause().stop().destroy();
    }

    @Test
    public void upgradeFromDatabaseVersionOneAddsSearchAndRecent() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds a version 1 database under the app's file name before anything in the app opens
        // it. It has two tables with few columns, so the app's first open has to upgrade it.
        SQLiteDatabase v1 = app.openOrCreateDatabase("commerce_database.db", Context.MODE_PRIVATE, null);
        v1.execSQL("create table commerce_chats (_id integer primary key autoincrement, seq integer not null, message text not null)");
        v1.execSQL("create table wish (_id integer primary key autoincrement, GOODS_IDX text not null)");
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with its own
        // version to decide whether to run onUpgrade.
        v1.setVersion(1);
        v1.close();
        for (String sql : new String[]{"select count(*) from search", "select count(*) from recent",
                "select count(GOODS_PRICE_RETAIL) from wish"}) {
            // The content resolver query opens the database. Each statement throws if the upgrade
            // did not create the table or add the wish column, and otherwise counts zero rows.
            try (Cursor c = app.getContentResolver().query(CommerceDAO.CHAT_URI, null, null, null, sql)) {
                assertTrue(sql, c.moveToFirst() && c.getInt(0) == 0);
            }
        }
    }

    @Test
    public void sendWhileChatServerIsDownFails() {
        login();
        ProductDetailActivity detail = product(main().get());
        // The chat server is stopped only after the product screen is open, so only the chat
        // connection is left without a server.
        StandIns.chat.stop();
        try {
            ActivityController<ChatListActivity> controller = talk(detail);
            ChatListActivity chat = controller.get();
            waitFor(() -> ShopProApplication.getInstance().getSocket().getSocketStatus() != SocketSingleton.CONNECTED);
            String mine = "연결 안 됨 " + System.nanoTime();
            send(chat, mine);
            // message_send "-1" is the stored mark of a send that failed.
            waitFor(() -> "-1".equals(column("message_send", mine)));
            // Searches the whole window, from its decor view, for the failed-send mark on a shown
            // row.
            waitFor(() -> shown(chat.getWindow().getDecorView(), R.id.chat_row_type_self_send_fail));
            controller.pause().stop().destroy();
        } finally {
            // Runs in finally so the server comes back even when an assertion above fails.
            StandIns.restartChat();
        }
    }
}
