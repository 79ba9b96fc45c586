/*
 * Robolectric tests of the random-chat screen RandChat, run against the database reached through
 * AppHost.db. setUp resets the host, creates Ann's account and gives her 11 paid rounds, so the
 * home screen's app_mg button leads to random chat. Each test then plays the stranger by writing
 * under r_chat_room. When Ann joins Ben's room she writes to receiver/msg and hears sender/msg;
 * when she creates her own room the two roles swap. The last test opens two joined chats in turn
 * and checks that the one left with back no longer reaches the screen.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.ChatPanelTest.account;
import static com.ralretec.omimultiplay.ChatPanelTest.bubbles;
import static com.ralretec.omimultiplay.ChatPanelTest.heardBy;
import static com.ralretec.omimultiplay.ChatPanelTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RandChatTest {

    @Before
    public void setUp() {
        AppHost.reset();
        account("ann", "Ann");
        // the server counts Ann's paid rounds; random chat needs more than 10
        db("round_count/ann/rnd").setValue(11);
    }

    /**
     * Clicks the button, runs pending work, then takes the screen that home started; the cast
     * fails the test if that screen is not RandChat.
     */
    private static RandChat tapRandomChat(GameMenu home) {
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        return (RandChat) AppHost.follow(home);
    }

    @Test
    public void joinerWritesAsReceiverAndHearsCreator() {
        // Ben's app opened a room and waits for someone
        Map<String, Object> room = new HashMap<>();
        // c names the creator and connect free marks the room as open, so Ann's tap joins Ben's
        // room instead of waiting in her own.
        room.put("c", "ben");
        room.put("connect", "free");
        db("r_chat_room/ben").setValue(room);

        RandChat chat = tapRandomChat(AppHost.start());
        assertEquals("Chat room", String.valueOf(chat.getSupportActionBar().getTitle()));
        // Collects every value written to Ben's receiver/msg from here on, so two equal sends can
        // both be counted.
        List<Object> ben = heardBy("r_chat_room/ben/receiver/msg");
        send(chat, "hi stranger");
        send(chat, "hi stranger");
        assertEquals("the same text twice is heard twice", List.of("hi stranger", "hi stranger"), ben);
        // The path itself keeps only the latest write.
        assertEquals("hi stranger", read("r_chat_room/ben/receiver/msg"));
        // Joining records Ben once under Ann's chat record; only the values are compared, not the
        // generated keys.
        assertEquals(List.of("ben"), List.copyOf(((Map<?, ?>) read("r_chat_record/ann")).values()));
        // Ben's replies land in his room's sender/msg, which is the side Ann listens to as joiner.
        db("r_chat_room/ben/sender/msg").setValue("hello");
        AppHost.idle();
        assertEquals(List.of("me:hi stranger", "me:hi stranger", "them:hello"), bubbles(chat.findViewById(R.id.cht_panel)));
    }

    @Test
    public void creatorWritesAsSenderAndHearsJoiner() {
        GameMenu home = AppHost.start();
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        // Ben's app finds Ann's free room and joins it
        Map<String, Object> join = new HashMap<>();
        join.put("connect", "connected");
        join.put("j", "ben");
        // updateChildren merges, so the room fields Ann's app already wrote stay; connect set to
        // connected with j filled is what the creator waits for.
        db("r_chat_room/ann").updateChildren(join);
        AppHost.idle();
        RandChat chat = (RandChat) AppHost.follow(home);

        send(chat, "hi");
        assertEquals("hi", read("r_chat_room/ann/sender/msg"));
        // As creator, Ann keeps no chat record.
        assertNull(read("r_chat_record/ann"));
        db("r_chat_room/ann/receiver/msg").setValue("yo");
        AppHost.idle();
        assertEquals(List.of("me:hi", "them:yo"), bubbles(chat.findViewById(R.id.cht_panel)));
    }

    @Test
    public void leftChatHearsNoMore() {
        AppHost.start();
        ActivityController<RandChat> first = join("ben");
        // Back is pressed, then the activity is fully torn down as when a user leaves, and only
        // then does the next chat open.
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ActivityController<RandChat> next = join("cat");

        // If the first chat's listener on Ben's room had survived, this message would appear in
        // the chat with Cat.
        db("r_chat_room/ben/sender/msg").setValue("late from Ben");
        AppHost.idle();
        ListView list = next.get().findViewById(R.id.cht_panel);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** As GameMenu opens a room it joined. */
    private static ActivityController<RandChat> join(String creator) {
        // p carries the creator and ut the value c; setup() takes the activity through create,
        // start and resume.
        ActivityController<RandChat> c = Robolectric.buildActivity(RandChat.class,
                new Intent(RuntimeEnvironment.getApplication(), RandChat.class)
                        .putExtra("p", creator).putExtra("ut", "c")).setup();
        AppHost.idle();
        return c;
    }
}
