/*
 * Drives the home screen's chat views under Robolectric against the test server reached through
 * Harness, while Peer objects log in over the same HTTP API and hub to send messages, mark
 * conversations read and read online state. Each test acts through the ActivityController and then
 * waits with Harness.waitFor until the views match, because hub answers arrive asynchronously. The
 * list, row and text helpers force a layout pass and search the view tree, and every peer a test
 * makes is stopped after it.
 */
package app.account.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Chat through the home screen's hub connection, with a second user of the hub as a plain client.
 * Only user 3 (and user 2 where said) write to user 1 here, and nobody writes to user 4.
 */
public class ChatTest extends AppTest {

    /**
     * Holds each peer made in the current test; JUnit builds a fresh instance per test, so the
     * list starts empty every time.
     */
    private final List<Peer> peers = new ArrayList<>();

    /**
     * Stops every peer's hub connection, including those a test already stopped, so no peer stays
     * logged in into the next test.
     */
    @After
    public void stopPeers() {
        for (Peer p : peers) p.connection.stop();
    }

    /**
     * User 1's own peer marks the conversations with users 2 and 3 read, so the one message from
     * user 3 is the only unread one and the badge reads 1.
     */
    @Test
    public void badgeShowsTheUnreadCountAfterLoginAndHidesAtZero() throws Exception {
        Peer ayse = peer("5551000001");
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 2);
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 3);
        peer("5551000003").send(1, "Rapor hazır mı?");
        ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        waitBadge(home, "1");

        // After that conversation is marked read again, the test expects pause and resume to
        // refresh the count, and a count of zero hides the badge.
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 3);
        home.pause().resume();
        waitBadge(home, null);
    }

    /**
     * The row built from user 3's message must show the preview with its HTML tags stripped, the
     * date in dd.MM.yyyy HH:mm form, the unread badge and the sender id 3.
     */
    @Test
    public void chatListShowsPartnersFiltersAndOpensAConversation() throws Exception {
        peer("5551000003").send(1, "<b>Yeni</b> görseller");
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        RecyclerView list = openChats(home);
        View zeynep = row(list, R.id.chat_fullname, "Zeynep Arslan");
        assertEquals("Yeni görseller", text(zeynep, R.id.chat_last_message));
        assertTrue(text(zeynep, R.id.chat_last_message_date).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, zeynep.findViewById(R.id.chat_message_badge).getVisibility());
        assertEquals("3", text(zeynep, R.id.chat_sender_id));
        assertNotNull(row(list, R.id.chat_fullname, "Mehmet Kaya"));

        home.recreate(); // rotation: the system makes the list again through the no-argument constructor
        // Recreating replaces the views, so the list is looked up again in the new activity.
        Harness.waitFor("the list again", () -> home.get().getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()) != null
                && row(list(home, R.id.layout_chat_employee_recyclerview), R.id.chat_fullname, "Zeynep Arslan") != null);
        ((SearchView) home.get().findViewById(R.id.chat_search)).setQuery("meh", false);
        // The query must leave exactly one row, user 2's.
        Harness.waitFor("the filtered list", () -> list(home, R.id.layout_chat_employee_recyclerview).getChildCount() == 1);
        final RecyclerView filtered = list(home, R.id.layout_chat_employee_recyclerview);
        assertEquals("Mehmet Kaya", text(filtered.getChildAt(0), R.id.chat_fullname));

        filtered.getChildAt(0).performClick();
        Harness.waitFor("the conversation", () -> current(home) instanceof ConversationFragment);
        // conversationUserId is a static field on SecureHomeActivity, set to the partner the
        // conversation opens with.
        assertEquals(2, SecureHomeActivity.conversationUserId);
        Harness.waitFor("the partner's photo in the toolbar",
                () -> Harness.loaded((ImageView) home.get().findViewById(R.id.toolbar_other_profilepic)));
    }

    @Test
    public void chatListFetchesTheSummariesItselfWhenGivenNone() {
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        home.pause(); // the hub is left, so only the list's own request can fill it
        // An empty summary array leaves the fragment to fill the list with its own request.
        home.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_fragment_container, ChatFragment.newInstance(new app.social.model.ConversationSummary[0])).commit();
        Harness.waitFor("the fetched rows", () -> {
            RecyclerView list = list(home, R.id.layout_chat_employee_recyclerview);
            return list != null && row(list, R.id.chat_fullname, "Mehmet Kaya") != null;
        });
        home.resume();
    }

    /**
     * Only user 3's conversation is marked read before user 1's own peer leaves the hub; the test
     * expects exactly one unread message, the one user 2 sends next.
     */
    @Test
    public void conversationShowsSendsReceivesAndIsMarkedRead() throws Exception {
        Peer ayse = peer("5551000001");
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 3);
        ayse.connection.stop();
        Peer mehmet = peer("5551000002");
        mehmet.send(1, "Haftalık rapor ekte.");
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        waitBadge(home, "1");
        row(openChats(home), R.id.chat_fullname, "Mehmet Kaya").performClick();
        Harness.waitFor("the conversation", () -> message(home, "Haftalık rapor ekte.") != null);
        // Older messages from the fixture: the partner's is aligned to the start and user 1's to
        // the end; the mask drops the vertical gravity bits.
        assertEquals(Gravity.START, message(home, "Merhaba, cumartesi raporunu gönderdim.").getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, message(home, "Teşekkürler, inceliyorum.").getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // The first EditText and the first Button in breadth-first order are taken as the input
        // field and the send button.
        View screen = current(home).getView();
        ((EditText) find(screen, EditText.class)).setText("Yarın görüşelim.");
        find(screen, Button.class).performClick();
        // User 2's peer must receive the message within 10 seconds as "1:text", 1 being the
        // sender.
        assertEquals("1:Yarın görüşelim.", mehmet.received.poll(10, TimeUnit.SECONDS));
        assertEquals(Gravity.END, message(home, "Yarın görüşelim.").getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // A message arriving while the conversation is open must appear in it without any user
        // action.
        mehmet.send(1, "Tamamdır.");
        Harness.waitFor("the partner's new message", () -> message(home, "Tamamdır.") != null);

        // Going back must reload the list so that the row previews the latest message and its
        // unread badge is gone.
        home.get().onBackPressed();
        Harness.waitFor("the list reloaded with the conversation read", () -> {
            RecyclerView list = list(home, R.id.layout_chat_employee_recyclerview);
            View row = list == null ? null : row(list, R.id.chat_fullname, "Mehmet Kaya");
            return row != null && text(row, R.id.chat_last_message).equals("Tamamdır.")
                    && row.findViewById(R.id.chat_message_badge).getVisibility() == View.GONE;
        });
        // Gives the home badge time to update after the list reload before it is checked.
        Harness.settle(300);
        assertEquals(View.GONE, home.get().findViewById(R.id.unread_message_count_badge).getVisibility());
    }

    @Test
    public void partnerAvatarOpensTheirProfile() {
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        row(openChats(home), R.id.chat_fullname, "Mehmet Kaya").performClick();
        Harness.waitFor("the conversation", () -> current(home) instanceof ConversationFragment);
        // The partner's photo in the toolbar opens OtherProfileFragment, which must show the
        // partner's name among its texts.
        home.get().findViewById(R.id.toolbar_other_profilepic).performClick();
        Harness.waitFor("the partner's profile", () -> current(home) instanceof OtherProfileFragment
                && Harness.texts(current(home).getView()).contains("Mehmet Kaya"));
    }

    @Test
    public void newConversationListsActiveUsersSearchesAndOpens() {
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        openChats(home);
        View newChat = home.get().findViewById(R.id.toolbar_new_chat_conversation);
        assertEquals(View.VISIBLE, newChat.getVisibility());
        newChat.performClick();
        // Four active users are expected, and the signed-in user must not be among them.
        Harness.waitFor("the active users", () -> current(home) instanceof NewConversationFragment
                && list(home, R.id.layout_chat_directory_employee_recyclerview).getChildCount() == 4);
        RecyclerView users = list(home, R.id.layout_chat_directory_employee_recyclerview);
        assertNull(row(users, R.id.directory_fullname, "Ayşe Demir"));
        assertEquals("Showroom satış", text(row(users, R.id.directory_fullname, "Mehmet Kaya"), R.id.directory_title));

        ((SearchView) home.get().findViewById(R.id.chat_directory_search)).setQuery("can", false);
        // The query must leave exactly one row, user 4's; clicking it opens a conversation with id
        // 4.
        Harness.waitFor("the search result", () -> list(home, R.id.layout_chat_directory_employee_recyclerview).getChildCount() == 1);
        View can = list(home, R.id.layout_chat_directory_employee_recyclerview).getChildAt(0);
        assertEquals("Can Öztürk", text(can, R.id.directory_fullname));
        can.performClick();
        Harness.waitFor("the conversation with Can", () -> current(home) instanceof ConversationFragment);
        assertEquals(4, SecureHomeActivity.conversationUserId);
    }

    @Test
    public void pauseLeavesTheHubResumeAndALostConnectionComeBack() throws Exception {
        final Peer zeynep = peer("5551000003");
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        // Online state is read from user 3's partner list on the hub rather than from the app.
        Harness.waitFor("user 1 online", () -> zeynep.online(1));
        home.pause();
        Harness.waitFor("user 1 offline", () -> !zeynep.online(1));
        home.resume();
        Harness.waitFor("user 1 online again", () -> zeynep.online(1));

        // The activity's private hubConnection field is read by reflection to get the connection
        // id the server knows.
        java.lang.reflect.Field field = SecureHomeActivity.class.getDeclaredField("hubConnection");
        field.setAccessible(true);
        final HubConnection lost = (HubConnection) field.get(home.get());
        JsonObject body = new JsonObject();
        body.addProperty("connectionId", lost.getConnectionId());
        // The test server's disconnect endpoint drops that connection from the server side, as a
        // lost network would.
        post(Harness.server().chatUrl() + "/disconnect", body);
        // Passes only once the activity holds a different HubConnection object and user 1 shows
        // online again.
        Harness.waitFor("a new connection", () -> field.get(home.get()) != lost && zeynep.online(1));
    }

    @Test
    public void takePrivateMessageIsRoutedByTheOpenScreen() throws Exception {
        // Both of user 1's conversations are marked read and its own peer leaves, so every later
        // badge count is only user 3's new messages.
        Peer ayse = peer("5551000001");
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 2);
        ayse.call("Call_SetReadCurrentContentUser", ayse.token, 3);
        ayse.connection.stop();
        final Peer zeynep = peer("5551000003");
        final ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        Harness.waitFor("user 1 online", () -> zeynep.online(1));

        // On the home screen an incoming message only raises the badge.
        zeynep.send(1, "Ana sayfadayken");
        waitBadge(home, "1");

        final RecyclerView list = openChats(home);
        // With the list open, the message must reload the list so that the row previews it.
        zeynep.send(1, "Listedeyken");
        Harness.waitFor("the list reloaded", () ->
                text(row(list(home, R.id.layout_chat_employee_recyclerview), R.id.chat_fullname, "Zeynep Arslan"), R.id.chat_last_message).equals("Listedeyken"));

        row(list(home, R.id.layout_chat_employee_recyclerview), R.id.chat_fullname, "Mehmet Kaya").performClick();
        Harness.waitFor("the conversation", () -> message(home, "Merhaba, cumartesi raporunu gönderdim.") != null);
        // With the conversation with user 2 open, user 3's message must not appear there; it only
        // counts, and the badge reaches 3, one for each unread message from user 3.
        zeynep.send(1, "Başka konuşmadayken");
        waitBadge(home, "3");
        assertNull(message(home, "Başka konuşmadayken"));
    }

    // ---- the user's steps and the screen ----

    private static RecyclerView openChats(final ActivityController<SecureHomeActivity> home) {
        // Opens the chat tab, waits for a ChatFragment with at least one row, then settles and
        // looks the list up again, because the reload may replace its rows.
        home.get().findViewById(R.id.menu_messages).performClick();
        Harness.waitFor("the chat list", () -> {
            RecyclerView list = list(home, R.id.layout_chat_employee_recyclerview);
            return current(home) instanceof ChatFragment && list != null && list.getChildCount() > 0;
        });
        Harness.settle(1000); // ChatFragment.newInstance asks the hub again, and the answer reloads the list
        return list(home, R.id.layout_chat_employee_recyclerview);
    }

    /**
     * A null count waits for the badge to be gone; otherwise the badge must be visible with
     * exactly that number, since the && belongs to the second branch of the conditional.
     */
    private static void waitBadge(final ActivityController<SecureHomeActivity> home, final String count) {
        Harness.waitFor("the badge " + count, () -> {
            View badge = home.get().findViewById(R.id.unread_message_count_badge);
            return count == null ? badge.getVisibility() == View.GONE : badge.getVisibility() == View.VISIBLE
                    && count.equals(text(badge, R.id.unread_message_count_badge_number));
        });
    }

    /**
     * The fragment now in the home container, or null.
     */
    private static Fragment current(ActivityController<SecureHomeActivity> home) {
        return home.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /**
     * Forces a measure and layout at 1080 by 1920 pixels, because a RecyclerView adds its row
     * views only during layout; a missing list comes back as null for callers that wait for it to
     * appear.
     */
    private static RecyclerView list(ActivityController<SecureHomeActivity> home, int id) {
        RecyclerView list = (RecyclerView) home.get().findViewById(id);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list;
    }

    /**
     * Looks only at the rows attached as children, that is, the laid-out ones, not the whole
     * adapter; returns the first row whose TextView with the id holds exactly the text, or null.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * A null view gives null; a present view must contain a TextView with that id.
     */
    private static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A message's text view in the open conversation. */
    private static TextView message(ActivityController<SecureHomeActivity> home, String text) {
        Fragment f = current(home);
        if (!(f instanceof ConversationFragment) || f.getView() == null) return null;
        for (View v : views(f.getView())) {
            // Buttons and EditTexts are TextViews too, so they are skipped to keep the send button
            // and the typed input from matching.
            if (v instanceof TextView && !(v instanceof Button) && !(v instanceof EditText)
                    && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        }
        return null;
    }

    /**
     * The first view of the type in breadth-first order, root included, or null.
     */
    private static View find(View root, Class<?> type) {
        for (View v : views(root)) if (type.isInstance(v)) return v;
        return null;
    }

    /**
     * Breadth-first walk: the list grows while it is read, each group appending its children, and
     * the loop ends once no new views are added.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int k = 0; k < g.getChildCount(); k++) out.add(g.getChildAt(k));
            }
        }
        return out;
    }

    // ---- the second user: a plain hub client ----

    private Peer peer(String phone) throws Exception {
        // Logs in with the phone number the way the app does, asking for an SMS code and reading
        // it back from the test server, then takes the token from the Result member of the answer.
        JsonObject sms = new JsonObject();
        sms.addProperty("MobilePhoneNumber", phone);
        post(Harness.server().apiUrl() + "User/SendVerificationSmsCode", sms);
        sms.addProperty("SmsCode", Harness.server().lastSmsCode(phone));
        String token = post(Harness.server().apiUrl() + "User/CheckVerificationSmsCode", sms).getAsJsonObject()
                .getAsJsonObject("Result").get("AuthorizationToken").getAsString();
        Peer p = new Peer(token);
        // Registered so that stopPeers closes its connection after the test.
        peers.add(p);
        return p;
    }

    /**
     * Sends the JSON with a plain POST and parses the answer; getInputStream throws an IOException
     * on an error status, which fails the test.
     */
    private static JsonElement post(String url, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
    }

    /**
     * A second hub client logged in with its own token; the events it receives are queued so the
     * test thread can wait on them.
     */
    private static class Peer {
        final String token;
        final HubConnection connection;
        final HubProxy proxy;
        /** takePrivateMessage calls as "senderId:text". */
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Each getOldMessagingUserList push; online() reads from this queue.
         */
        final LinkedBlockingQueue<JsonArray> lists = new LinkedBlockingQueue<>();

        Peer(String token) throws Exception {
            this.token = token;
            connection = new HubConnection(Harness.server().chatUrl());
            proxy = connection.createHubProxy("dMobileChatHub");
            // The handlers are registered before the connection starts, so they are in place once
            // loginSignalR returns.
            proxy.on("takePrivateMessage", new SubscriptionHandler4<JsonObject, JsonObject, String, String>() {
                @Override
                public void run(JsonObject from, JsonObject to, String text, String date) {
                    // Only the sender's UserId and the text are kept; the recipient and the date
                    // are dropped.
                    received.add(from.get("UserId").getAsInt() + ":" + text);
                }
            }, JsonObject.class, JsonObject.class, String.class, String.class);
            proxy.on("getOldMessagingUserList", new SubscriptionHandler1<JsonArray>() {
                @Override
                public void run(JsonArray list) {
                    lists.add(list);
                }
            }, JsonArray.class);
            // Waits up to 10 seconds for the connection, then loginSignalR ties it to this token's
            // user.
            connection.start().get(10, TimeUnit.SECONDS);
            call("loginSignalR", token);
        }

        /**
         * Invokes a hub method and blocks until its done callback runs; if that does not happen
         * within 10 seconds, the assertion fails with the method name.
         */
        void call(String method, Object... args) throws InterruptedException {
            final CountDownLatch done = new CountDownLatch(1);
            proxy.invoke(method, args).done(v -> done.countDown());
            assertTrue(method, done.await(10, TimeUnit.SECONDS));
        }

        void send(int to, String text) throws InterruptedException {
            // The hub identifies the sender by the token and the recipient by user id.
            call("Call_SendPrivateMessage", token, to, text);
        }

        /** Whether the hub has a connection logged in as the user, as this user's partner list tells. */
        boolean online(int userId) throws InterruptedException {
            // Older lists are cleared first, so the poll reads the answer to this call.
            lists.clear();
            call("call_OldMessagingUserList", token);
            for (JsonElement s : lists.poll(10, TimeUnit.SECONDS)) {
                JsonObject user = s.getAsJsonObject().getAsJsonObject("User");
                if (user.get("UserId").getAsInt() == userId) return user.get("IsOnline").getAsBoolean();
            }
            // A user who has no conversation with this peer cannot be checked, so asking fails the
            // test.
            fail("no conversation with " + userId);
            return false;
        }
    }
}
