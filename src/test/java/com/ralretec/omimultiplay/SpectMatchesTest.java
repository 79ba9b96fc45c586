/*
 * Robolectric tests of the spectator screen Spect_matches, reached as a user would: home screen,
 * the Games button, then a tap on the room in the match list. room() builds four seated players
 * and the round fields. open() also creates ME's gamer record, then watch() seeds the room, stores
 * ME as the local account, walks the screens and keeps the controller and activity in fields.
 * picture() and resOf() wait for Picasso to fill image views. The tests check names, cards, trumps
 * and the team tally; refusal of broken, blocked or restricted watches; that leaving removes the
 * spectator record and every listener; and the spectator chat.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static com.ralretec.omimultiplay.PostPageTest.gamer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpectMatchesTest {
    /**
     * The room is keyed by P0's id, and ME's spectator record sits under that same id in
     * spect_games.
     */
    static final String ME = PostPageTest.ME, ROOM = "gamers_rooms/P0+p0@mail*example";
    static final String SPECTATOR = "spect_games/P0+p0@mail*example/" + ME;
    /**
     * Seat order: room() puts Pi on SIDES[i], so P0 and P2 sit north and south, which the status
     * line pairs as one team.
     */
    static final String[] SIDES = {"north", "east", "south", "west"};
    /**
     * Set by watch() on every open, so tests can reach the activity and drive its lifecycle.
     */
    Spect_matches spect;
    ActivityController<Spect_matches> controller;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /** A room of four seated players P0..P3, hearts trumps, game round 3 of 10, match round 5. */
    static Map<String, Object> room() {
        Map<String, Object> room = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            String u = "P" + i + "+p" + i + "@mail*example";
            gamer(u);
            Map<String, Object> seat = new HashMap<>();
            seat.put("gamer_id", u);
            seat.put("made_name", "P" + i);
            room.put(SIDES[i], seat);
        }
        // The trump as the app stores it; the test expects the heart drawable for this value.
        room.put("thurumpu", "හාරත");
        // Stored as strings: 10 game rounds, round 3 now and match round 5, which the status line
        // shows as 3 / 10 and 5 / 8.
        room.put("game_rounds", "10");
        room.put("game_set", "3");
        room.put("sub_set", "5");
        return room;
    }

    /** A returning user opens "Games" on the home screen and taps the match in the room list. */
    Spect_matches open(Map<String, Object> room) {
        gamer(ME);
        return watch(room);
    }

    /** As open, for the account already on the server. */
    Spect_matches watch(Map<String, Object> room) {
        // Seeded before start, so the room is already listed when the games panel opens.
        seed(ROOM, room);
        // Stores ME under firename and read_terms as yes, so the app starts as that account with
        // the terms read.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", ME).putString("read_terms", "yes").apply();
        GameMenu home = AppHost.start();
        home.findViewById(R.id.btn_rules).performClick();
        AppHost.idle();
        GameSelectPanel games = (GameSelectPanel) AppHost.follow(home);
        ListView matches = games.findViewById(R.id.match_list);
        assertEquals("P0", matches.getAdapter().getItem(0));
        matches.performItemClick(null, 0, 0);
        // Builds Spect_matches from the Intent the games panel started, so it gets the same extras
        // it would get on a device.
        controller = Robolectric.buildActivity(Spect_matches.class, AppHost.nextStarted(games)).setup();
        AppHost.idle();
        return spect = controller.get();
    }

    /** The picture of v once Picasso has loaded it on its threads and, after its batching delay, on the main thread. */
    static Drawable picture(View v) {
        // Each round sleeps 30 ms for Picasso's threads, then runs 100 ms of main-looper time.
        // After 100 rounds (about 3 s real and 10 s simulated) it returns whatever is there,
        // possibly null.
        for (int i = 0; i < 100 && ((ImageView) v).getDrawable() == null; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((ImageView) v).getDrawable();
    }

    int resOf(int id) {
        // Robolectric records the resource id a drawable was made from, so image views can be
        // compared against R.drawable values.
        return shadowOf(picture(spect.findViewById(id))).getCreatedFromResId();
    }

    @Test
    public void watchShowsPlayersCardsTrumpsAndTeamTally() {
        open(room());
        int[] names = {R.id.north_name, R.id.east_name, R.id.south_name, R.id.west_name};
        int[] pics = {R.id.north_man, R.id.east_man, R.id.south_man, R.id.west_man};
        for (int i = 0; i < 4; i++) {
            assertEquals("P" + i, ((TextView) spect.findViewById(names[i])).getText().toString());
            assertNotNull(picture(spect.findViewById(pics[i])));
        }
        assertEquals("the names show at once", "Game round : 3 / 10  ,  match round : 5 / 8\nP0, P2 : 0  -  P1, P3 : 0",
                ((TextView) spect.findViewById(R.id.spect_game_status)).getText().toString());
        assertEquals(R.drawable.heart, resOf(R.id.spect_trumps));

        // A played card is stored as its drawable id in text; it must show, and animate in, at
        // once.
        seed(ROOM + "/north/card", "" + R.drawable.spades);
        ImageView north = spect.findViewById(R.id.north_card);
        assertEquals(View.VISIBLE, north.getVisibility());
        assertFalse("the card comes in animated", shadowOf(north).getAnimations().isEmpty());
        assertEquals(R.drawable.spades, resOf(R.id.north_card));
        // card_on_board set to 3 makes east's card the fourth; two simulated seconds let the
        // board's delayed clearing run.
        seed(ROOM + "/card_on_board", "3");
        seed(ROOM + "/east/card", "" + R.drawable.clubs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("after the fourth card all vanish", View.INVISIBLE, north.getVisibility());
        assertEquals(View.INVISIBLE, spect.findViewById(R.id.east_card).getVisibility());

        // Across the four lists, north/south take 7, 3, 4 and 6 tricks and east/west take 0, 4, 4
        // and 0; once game_set is raised to 4, the status must read 1 for each team.
        seed(ROOM + "/results", Arrays.asList(
                Collections.nCopies(7, "north"),
                Arrays.asList("north", "north", "north", "east", "east", "west", "west"),
                Arrays.asList("north", "north", "north", "north", "east", "east", "west", "west"),
                Collections.nCopies(6, "north")));
        seed(ROOM + "/game_set", "4");
        assertEquals("Game round : 4 / 10  ,  match round : 5 / 8\nP0, P2 : 1  -  P1, P3 : 1",
                ((TextView) spect.findViewById(R.id.spect_game_status)).getText().toString());
    }

    @Test
    public void brokenRoomCannotBeWatched() {
        Map<String, Object> room = room();
        ((Map<String, Object>) room.get("east")).remove("gamer_id");
        open(room);
        assertEquals("Can't spect that", ShadowToast.getTextOfLatestToast());
        assertTrue(spect.isFinishing());
    }

    @Test
    public void backRemovesTheSpectatorAndTheCardListeners() {
        open(room());
        // Opening writes ME's name to un in the spectator record.
        assertEquals("Nimal", read(SPECTATOR + "/un"));
        spect.onBackPressed();
        // Full teardown after back, so the record removal and listener clean-up have both run
        // before the checks.
        controller.pause().stop().destroy();
        AppHost.idle();
        assertNull(read(SPECTATOR));
        assertLeftTheRoom();
    }

    /** Nothing that the room does reaches the closed screen. */
    void assertLeftTheRoom() {
        // Seeds a card, a game round and another spectator's message, one event for each kind of
        // listener, and checks that the closed screen reflects none of them.
        TextView status = spect.findViewById(R.id.spect_game_status);
        String before = status.getText().toString();
        seed(ROOM + "/north/card", "" + R.drawable.spades);
        seed(ROOM + "/game_set", "9");
        // Another spectator's record, built by swapping ME for Other in the path.
        seed(SPECTATOR.replace(ME, "Other"), Map.of("un", "Other", "message", "hello"));
        assertEquals(View.INVISIBLE, spect.findViewById(R.id.north_card).getVisibility());
        assertEquals(before, status.getText().toString());
        assertFalse(spect.msl.toString().contains("Other"));
    }

    @Test
    public void aBlockedPlayerEndsTheWatchAndItLeaves() {
        // Putting P1's mail part in bfrom blocks a seated player, so the screen finishes as soon
        // as it opens.
        GlobalDetails.bfrom.put("p1@mail*example", "P1");
        open(room());
        assertTrue(spect.isFinishing());
        // Finishing alone is not enough: the test tears the activity down and checks that the
        // spectator record is gone.
        controller.pause().stop().destroy();
        AppHost.idle();
        assertNull(read(SPECTATOR));
        assertLeftTheRoom();
    }

    @Test
    public void aRestrictedUserCannotWatch() {
        gamer(ME);
        // rs set to yes on ME's gamer record bars watching. The test calls watch() because open()
        // would call gamer(ME) again after this seed.
        seed("gamers/" + ME + "/rs", "yes");
        watch(room());
        assertTrue(spect.isFinishing());
        // No spectator record is written for a restricted user.
        assertNull(read(SPECTATOR));
        // Torn down last, after the checks on the finishing screen.
        controller.pause().stop().destroy();
    }

    @Test
    public void spectatorChatShowsNameMessageAndPicture() {
        open(room());
        // spect_menu opens the chat dialog, and the newest open dialog is taken to be that chat
        // dialog.
        spect.findViewById(R.id.spect_menu).performClick();
        List<Dialog> open = AppHost.openDialogs();
        Dialog d = open.get(open.size() - 1);
        ListView list = d.findViewById(R.id.comment_list);
        assertEquals("the entry message shows", "Nimal : hi", rowText(list));

        ((TextView) d.findViewById(R.id.commment_text)).setText("go north");
        d.findViewById(R.id.send_commnet).performClick();
        AppHost.idle();
        // A send writes the text to ME's spectator record and adds one entry, the text followed by
        // the name, under amsg/spect_msgs.
        assertEquals("go north", read(SPECTATOR + "/message"));
        assertEquals(Collections.singletonList("go north Nimal"),
                Arrays.asList(((Map) read("amsg/spect_msgs/" + ME)).values().toArray()));
        // The list still has a single row: the new message replaces the entry message.
        assertEquals("Nimal : go north", rowText(list));
        // The row also loads the sender's picture.
        assertNotNull(picture(list.getChildAt(0).findViewById(R.id.place_image)));

        // The field is empty again after the send, so this click must add nothing.
        d.findViewById(R.id.send_commnet).performClick();
        AppHost.idle();
        assertEquals("an empty message sends nothing", 1, ((Map) read("amsg/spect_msgs/" + ME)).size());
    }

    static String rowText(ListView list) {
        // Fails unless the list has exactly one row, then builds that row fresh from the adapter
        // to read its text.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.image_score_text)).getText().toString();
    }
}
