/*
 * Tests for the messaging screens, run against the server. They cover the conversation list,
 * opening a chat, deleting a conversation by swipe, closing the loading dialog when a load fails,
 * and the chat's unread marking and sending. send and recent call messages.php directly, to seed
 * messages and to read what the server now holds. touch and findText drive the swipe menu by
 * dispatching raw motion events and finding the menu item by its label.
 */
package com.tordatia.booksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

import com.android.volley.NetworkDispatcher;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tordatia.booksmart.activities.MessageDetail;
import com.tordatia.booksmart.activities.MessagesList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class MessagesTest extends BooksmartTestCase {

    /**
     * Posts a "send" action from one user id to another; user_id goes as a number and other_id as
     * a string.
     */
    private static void send(int from, int to, String message) throws Exception {
        call("booksmart/messages.php", new JSONObject().put("user_id", from).put("action", "send")
                .put("other_id", String.valueOf(to)).put("message", message).toString());
    }

    private static JSONArray recent(int userId) throws Exception {
        // Reads the user's conversations through the "retrieve_recent" action; the tests read
        // entry 0 as the newest.
        return call("booksmart/messages.php", "{user_id:" + userId + ", action:'retrieve_recent'}").getJSONArray("messages");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state, which is enough for the
        // list's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void conversationsOpenAndASwipedOneIsDeleted() throws Exception {
        String name = uniqueName();
        int id = registerUser(name);
        // Exactly one message, from user 1 to the fresh user, so the list should hold one
        // conversation, shown under the name "alice".
        send(1, id, "Is your calculus book still for sale?");
        signInAs(id, name);
        MessagesList messagesList = Robolectric.setupActivity(MessagesList.class);
        SwipeMenuListView list = messagesList.findViewById(R.id.messagesListView);
        // Both parts are needed: the adapter arrives with the reply, and the row exists only once
        // the list has laid it out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.username_text_view)).getText().toString());

        list.performItemClick(row, 0, 0);
        // The chat is opened with the other user's id as a string extra, here "1" for the sender.
        assertEquals("1", waitForStart(MessageDetail.class).getStringExtra("otherId"));

        // With failure set, the delete must show the error toast, close its progress dialog and
        // keep the row.
        StandInServer.failure = "{}";
        swipeAndDelete(list);
        waitFor(() -> "Oops there was some problem. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());

        // The same swipe with normal replies must empty both the list and the server's recent
        // conversations.
        StandInServer.failure = null;
        swipeAndDelete(list);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, recent(id).length());
    }

    private static void swipeAndDelete(SwipeMenuListView list) {
        View row = list.getChildAt(0);
        // Vertical middle of the first row, so every event stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // A leftward drag of 100 px, starting 10 px inside the right edge, opens the row's swipe
        // menu; idling afterwards lets the menu settle before its items are searched.
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, row.getWidth() - 110, y);
        touch(list, MotionEvent.ACTION_UP, row.getWidth() - 110, y);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu item is found by its label, so renaming "Delete" breaks this helper.
        findText(list.getChildAt(0), "Delete").performClick();
    }

    @Test
    public void failedLoadsCloseTheLoadingDialog() {
        signInAs(1, "alice");
        // "{}" makes the conversation list load fail. The lambda below reads the latest dialog, so
        // the screen must have shown its loading dialog or the wait throws.
        StandInServer.failure = "{}";
        Robolectric.setupActivity(MessagesList.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // An empty reply body is used for the chat screen's load of conversation "2".
        StandInServer.failure = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetail.class).putExtra("otherId", "2");
        Robolectric.buildActivity(MessageDetail.class, intent).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static long volleyDispatchers() {
        // Counts live Volley network dispatcher threads, so the chat test can check that the
        // number is the same after the chat has loaded and sent.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void chatShowsTheConversationMarksItReadAndSends() throws Exception {
        String name = uniqueName();
        int id = registerUser(name);
        // One message from the user and then two from user 1, so the chat should list them as
        // SENT, RECEIVED, RECEIVED in that order.
        send(id, 1, "Hi, I need the algorithms book");
        send(1, id, "Sure");
        send(1, id, "Tomorrow at noon?");
        signInAs(id, name);
        // The badge starts at 5; after opening the chat the test expects 3, which is 5 minus the
        // two received messages.
        preferences().edit().putInt("messageBadge", 5).commit();
        long dispatchers = volleyDispatchers();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetail.class).putExtra("otherId", "1");
        MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, intent).setup().get();
        ChatView chat = detail.findViewById(R.id.chat_view);
        ViewGroup shown = chat.getMessageContainer();
        waitFor(() -> shown.getChildCount() == 3);
        ArrayList<ChatMessage.Type> types = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each chat row carries its ChatMessage as the view tag, which is where the type is
            // read from.
            types.add(((ChatMessage) shown.getChildAt(i).getTag()).getType());
        }
        assertEquals("[SENT, RECEIVED, RECEIVED]", types.toString());
        assertEquals("Tomorrow at noon?", ((TextView) shown.getChildAt(2)).getText().toString());
        assertEquals(3, preferences().getInt("messageBadge", 0));
        // Marking the chat read happens on the server after the screen loads, so this polls until
        // the newest conversation reports unread "0".
        waitFor(() -> {
            try {
                return recent(id).getJSONObject(0).getString("unread").equals("0");
            } catch (Exception e) {
                return false;
            }
        });

        chat.getInputEditText().setText("See you there");
        chat.getSendButton().performClick();
        // The sent message appears at once, before the server replies, taking the row count from 3
        // to 4.
        assertEquals(4, shown.getChildCount());
        waitFor(() -> {
            try {
                return recent(id).getJSONObject(0).getString("body").equals("See you there");
            } catch (Exception e) {
                return false;
            }
        });
        // The server records each push it is asked to send; the test looks for one to user 1 whose
        // text starts with the sender's name, as in "user123: See you there".
        waitFor(() -> StandInServer.pushes.stream().anyMatch(push ->
                push.toString().contains(name + ": See you there") && push.get("to_id").getAsString().equals("1")));
        assertEquals(dispatchers, volleyDispatchers());
    }
}
