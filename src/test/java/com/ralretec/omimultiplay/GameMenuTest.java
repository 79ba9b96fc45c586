/*
 * Runs the home screen, GameMenu, from a real app start. Each test seeds server paths and local
 * preferences, then acts through clicks, dialog buttons and touch events, and reads back what was
 * written. Shared helpers build a returning account, Bob's open match and Ann's chat set-ups; the
 * static ones are declared package-visible. Most assertions read AppHost paths, the latest toast,
 * open dialogs, the next started activity, or GlobalDetails statics set by the screens.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen's jobs, run from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

    /**
     * Ann's ufirename: her name, '+', and her email with '.' replaced by '*'.
     */
    static final String ME = "Ann+ann@mail*example";

    @Before
    public void setUp() {
        AppHost.reset();
    }

    /** A returning user of this phone: the account on the server and the pref firename. */
    static void returningUser(String key, String name, String email, Map<String, String> extra) {
        // The defaults are put first and extra is applied after them, so extra can override any
        // field.
        HashMap<String, String> account = new HashMap<>();
        account.put("email", email);
        account.put("img", "file:///none");
        account.put("entry_msg", "Let's play");
        account.put("un", name);
        account.put("maid_name", name);
        account.put("imei", "20260101010101");
        if (extra != null) {
            account.putAll(extra);
        }
        seed("gamers/" + key, account);
        // imei_of_users indexes the account by its imei. The same imei is the key that
        // aBanOnThisDeviceShutsTheMenu bans.
        seed("imei_of_users/20260101010101/" + key, "2026");
        seed("gamers_short/" + email.replace(".", "*"), key);
        // These three preferences mark the phone as already signed in with terms read, so the
        // start skips both the Register and the terms dialogs.
        LocalStore.getSEditor(org.robolectric.RuntimeEnvironment.getApplication())
                .putString("firename", key).putString("read_terms", "yes").putString("login", "ok").commit();
    }

    static GameMenu startAsAnn() {
        returningUser(ME, "Ann", "ann@mail.example", null);
        return AppHost.start();
    }

    static AlertDialog dialogTitled(String title) {
        // Only platform AlertDialogs with an exact title match are returned. A null result lets
        // tests assert that a dialog is absent.
        for (Dialog d : AppHost.openDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        AppHost.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInWritesTheAccount() {
        GameMenu home = AppHost.start();
        // With no saved account, the start shows "Register". Its positive button leads to the
        // sign-in that AppHost.signIn completes.
        press(dialogTitled("Register"), DialogInterface.BUTTON_POSITIVE);
        AppHost.signIn(home, "Ann", "ann@mail.example");

        Map<?, ?> account = (Map<?, ?>) read("gamers/" + ME);
        assertEquals("ann@mail.example", account.get("email"));
        assertEquals("Let's play", account.get("entry_msg"));
        // The short key uses the '*' form of the email, and its value is the full ufirename.
        assertEquals(ME, read("gamers_short/ann@mail*example"));
        assertEquals(ME, LocalStore.getSPreference(home).getString("firename", ""));
        assertEquals("Successfully logged in", toast());

    }

    @Test
    public void unusableAccountOpensMainActivityWhichLeadsHome() {
        GameMenu home = AppHost.start();
        press(dialogTitled("Register"), DialogInterface.BUTTON_POSITIVE);
        // A name equal to the email gives an account that is not used: no gamers_short entry is
        // written, and the app goes through MainActivity back to GameMenu.
        AppHost.signIn(home, "ann@mail.example", "ann@mail.example");
        assertNull(read("gamers_short/ann@mail*example"));
        Activity main = AppHost.follow(home);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.follow(main) instanceof GameMenu);
    }

    @Test
    public void returningUserIsLoadedWithoutSigningIn() {
        GameMenu home = startAsAnn();
        assertEquals(ME, GlobalDetails.ufirename);
        assertNull(dialogTitled("Register"));
        // The presence entry is written under the '*' email and ends with "(free)" while no match
        // is open.
        assertEquals("in@@@Ann@-@-@ann@mail.example@-@-@(free)", read("gamers_online/ann@mail*example"));
    }

    @Test
    public void termsNeedEveryBoxTicked() {
        returningUser(ME, "Ann", "ann@mail.example", null);
        // Setting read_terms to "no" after returningUser makes the start show the terms dialog,
        // which is the last dialog opened.
        LocalStore.getSEditor(org.robolectric.RuntimeEnvironment.getApplication()).putString("read_terms", "no").commit();
        AppHost.start();
        Dialog terms = AppHost.openDialogs().get(AppHost.openDialogs().size() - 1);
        ((CheckBox) terms.findViewById(R.id.term_1)).setChecked(true);
        terms.findViewById(R.id.agree).performClick();
        // One ticked box out of four is refused, and no welcome notification is written.
        assertEquals("You must agree to all the conditions", toast());
        assertNull(read("user_notifics/" + ME));

        for (int id : new int[]{R.id.term_2, R.id.term_3, R.id.term_4}) {
            ((CheckBox) terms.findViewById(id)).setChecked(true);
        }
        terms.findViewById(R.id.agree).performClick();
        AppHost.idle();
        assertEquals("All sets", toast());
        Map<?, ?> notes = (Map<?, ?>) read("user_notifics/" + ME);
        // Agreeing writes a single notification under a generated key, so the only value is taken.
        Map<?, ?> welcome = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("omi_msg", welcome.get("n_type"));
        assertEquals("no", welcome.get("saw"));
    }

    @Test
    public void dashboardShowsVersionMessagesOnlineListAndBadge() {
        seed("admin_open_msg", "Tournament tonight");
        seed("current_online1/Bob+bob@mail*example", "Bob@@@@in_game");
        seed("current_online1/Cid+cid@mail*example", "Cid@@@@in_paint");
        seed("current_online1/Dan+dan@mail*example", "Dan");
        HashMap<String, String> unread = new HashMap<>();
        unread.put("saw", "no");
        unread.put("n_type", "omi_msg");
        seed("user_notifics/" + ME + "/nt1", unread);
        GameMenu home = startAsAnn();
        assertEquals("Version 1.0v", ((TextView) home.findViewById(R.id.gamers_count)).getText().toString());
        // free_time is seeded after the start. The label changes at once, so the screen keeps
        // listening to that path.
        seed("free_time", "yes");
        assertEquals("Version 1.0v / Free Time", ((TextView) home.findViewById(R.id.gamers_count)).getText().toString());
        assertEquals("Tournament tonight", ((TextView) home.findViewById(R.id.home_menu_msg)).getText().toString());
        // All three current_online1 entries count. The text after "@@@@" chooses the state:
        // in_game gives "(in game)", in_paint gives "(in paint room)", and none gives "(free)".
        assertEquals("online - 3", ((TextView) home.findViewById(R.id.on_count)).getText().toString());
        String rows = String.join("|", AppHost.texts(home.findViewById(R.id.online_list)));
        assertTrue(rows, rows.contains("Bob (in game)") && rows.contains("Cid (in paint room)") && rows.contains("Dan (free)"));
        TextView badge = home.findViewById(R.id.notifi_count);
        // The badge counts notifications whose saw is "no". Here that is one.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void versionTapKeepsOnePresenceLoopAndNoneOutlivesTheScreen() throws Exception {
        List<Thread> loops = new java.util.ArrayList<>();
        // Each AsyncTask runs on its own real thread, recorded in loops, so the test can see how
        // many presence loops exist and whether they end.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread loop = new Thread(task);
            loops.add(loop);
            loop.start();
        });
        returningUser(ME, "Ann", "ann@mail.example", null);
        Activity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so that the screen can later be paused, stopped and destroyed,
        // which must end the remaining loop.
        org.robolectric.android.controller.ActivityController<GameMenu> screen =
                org.robolectric.Robolectric.buildActivity(GameMenu.class, AppHost.nextStarted(main)).setup();
        AppHost.idle();
        screen.get().findViewById(R.id.gamers_count).performClick();
        AppHost.idle();
        // One loop comes from the start and one from the version tap. The first must end once the
        // second replaces it.
        assertEquals(2, loops.size());
        loops.get(0).join(5000);
        assertFalse("the tap's loop replaces the first", loops.get(0).isAlive());
        assertTrue(loops.get(1).isAlive());
        screen.pause().stop().destroy();
        loops.get(1).join(5000);
        assertFalse("no loop outlives the screen", loops.get(1).isAlive());
    }

    static final String BOB = "Bob+bob@mail*example";

    /** Bob's open match as GameMenu writes it, with the seats already taken by the given players. */
    static void bobsMatch(String pass, String... seated) {
        // Bob needs a short key, a display name and an email so that his match can be listed and
        // joined.
        seed("gamers_short/bob@mail*example", BOB);
        seed("gamers/" + BOB + "/maid_name", "Bob");
        seed("gamers/" + BOB + "/email", "bob@mail.example");
        HashMap<String, Object> room = new HashMap<>();
        room.put("pass", pass);
        // Seats are filled in this order, so at most three players can be given. The fourth side,
        // west, is left for a joiner.
        String[] sides = {"north", "east", "south"};
        for (int k = 0; k < seated.length; k++) {
            HashMap<String, String> seat = new HashMap<>();
            seat.put("made_name", seated[k]);
            // Seat emails use the '*' form, unlike the plain email stored under Bob's own account.
            seat.put("email", seated[k].toLowerCase() + "@mail*example");
            seat.put("gamer_id", seated[k] + "+" + seated[k].toLowerCase() + "@mail*example");
            room.put(sides[k], seat);
        }
        seed("gamers_rooms/" + BOB, room);
        // This presence entry, with "(open match)" at its end, is what lists Bob's match on Ann's
        // home screen.
        seed("gamers_online/bob@mail*example", "in@@@Bob@-@-@bob@mail.example@-@-@2 rounds Match.(open match)");
    }

    /** Taps the first listed match and answers its "Join to match" dialog with the pin. */
    static void joinFirstMatch(GameMenu home, String pin) {
        ListView list = home.findViewById(R.id.tharanga);
        // The row view is built fresh and passed with position 0, so the first listed match is
        // joined.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
        AlertDialog join = dialogTitled("Join to match");
        assertNotNull("the join dialog shows", join);
        ((EditText) join.findViewById(R.id.pin_id)).setText(pin);
        press(join, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void createMatchWritesTheRoomAndOpensGameRoomOnNorth() {
        GameMenu home = startAsAnn();
        home.findViewById(R.id.btn_create_im).performClick();
        AppHost.idle();
        Dialog create = AppHost.openDialogs().get(AppHost.openDialogs().size() - 1);
        ((RadioButton) create.findViewById(R.id.four_rounds)).setChecked(true);
        create.findViewById(R.id.enable_pin).performClick();
        ((EditText) create.findViewById(R.id.pin_id)).setText("77");
        create.findViewById(R.id.start_omi).performClick();
        AppHost.idle();

        assertEquals("in@@@Ann@-@-@ann@mail.example@-@-@4 rounds Match.(private match)", read("gamers_online/ann@mail*example"));
        Map<?, ?> room = (Map<?, ?>) read("gamers_rooms/" + ME);
        assertEquals("77", room.get("pass"));
        assertEquals("4", room.get("game_rounds"));
        // The creator always sits north, and GlobalDetails records the room key and that side.
        assertEquals(ME, ((Map<?, ?>) room.get("north")).get("gamer_id"));
        assertTrue(AppHost.follow(home) instanceof GameRoom);
        assertEquals(ME, GlobalDetails.room_name);
        assertEquals("north", GlobalDetails.myside);
    }

    @Test
    public void joiningTakesEastThenSouthThenWest() {
        GameMenu home = startAsAnn();
        String[][] seated = {{"Bob"}, {"Bob", "Cid"}, {"Bob", "Cid", "Dan"}};
        String[] expected = {"east", "south", "west"};
        // Each pass reseeds Bob's room with one more player seated. The joiner takes the first
        // free side: after one seat east, after two south, after three west.
        for (int k = 0; k < seated.length; k++) {
            bobsMatch("", seated[k]);
            joinFirstMatch(home, "");
            assertTrue(AppHost.follow(home) instanceof GameRoom);
            assertEquals(expected[k], GlobalDetails.myside);
            assertEquals(BOB, GlobalDetails.room_name);
            assertEquals(ME, read("gamers_rooms/" + BOB + "/" + expected[k] + "/gamer_id"));
            assertEquals("Ann", read("gamers_rooms/" + BOB + "/" + expected[k] + "/made_name"));
        }
    }

    @Test
    public void joinRefusalsWrongPinBanMaxDuoAndBrokenRoom() {
        GameMenu home = startAsAnn();
        bobsMatch("1234", "Bob");
        // A wrong pin is refused and leaves east empty.
        joinFirstMatch(home, "9999");
        assertEquals("Wrong password", toast());
        assertNull(read("gamers_rooms/" + BOB + "/east"));

        // With 4 matches already counted for this pair, the join is refused.
        seed("duos/ann@mail*example/bob@mail*example", 4);
        joinFirstMatch(home, "1234");
        assertEquals("You have played maximum 4 matches with the first player", toast());
        assertNull(read("gamers_rooms/" + BOB + "/east"));

        seed("blo_users/" + ME + "/bob@mail*example", "yes");
        joinFirstMatch(home, "1234");
        assertEquals("You were banned by the match maker from that game", toast());

        // A room with no seated players at all gives "Error match" and is deleted.
        bobsMatch("");
        joinFirstMatch(home, "");
        assertEquals("Error match", toast());
        assertNull(read("gamers_rooms/" + BOB));

        bobsMatch("", "Bob");
        // A room with left_user set is refused on the row tap itself, before any join dialog.
        // Bob's presence entry is also removed.
        seed("gamers_rooms/" + BOB + "/left_user", "Cid+cid@mail*example");
        ListView list = home.findViewById(R.id.tharanga);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
        assertEquals("Match error", toast());
        assertNull(read("gamers_online/bob@mail*example"));
    }

    @Test
    public void tooFewRoundsOpensMakeMoney() {
        // With 19 seeded free rounds the join is refused and MakeMoney opens instead.
        seed("free_round_count/" + ME + "/rnd", 19);
        GameMenu home = startAsAnn();
        bobsMatch("", "Bob");
        ListView list = home.findViewById(R.id.tharanga);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
        assertEquals("Not enough rounds", toast());
        assertTrue(AppHost.follow(home) instanceof MakeMoney);
    }

    @Test
    public void signedOutTapOnAListedMatchAsksForARestart() {
        // No account is saved on this start, so tapping a listed match only asks for a restart.
        GameMenu home = AppHost.start();
        bobsMatch("", "Bob");
        ListView list = home.findViewById(R.id.tharanga);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
        assertEquals("Please! Restart the game.", toast());
    }

    @Test
    public void ownerRemovesAListedMatch() {
        // This run uses the Own account instead of Ann.
        returningUser("Own+owner@mail*example", "Own", "owner@mail.example", null);
        GameMenu home = AppHost.start();
        bobsMatch("", "Bob");
        ListView list = home.findViewById(R.id.tharanga);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();
        // The negative button of the join dialog removes Bob's presence entry, and the count drops
        // to 0.
        press(dialogTitled("Join to match"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(read("gamers_online/bob@mail*example"));
        assertEquals("Available games - 0", ((TextView) home.findViewById(R.id.game_count)).getText().toString());
    }

    /** Ann with the rounds and wins that the public chat asks for, its dialog open. */
    static Dialog openPublicChat(int wins, int rounds) {
        // The counts are seeded before the start so that the chat gate reads them. The chat is the
        // last dialog opened.
        seed("mach_winnigs/" + ME + "/win_rounds", wins);
        seed("mach_winnigs/" + ME + "/all_rounds", rounds);
        GameMenu home = startAsAnn();
        home.findViewById(R.id.open_msgs).performClick();
        AppHost.idle();
        return AppHost.openDialogs().get(AppHost.openDialogs().size() - 1);
    }

    static void send(Dialog chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_text)).setText(text);
        chat.findViewById(R.id.send_msg).performClick();
        AppHost.idle();
    }

    @Test
    public void publicChatSendsTheFirstMessageAndShowsIt() {
        Dialog chat = openPublicChat(51, 76);
        // An empty message writes nothing.
        send(chat, "");
        assertNull(read("open_msgs_s5"));
        send(chat, "hello all");
        List<?> sent = (List<?>) read("open_msgs_s5");
        assertEquals(1, sent.size());
        // Fields are joined by "@@-@@-@@": the name, then the text with a time in parentheses,
        // then the ufirename, and more after it. The input is cleared after sending.
        assertTrue(sent.get(0).toString().startsWith("Ann@@-@@-@@hello all("));
        assertTrue(sent.get(0).toString().contains("@@-@@-@@" + ME + "@@-@@-@@"));
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_text)).getText().toString());
        ListView list = chat.findViewById(R.id.msg_list);
        String row = String.join("|", AppHost.texts(list.getAdapter().getView(0, null, list)));
        assertTrue(row, row.contains("Ann") && row.contains("hello all"));
    }

    @Test
    public void voiceButtonRecordsWhileHeld() throws Exception {
        Dialog chat = openPublicChat(51, 76);
        View voice = chat.findViewById(R.id.send_voice);
        // Holding the voice button down starts a recording, shown by the "Recording" toast.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Recording", toast());
        android.content.Context home = chat.getContext();
        while (!(home instanceof GameMenu)) home = ((android.content.ContextWrapper) home).getBaseContext();
        java.lang.reflect.Field field = GameMenu.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) field.get(home));
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("released when let go", org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 600, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A new press makes a new recorder, so its shadow is fetched again before the cancel.
        recorder = shadowOf((android.media.MediaRecorder) field.get(home));
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 900, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals("released when the press is cancelled", org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // With cantplay set, a press and release make no toast at all, neither "Recording" nor any
        // stop message.
        GameMenu.cantplay = true;
        ShadowToast.reset();
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull("a press that records nothing has nothing to stop", toast());
    }

    @Test
    public void publicChatGateSenderProfileAndNightMode() {
        java.util.ArrayList<String> msgs = new java.util.ArrayList<>();
        msgs.add("Bob@@-@@-@@hi(01:01 - 10:00 AM)@@-@@-@@" + BOB + "@@-@@-@@false@@-@@-@@" + R.drawable.z_solo);
        seed("open_msgs_s5", msgs);
        // 50 wins with 76 rounds is refused while 51 passes in the tests above, so a sender needs
        // more than 50 wins and more than 75 rounds. The seeded message stays the only one.
        Dialog chat = openPublicChat(50, 76);
        send(chat, "hello all");
        assertEquals("Must have at least 50 winning rounds and 75 played rounds to message in the game (50,76)", toast());
        assertEquals(1, ((List<?>) read("open_msgs_s5")).size());

        ListView list = chat.findViewById(R.id.msg_list);
        list.getAdapter().getView(0, null, list).performClick();
        // The profile is started from the dialog's context, so it is read from the application's
        // list of started activities. Its "un" extra is the ufirename field of the message.
        Intent profile = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(BOB, profile.getStringExtra("un"));

        TextView back = chat.findViewById(R.id.om_back);
        ((android.widget.Switch) chat.findViewById(R.id.nmode)).setChecked(true);
        int night = ((android.graphics.drawable.ColorDrawable) back.getBackground()).getColor();
        ((android.widget.Switch) chat.findViewById(R.id.nmode)).setChecked(false);
        int day = ((android.graphics.drawable.ColorDrawable) back.getBackground()).getColor();
        // Night mode sets the background colour to black_alpha, and day mode sets it to white_dr.
        assertEquals(back.getResources().getColor(R.color.black_alpha), night);
        assertEquals(back.getResources().getColor(R.color.white_dr), day);
    }

    /** Ann with enough paid rounds for the random chat. */
    static GameMenu startForRandomChat(int paidRounds) {
        seed("round_count/" + ME + "/rnd", paidRounds);
        return startAsAnn();
    }

    @Test
    public void randomChatJoinsAFreeRoomAsC() {
        HashMap<String, Object> room = new HashMap<>();
        // A room whose connect is "free" is taken. Ann is written in as "j" and connect becomes
        // "connected" before RandChat opens with ut "c".
        room.put("c", BOB);
        room.put("connect", "free");
        seed("r_chat_room/" + BOB, room);
        GameMenu home = startForRandomChat(11);
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        assertEquals("connected", read("r_chat_room/" + BOB + "/connect"));
        assertEquals(ME, read("r_chat_room/" + BOB + "/j"));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(RandChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("p"));
        assertEquals("c", chat.getStringExtra("ut"));
    }

    @Test
    public void randomChatWaitsThenOpensAsJAndClosesTheSearch() {
        GameMenu home = startForRandomChat(11);
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        AlertDialog searching = dialogTitled("Searching...");
        assertNotNull(searching);
        // With no free room found, Ann's own room is made with connect "free" and a Searching...
        // dialog is shown.
        assertEquals("free", read("r_chat_room/" + ME + "/connect"));

        HashMap<String, Object> joined = new HashMap<>();
        joined.put("connect", "connected");
        joined.put("j", BOB);
        // When another user's join is written into Ann's room, RandChat opens with ut "j" and the
        // search dialog is dismissed.
        db("r_chat_room/" + ME).updateChildren(joined);
        AppHost.idle();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(RandChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("p"));
        assertEquals("j", chat.getStringExtra("ut"));
        assertFalse("the search dialog closes", searching.isShowing());
        assertEquals("connected", read("r_chat_room/" + ME + "/connect"));
    }

    @Test
    public void randomChatCancelRemovesTheRoomAndNeedsPaidRounds() {
        GameMenu home = startForRandomChat(11);
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        // The positive button of the search dialog cancels the search and removes Ann's room.
        press(dialogTitled("Searching..."), DialogInterface.BUTTON_POSITIVE);
        assertNull(read("r_chat_room/" + ME));

        // 10 paid rounds are refused while 11 passed above, so more than 10 are needed.
        seed("round_count/" + ME + "/rnd", 10);
        home.findViewById(R.id.app_mg).performClick();
        AppHost.idle();
        assertEquals("You must have a minimum 10 paid rounds", toast());
        assertNull(read("r_chat_room/" + ME));
    }

    static Class<?> opened(Activity from) {
        Intent next = AppHost.nextStarted(from);
        try {
            // Returns null when nothing was started. Otherwise it returns the class named by the
            // intent, so tests can compare classes.
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void menuControlsOpenTheirScreens() {
        GameMenu home = startAsAnn();
        int[] controls = {R.id.open_my_profile, R.id.open_notifications, R.id.btn_rules, R.id.btn_cns, R.id.btn_settings};
        Class<?>[] screens = {PlayerProfile.class, PlayerNotifications.class, GameSelectPanel.class, HowToPlay.class, GameSettings.class};
        for (int k = 0; k < controls.length; k++) {
            home.findViewById(controls[k]).performClick();
            AppHost.idle();
            assertEquals(screens[k], opened(home));
        }
    }

    @Test
    public void settingsAreSavedAndReadBackOnTheNextStart() {
        GameMenu home = startAsAnn();
        home.findViewById(R.id.btn_settings).performClick();
        AppHost.idle();
        GameSettings settings = (GameSettings) AppHost.follow(home);
        ((android.widget.CompoundButton) settings.findViewById(R.id.msg_sound_switch)).setChecked(false);
        assertFalse(GlobalDetails.open_msg_tone);
        GlobalDetails.open_msg_tone = true;
        AppHost.start();
        assertFalse(GlobalDetails.open_msg_tone);
        // btn_sounds was not changed, so it reads true after the restart.
        assertTrue(GlobalDetails.btn_sounds);
    }

    @Test
    public void backAsksAndOnlyYesClosesTheGame() {
        GameMenu home = startAsAnn();
        // An own room is seeded so that confirming the exit can be seen deleting it.
        seed("gamers_rooms/" + ME + "/pass", "");
        home.onBackPressed();
        press(dialogTitled("Confirm"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(dialogTitled("Confirm"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertNull(read("gamers_rooms/" + ME));
    }

    @Test
    public void serverDialogsUpdatePromoAndWhatsNew() {
        // A server version different from the shown "1.0v" makes the "New update" dialog appear.
        seed("vrs", "1.1");
        HashMap<String, String> promo = new HashMap<>();
        promo.put("url", "file:///none.png");
        promo.put("text", "Try our new table");
        promo.put("link", "https://example.com/app");
        seed("start_up", promo);
        // '@' separates the items of new_in_game, which are shown on separate lines: "New
        // seats\nFaster chat".
        seed("new_in_game", "New seats@Faster chat");
        GameMenu home = startAsAnn();
        assertNotNull(dialogTitled("New update"));
        String all = "";
        for (Dialog d : AppHost.openDialogs()) {
            all += String.join("|", AppHost.texts(d.getWindow().getDecorView())) + "|";
        }
        assertTrue(all, all.contains("Try our new table") && all.contains("New seats\nFaster chat"));
        press(dialogTitled("Check this"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(HowToPlay.class, opened(home));
    }

    @Test
    public void gameRoomShowsSeatsLiveChatAndLeaves() {
        GameMenu home = startAsAnn();
        home.findViewById(R.id.btn_create_im).performClick();
        AppHost.idle();
        // The match is started with the create dialog's defaults.
        AppHost.openDialogs().get(AppHost.openDialogs().size() - 1).findViewById(R.id.start_omi).performClick();
        AppHost.idle();
        GameRoom room = (GameRoom) AppHost.follow(home);
        assertTrue(GlobalDetails.inRoom);
        assertTrue(((TextView) room.findViewById(R.id.north_seat)).getText().toString().contains("Ann"));

        HashMap<String, String> bob = new HashMap<>();
        bob.put("made_name", "Bob");
        bob.put("message_1", "hi there");
        seed("gamers_rooms/" + ME + "/east", bob);
        // Seeding Bob's east seat updates the open room at once, showing his name and message_1.
        assertTrue(((TextView) room.findViewById(R.id.east_seat)).getText().toString().contains("Bob : hi there"));

        ((EditText) room.findViewById(R.id.room_msg_text)).setText("good luck");
        room.findViewById(R.id.room_msg_send).performClick();
        AppHost.idle();
        // Sending writes to Ann's own seat as message_1 and shows it on the north seat.
        assertEquals("good luck", read("gamers_rooms/" + ME + "/north/message_1"));
        assertTrue(((TextView) room.findViewById(R.id.north_seat)).getText().toString().contains("good luck"));

        java.util.ArrayList<String> msgs = new java.util.ArrayList<>();
        msgs.add("Bob@@-@@-@@see you at the table(01:01 - 10:00 AM)@@-@@-@@" + BOB + "@@-@@-@@false@@-@@-@@" + R.drawable.z_solo);
        // The room's chat list reads the same open_msgs_s5 list as the public chat.
        seed("open_msgs_s5", msgs);
        ListView chat = room.findViewById(R.id.room_chat_list);
        assertTrue(String.join("|", AppHost.texts(chat.getAdapter().getView(0, null, chat))).contains("see you at the table"));

        room.onBackPressed();
        AppHost.idle();
        assertFalse(GlobalDetails.inRoom);
        assertNull(GameMenu.room_in_list);
        // Leaving marks Ann as the left_user of her room, clears room_in_list and inRoom, and
        // finishes GameRoom.
        assertEquals(ME, read("gamers_rooms/" + ME + "/left_user"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void aBanOnThisDeviceShutsTheMenu() {
        GameMenu home = startAsAnn();
        // A ban keyed by this account's imei, seeded after the start, sets the three static flags.
        seed("block_users/20260101010101", "cheating");
        assertTrue(GameMenu.block_user && GameMenu.msg_block && GameMenu.prob);
        int dialogs = AppHost.openDialogs().size();
        home.findViewById(R.id.open_my_profile).performClick();
        home.findViewById(R.id.open_msgs).performClick();
        AppHost.idle();
        // Under the ban, profile and chat taps open nothing, and create shows Register instead of
        // a room.
        assertNull(AppHost.nextStarted(home));
        assertEquals(dialogs, AppHost.openDialogs().size());
        home.findViewById(R.id.btn_create_im).performClick();
        AppHost.idle();
        assertNotNull(dialogTitled("Register"));
        assertNull(read("gamers_rooms/" + ME));
    }
}
