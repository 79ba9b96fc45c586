/*
 * Drives ChatPanel through the app's real screens against the fake server. Helpers seed accounts,
 * open a chat for a partner, send text through the screen's field and button, and read the chat
 * list as me or them bubbles. The tests pin down how a room's key decides whether Ann writes under
 * sender or receiver, that an empty send writes nothing while a repeated text is still delivered
 * twice, that a chat that was left stops listening, and how short emoji-only messages are sized.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh install, so server data and prefs from an earlier test
        // cannot leak into it.
        AppHost.reset();
    }

    /** A returning user: the account on the server and pref firename on the phone. */
    static void account(String u, String name) {
        profile(u, name);
        // These writes are not idled here; start and openChat both idle before the app reads them.
        db("gamers/" + u + "/email").setValue(u + "@mail.example");
        db("gamers/" + u + "/entry_msg").setValue("Let's play");
        db("gamers/" + u + "/un").setValue(name);
        // commit saves synchronously, so the firename pref is stored before the app starts and
        // reads it.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", u).commit();
    }

    /** Another user's account, as far as chats and notifications read it. */
    static void profile(String u, String name) {
        // A file URL that does not exist, so image loading fails locally and needs no network.
        db("gamers/" + u + "/img").setValue("file:///nonexistent/" + u + ".png");
        db("gamers/" + u + "/maid_name").setValue(name);
    }

    /** The bubbles on screen, "me:" for the user's own (custom_my, right), "them:" for the partner's. */
    static List<String> bubbles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as the user's own when its horizontal gravity is END; any other
            // gravity, including none, reads as them.
            boolean mine = (((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
            out.add((mine ? "me:" : "them:") + ((TextView) row.findViewById(R.id.cht_text)).getText());
        }
        return out;
    }

    /** What the partner's app hears in a room's slot, as it listens: each stored message once. */
    static List<Object> heardBy(String slot) {
        // The listener stays attached for the rest of the test, so the returned list keeps filling
        // as later writes are idled in.
        List<Object> heard = new ArrayList<>();
        db(slot).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) heard.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return heard;
    }

    static void send(android.app.Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.send_msg)).setText(text);
        // Tapping send and then idling lets the screen's writes and the room listener's callback
        // finish before the caller checks anything.
        chat.findViewById(R.id.send_btn).performClick();
        AppHost.idle();
    }

    static ActivityController<ChatPanel> openChat(String partner) {
        // The partner's key travels in the p extra, and setup brings the screen up to resumed.
        ActivityController<ChatPanel> c = Robolectric.buildActivity(ChatPanel.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatPanel.class).putExtra("p", partner)).setup();
        AppHost.idle();
        return c;
    }

    @Test
    public void chatInvitationOpensNewRoomAsSenderAndMessagesGoBothWays() {
        account("ann", "Ann");
        profile("ben", "Ben");
        // Ben's app, from Ann's profile chat button, invites her to chat
        Map<String, Object> inv = new HashMap<>();
        inv.put("n_type", "cht_with");
        inv.put("sby", "ben");
        inv.put("saw", "no");
        db("user_notifics/ann/nt1700000000000").setValue(inv);

        GameMenu home = AppHost.start();
        home.findViewById(R.id.open_notifications).performClick();
        PlayerNotifications inbox = (PlayerNotifications) AppHost.follow(home);
        ListView rows = inbox.findViewById(R.id.notif_list);
        // Tapping the only invitation row should clear Ann's notifications and open the chat
        // screen.
        rows.getChildAt(0).performClick();
        ChatPanel chat = (ChatPanel) AppHost.follow(inbox);
        assertNull(read("user_notifics/ann"));
        assertEquals("Chat room", String.valueOf(chat.getSupportActionBar().getTitle()));

        ListView list = chat.findViewById(R.id.cht_panel);
        // An empty send must add no bubble and write no sender node at all.
        send(chat, "");
        assertEquals(0, list.getAdapter().getCount());
        assertNull(read("cht_rooms/ann+++ben/sender"));
        // Listening starts after the empty send, so ben collects only the two real sends.
        List<Object> ben = heardBy("cht_rooms/ann+++ben/sender/msg");
        send(chat, "hello Ben");
        // The second, identical send must reach the listener as a change of its own.
        send(chat, "hello Ben");
        assertEquals("the same text twice is heard twice", List.of("hello Ben", "hello Ben"), ben);
        assertEquals("hello Ben", read("cht_rooms/ann+++ben/sender/msg"));
        assertTrue(read("cht_rooms/ann+++ben/date_time") instanceof Long);
        assertEquals("", ((EditText) chat.findViewById(R.id.send_msg)).getText().toString());
        // Ben answers under receiver in the same room, taking the partner side of ann+++ben.
        db("cht_rooms/ann+++ben/receiver/msg").setValue("hi Ann");
        AppHost.idle();
        // Bubbles keep arrival order across both sides: Ann's two sends, then Ben's reply.
        assertEquals(List.of("me:hello Ben", "me:hello Ben", "them:hi Ann"), bubbles(list));
    }

    @Test
    public void roomFoundUnderEitherKeyDecidesSenderOrReceiver() {
        account("ann", "Ann");
        AppHost.start();
        // Ben opened the chat first: his room ben+++ann, his message under sender
        db("cht_rooms/ben+++ann/sender/msg").setValue("hey from Ben");
        // Ann opened a chat with Cat earlier: ann+++cat, Cat answered under receiver
        db("cht_rooms/ann+++cat/receiver/msg").setValue("hey from Cat");

        ActivityController<ChatPanel> withBen = openChat("ben");
        send(withBen.get(), "hi Ben");
        assertEquals(List.of("them:hey from Ben", "me:hi Ben"), bubbles(withBen.get().findViewById(R.id.cht_panel)));
        assertEquals("hi Ben", read("cht_rooms/ben+++ann/receiver/msg"));
        assertNull(read("cht_rooms/ann+++ben"));
        // The chat with Ben is torn down before Cat's opens, so its room listener cannot add
        // bubbles to the second screen.
        withBen.pause().stop().destroy();

        // For Cat the room is ann+++cat, Ann's own key order, so she writes as sender.
        ActivityController<ChatPanel> withCat = openChat("cat");
        send(withCat.get(), "hi Cat");
        assertEquals(List.of("them:hey from Cat", "me:hi Cat"), bubbles(withCat.get().findViewById(R.id.cht_panel)));
        assertEquals("hi Cat", read("cht_rooms/ann+++cat/sender/msg"));
    }

    @Test
    public void leftChatHearsNoMore() {
        account("ann", "Ann");
        AppHost.start();
        ActivityController<ChatPanel> withBen = openChat("ben");
        // Leaves the chat by back first and then destroys it, as a user leaving would.
        withBen.get().onBackPressed();
        withBen.pause().stop().destroy();
        ActivityController<ChatPanel> withCat = openChat("cat");

        // A message arriving in the old room after leaving must not show up in the chat now open
        // with Cat.
        db("cht_rooms/ann+++ben/receiver/msg").setValue("late from Ben");
        AppHost.idle();
        ListView list = withCat.get().findViewById(R.id.cht_panel);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void shortEmojiOnlyMessageIsLargeWithoutBubble() {
        account("ann", "Ann");
        AppHost.start();
        ChatPanel chat = openChat("ben").get();
        String emoji = "\uD83D\uDE1D"; // one emoji as two UTF-16 units, as the code's comment names it
        send(chat, emoji);
        // Two emoji alone from Ben; the message after it mixes text with one emoji.
        db("cht_rooms/ann+++ben/receiver/msg").setValue(emoji + emoji);
        AppHost.idle();
        db("cht_rooms/ann+++ben/receiver/msg").setValue("ok " + emoji);
        AppHost.idle();

        ListView list = chat.findViewById(R.id.cht_panel);
        assertEquals(3, list.getChildCount());
        TextView own = list.getChildAt(0).findViewById(R.id.cht_text);
        TextView two = list.getChildAt(1).findViewById(R.id.cht_text);
        TextView mixed = list.getChildAt(2).findViewById(R.id.cht_text);
        // Expected sizes: one emoji alone at 100sp on a transparent background with no bubble, two
        // emoji at 60sp still on a white background, and mixed text at the normal 16sp.
        assertEquals(100f, sp(own), 0.01f);
        assertEquals(0, ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(60f, sp(two), 0.01f);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) two.getBackground()).getColor());
        assertEquals(16f, sp(mixed), 0.01f);
    }

    private static float sp(TextView tv) {
        // Converts pixels back to sp with the scaled density, so the checks hold at any test
        // display density and font scale.
        return tv.getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity;
    }
}
