/*
 * Drives the clan screens under Robolectric. Each test writes accounts and clans straight into the
 * database paths that AppHost exposes, then reads those paths back to check what the screens
 * wrote. A screen is reached either by the real taps from home (fromProfile, fromGames) or by
 * opening it directly with open. The tap, press and enter helpers idle the main looper after each
 * action so that listeners and writes settle before any assertion. Toasts are cleared before every
 * tap, so a check sees only what that tap produced.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Clans: OmiClans (+ClanItem), ClanDetails, PuzzelRoom, ClanTou and RenewList, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClansTest {
    /**
     * Base URI for bundled drawables. Adding a drawable name such as icn, heart or first_l gives
     * an image URI that Picasso can load from the app's own resources.
     */
    private static final String PIC = "android.resource://com.ralretec.omimultiplay/drawable/";
    /**
     * Fixed creation time stored as st_date. The clan details dialog must show it as yyyy-MM-dd,
     * formatted here with the default time zone just as the assertion does.
     */
    private static final long ST = 1700049600000L;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    // ---- host steps and server data

    private static String email(String name) {
        return name.toLowerCase() + "@mail.example";
    }

    /** An account as sign-in leaves it on the server; returns its ufirename. */
    private static String account(String name) {
        // For example, "Ann" gives "Ann+ann@mail*example", which is the same form as
        // GameMenuTest.ME. The dots in the email are swapped for '*' here and in the gamers_short
        // key.
        String uf = name + "+" + email(name).replace(".", "*");
        db("gamers/" + uf).setValue(map("email", email(name), "img", PIC + "icn", "entry_msg", "hi",
                "un", name, "maid_name", name, "nick_name", name));
        // gamers_short maps the '*' form of the email back to the full ufirename.
        db("gamers_short/" + email(name).replace(".", "*")).setValue(uf);
        return uf;
    }

    /**
     * kata holds the clan's points as a string. The leader is given only by name: its email
     * becomes "leader", its name becomes "creater", and no account needs to exist for it.
     */
    private static void clan(String id, String kata, String leader, String... members) {
        Map<String, Object> m = new HashMap<>();
        for (String u : members) {
            // The member map's value is the part of the key before '+', so "Ann+ann@mail*example"
            // gives "Ann" and a bare "m" stays "m". Each member's own clan_id is also set, so
            // membership is recorded on both sides.
            m.put(u, u.split("\\+")[0]);
            db("gamers/" + u + "/clan_id").setValue(id);
        }
        // Every clan gets join code "1234", which the join tests enter as the right pin.
        db("clan_dets/" + id).setValue(map("c_name", id, "kata", kata, "creater", leader, "leader", email(leader),
                "join_code", "1234", "st_date", ST, "winning_tournemtns", "0", "members", m));
        db("clan_names/" + id).setValue(email(leader));
    }

    /** The user comes back to the app: the phone keeps the account's name, the app starts. */
    private static GameMenu returning(String uf) {
        // commit() writes the preferences at once, so AppHost.start sees the saved firename and
        // the read terms. Because of this the Register and terms dialogs are not shown.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", uf)
                .putString("read_terms", "yes").commit();
        return AppHost.start();
    }

    /** Home, then the user's own profile, then the clan label on it. */
    private static Activity fromProfile(String uf) {
        GameMenu home = returning(uf);
        home.findViewById(R.id.open_my_profile).performClick();
        // AppHost.follow opens the screen that the tap started, so each hop is a real screen
        // change.
        Activity profile = AppHost.follow(home);
        tap(profile.findViewById(R.id.ply_clan_name));
        return AppHost.follow(profile);
    }

    /** Home, then "Games", then the given button on GameSelectPanel. */
    private static Activity fromGames(int button) {
        GameMenu home = returning(account("Ann"));
        tap(home.findViewById(R.id.btn_rules));
        Activity games = AppHost.follow(home);
        tap(games.findViewById(button));
        return AppHost.follow(games);
    }

    /**
     * When clanId is null, no c_name extra is added; OmiClans is opened this way. setup() runs the
     * activity through create, start and resume, and idle then runs any posted work.
     */
    private static <T extends Activity> T open(Class<T> cls, String clanId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (clanId != null) i.putExtra("c_name", clanId);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        AppHost.idle();
        return a;
    }

    private static void tap(View v) {
        // Clearing first makes toast() return only this tap's toast, or null when the tap showed
        // none.
        ShadowToast.reset();
        v.performClick();
        AppHost.idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String shown(View v) {
        return String.join("|", AppHost.texts(v));
    }

    private static String screen(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int which) {
        // The cast assumes these screens build androidx AlertDialogs. which is one of the
        // DialogInterface.BUTTON_* constants.
        tap(((androidx.appcompat.app.AlertDialog) d).getButton(which));
    }

    private static void enter(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static View row(Activity a, int list, int i) {
        ListView l = a.findViewById(list);
        // A null convertView makes the adapter inflate a fresh row on each call. A row taken this
        // way still carries its click listeners, so tapping it acts as a tap on the list.
        View v = l.getAdapter().getView(i, null, l);
        AppHost.idle();
        return v;
    }

    private static int icon(View v, int id) {
        // Returns the resource id the ImageView's drawable was made from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picasso's work: its batches wait on the clock, its results come on the main thread. */
    private static boolean loaded(View v) {
        ImageView i = (ImageView) v;
        // Tries at most 200 times. Each try sleeps 10 ms of real time for Picasso's background
        // work, then advances the main looper by 250 ms. That is about 2 s of real time and 50 s
        // of looper time before it gives up.
        for (int n = 0; n < 200 && i.getDrawable() == null; n++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
        return i.getDrawable() != null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- OmiClans and ClanItem

    @Test
    public void topClansListedByPointsAndRowOpensClanWithItsRank() {
        String ann = account("Ann");
        clan("Tigers", "300", "Bob", account("Bob"));
        clan("Lions", "70000", "Cy", account("Cy"), account("Dan"));
        clan("Mice", "0", "Eve", account("Eve"));
        Activity clans = fromProfile(ann);
        assertTrue(clans instanceof OmiClans);
        // Three clans have points, but Mice with "0" is not listed, so only two rows appear.
        assertEquals(2, ((ListView) clans.findViewById(R.id.clan_set)).getAdapter().getCount());
        View first = row(clans, R.id.clan_set, 0);
        // Lions comes first although it was written second: rows are ordered by points, highest
        // first. "Friends" is the size of the members map, which is 2 for Cy and Dan.
        assertEquals("Lions|Points 70000|Friends 2", shown(first));
        // 70000 is above 50000 but not above 100000, so it gets clan_pos_1 (see the thresholds
        // below).
        assertEquals(R.drawable.clan_pos_1, icon(first, R.id.cln_type_img));
        View second = row(clans, R.id.clan_set, 1);
        assertEquals("Tigers|Points 300|Friends 1", shown(second));
        tap(second);
        Intent next = shadowOf(clans).peekNextStartedActivity();
        // pos is the row's 1-based rank as a string. Index 1 gives "2", and the details screen
        // shows it as "#2".
        assertEquals("2", next.getStringExtra("pos"));
        Activity details = AppHost.follow(clans);
        assertEquals("Tigers", text(details, R.id.clde_name));
        assertEquals("#2", text(details, R.id.clan_position));
    }

    @Test
    public void rankIconThresholdsAreStrict() {
        // Each value sits exactly on a boundary or one above it. 100001 gets clan_pos_100k while
        // 100000 drops to clan_pos_1, and 10000 gets first_l, the icon for values above 5000. So a
        // clan must be strictly above a threshold to earn its icon, and 100 falls to the lowest
        // icon, seventh_l.
        int[] kata = {100001, 100000, 50000, 20000, 10000, 5000, 2500, 1000, 500, 250, 100};
        int[] want = {R.drawable.clan_pos_100k, R.drawable.clan_pos_1, R.drawable.clan_pos_2, R.drawable.clan_pos_3,
                R.drawable.first_l, R.drawable.second_l, R.drawable.third_l, R.drawable.fourth_l,
                R.drawable.fifth_l, R.drawable.sixth_l, R.drawable.seventh_l};
        // Every clan has the single member "m". The array is in descending order, so list row i
        // matches kata[i].
        for (int k : kata) clan("c" + k, "" + k, "Bob", "m");
        OmiClans clans = open(OmiClans.class, null);
        for (int i = 0; i < kata.length; i++) {
            View r = row(clans, R.id.clan_set, i);
            assertEquals("c" + kata[i] + "|Points " + kata[i] + "|Friends 1", shown(r));
            assertEquals("kata " + kata[i], want[i], icon(r, R.id.cln_type_img));
        }
    }

    @Test
    public void createClanWritesItAndMyClanOpensIt() {
        String ann = account("Ann");
        // 1501 and 3001 are one above the 1500 and 3000 named in the refusal toast. The next test
        // shows that exactly 1500 wins is refused.
        db("mach_winnigs/" + ann).setValue(map("un", "Ann", "win_rounds", 1501, "all_rounds", 3001));
        Activity clans = fromProfile(ann);
        tap(clans.findViewById(R.id.btn_create_clan));
        assertTrue(shown(dialog().getWindow().getDecorView()).contains("Create a clan"));
        enter(dialog(), R.id.pin_id, "Owls");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // With the creator as the only member, "11 more" means a full clan has 12 members, which
        // matches joinRefuses, where 12 members give "Clan is full".
        assertEquals("Clan has been created.. Gather 11 more friends", toast());
        Map c = (Map) read("clan_dets/Owls");
        assertEquals("Owls", c.get("c_name"));
        assertEquals("0", c.get("kata"));
        assertEquals(email("Ann"), c.get("leader"));
        assertEquals(map(ann, "Ann"), c.get("members"));
        // Only the length of the join code is checked, because the create step makes the code
        // itself.
        assertEquals(4, c.get("join_code").toString().length());
        assertEquals(email("Ann"), read("clan_names/Owls"));
        assertEquals("Owls", read("gamers/" + ann + "/clan_id"));
        tap(clans.findViewById(R.id.btn_goto_myclan));
        assertEquals("Owls", text(AppHost.follow(clans), R.id.clde_name));
        // m_clan_id is checked after a fresh start of the app, not straight after the create step.
        AppHost.start();
        assertEquals("Owls", read("gamers/" + ann + "/m_clan_id"));
    }

    @Test
    public void createRefusesBelowGateBadOrTakenNameAndAnyClanBefore() {
        String ann = account("Ann");
        // Exactly 1500 wins is refused while 1501 passes, so the wins gate is strict.
        db("mach_winnigs/" + ann).setValue(map("win_rounds", 1500, "all_rounds", 3001));
        clan("Owls", "5", "Bob", account("Bob"));
        returning(ann);
        OmiClans clans = open(OmiClans.class, null);
        View create = clans.findViewById(R.id.btn_create_clan);
        tap(create);
        assertEquals("Must have at least 1500 winning rounds and 3000 played rounds to create a clan", toast());
        // The idle lets the screen's listener receive the new win count before the next tap.
        db("mach_winnigs/" + ann + "/win_rounds").setValue(1501);
        AppHost.idle();
        // Each pair is an entered name and the toast it must cause: a name with '.', an empty
        // name, and "Owls", which clan_names already holds. All three are refused before anything
        // is written.
        for (String[] c : new String[][]{{"Ow.ls", "[,],.,#,$,/ Don't use these symbols. "},
                {"", "Don't put empty"}, {"Owls", "Name is already taken"}}) {
            tap(create);
            enter(dialog(), R.id.pin_id, c[0]);
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[1], toast());
        }
        assertNull(read("gamers/" + ann + "/clan_id"));
        // Either key holding a value stops the create step before its dialog opens. assertSame
        // proves that no new dialog appeared.
        for (String key : new String[]{"clan_id", "m_clan_id"}) {
            db("gamers/" + ann + "/" + key).setValue("Old");
            Dialog before = dialog();
            tap(create);
            assertEquals("You are already involved with a clan", toast());
            assertSame(before, dialog());
            db("gamers/" + ann + "/" + key).removeValue();
        }
    }

    @Test
    public void leaveClanRemovesMembershipButNotDuringCompetition() {
        String ann = account("Ann"), bob = account("Bob");
        clan("Owls", "5", "Bob", bob, ann);
        // competition/on set to "yes" blocks leaving. The removal test further down uses
        // competition/start instead.
        db("competition/on").setValue("yes");
        returning(ann);
        OmiClans clans = open(OmiClans.class, null);
        tap(clans.findViewById(R.id.btn_remove_clan));
        assertTrue(shown(dialog().getWindow().getDecorView()).contains("You want to leave the clan?"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Can't leave during the competition", toast());
        assertEquals("Owls", read("gamers/" + ann + "/clan_id"));
        db("competition/on").setValue("no");
        // A new OmiClans is opened after competition/on is set to "no", and the leave step is done
        // again on it.
        clans = open(OmiClans.class, null);
        tap(clans.findViewById(R.id.btn_remove_clan));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Left the clan", toast());
        assertNull(read("gamers/" + ann + "/clan_id"));
        // Only Ann's entry is removed from the members map, so Bob remains.
        assertEquals(map(bob, "Bob"), read("clan_dets/Owls/members"));
    }

    // ---- ClanDetails and PuzzelRoom

    /** A clan with a puzzle board; Ann is a member, Bob leads it. */
    private static String owls(String... more) {
        // Two puzzles worth 50 and 80 points. complete_pzs marks pz2 as done for Owls.
        db("pzzules").setValue(map("pz1", map("kata", 50, "thumb", PIC + "heart"), "pz2", map("kata", 80, "thumb", PIC + "jerry")));
        String ann = account("Ann"), bob = account("Bob");
        String[] members = new String[more.length + 2];
        members[0] = ann;
        members[1] = bob;
        System.arraycopy(more, 0, members, 2, more.length);
        // 2600 is above 2500 and not above 5000, so the clan wall shows second_l.
        clan("Owls", "2600", "Bob", members);
        db("clan_dets/Owls/c_ver").setValue("yes");
        db("clan_dets/Owls/clogo").setValue(PIC + "first_l");
        db("clan_dets/Owls/complete_pzs/pz2").setValue("yes");
        // Bob's row must show this score. Ann has no t_score entry and her row shows 0.
        db("t_score/" + bob + "/score").setValue(42);
        return ann;
    }

    @Test
    public void memberSeesClanFromProfile() {
        Activity details = fromProfile(owls());
        assertEquals("Owls", text(details, R.id.clde_name));
        assertEquals("Points 2600", text(details, R.id.clde_kata_count));
        assertEquals(R.drawable.second_l, icon(details.findViewById(R.id.clan_wall), R.id.clde_star));
        assertEquals(View.VISIBLE, details.findViewById(R.id.c_ver).getVisibility());
        assertEquals("Verified", text(details, R.id.verified));
        assertEquals("Points 50", text(details, R.id.pr1));
        assertEquals("Points 80 (Completed)", text(details, R.id.pr2));
        assertEquals(View.GONE, details.findViewById(R.id.clde_btn_join).getVisibility());
        // The order of member rows is not fixed, so both rows are joined and searched.
        String members = shown(row(details, R.id.clde_mem_set, 0)) + "," + shown(row(details, R.id.clde_mem_set, 1));
        assertTrue(members, members.contains("Ann : 0") && members.contains("Bob : 42"));
        assertTrue(loaded(row(details, R.id.clde_mem_set, 0).findViewById(R.id.place_image)));
        assertTrue(loaded(details.findViewById(R.id.clde_img)) && loaded(details.findViewById(R.id.pz_2)));
        tap(details.findViewById(R.id.clde_btn_dets));
        // A member who is not the leader gets the read-only details dialog. It shows the creater
        // name and st_date, and has a single Ok button.
        assertEquals("Clan details|Made by : Bob\n\nCreated date : " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(ST)) + "|Ok",
                shown(dialog().getWindow().getDecorView()));
        Dialog before = dialog();
        tap(row(details, R.id.clde_mem_set, 0));
        // Ann is not the leader, so tapping a member row opens no dialog.
        assertSame("no removal offered to a member", before, dialog());
    }

    @Test
    public void clanWithCompletedPuzzlesOpensBeforeThePuzzlesAreKnown() {
        String ann = account("Ann");
        clan("Owls", "10", "Bob", ann, account("Bob"));
        // complete_pzs refers to pz2, but no pzzules node exists in this test. The screen must
        // still fill the name and points.
        db("clan_dets/Owls/complete_pzs/pz2").setValue("yes");
        Activity details = fromProfile(ann);
        assertEquals("Owls", text(details, R.id.clde_name));
        assertEquals("Points 10", text(details, R.id.clde_kata_count));
    }

    @Test
    public void memberRowIsSafeWhileTheLeaderIsUnknown() {
        String ann = account("Ann");
        clan("Owls", "10", "Zed", ann, account("Bob"));
        Activity details = fromProfile(ann);
        Dialog before = dialog();
        tap(row(details, R.id.clde_mem_set, 0));
        assertSame("Zed has no account, so no one here leads", before, dialog());
    }

    @Test
    public void memberOpensPlayerProfileAndPuzzleRoom() {
        Activity details = fromProfile(owls());
        View bobRow = row(details, R.id.clde_mem_set, 0);
        if (!shown(bobRow).startsWith("Bob")) bobRow = row(details, R.id.clde_mem_set, 1);
        // Tapping the score text of a member row opens PlayerProfile for that member, checked by
        // the name at the top of the profile.
        tap(bobRow.findViewById(R.id.image_score_text));
        Activity profile = AppHost.follow(details);
        assertTrue(profile instanceof PlayerProfile);
        assertTrue(screen(profile).startsWith("Bob"));
        tap(details.findViewById(R.id.pz_2));
        Activity room = AppHost.follow(details);
        assertEquals("Points 80", text(room, R.id.pz_points));
        // pz2 is in complete_pzs, so its room shows the completed marker. pz1 is not, so its
        // marker is GONE.
        assertEquals(View.VISIBLE, room.findViewById(R.id.pz_complete).getVisibility());
        assertTrue(loaded(room.findViewById(R.id.pz_image)));
        tap(details.findViewById(R.id.pz_1));
        room = AppHost.follow(details);
        assertEquals("Points 50", text(room, R.id.pz_points));
        assertEquals(View.GONE, room.findViewById(R.id.pz_complete).getVisibility());
    }

    @Test
    public void rightPinJoinsClanFromTheList() {
        String ann = account("Ann");
        clan("Owls", "10", "Bob", account("Bob"));
        Activity clans = fromProfile(ann);
        tap(row(clans, R.id.clan_set, 0));
        Activity details = AppHost.follow(clans);
        // Ann is not a member here, so the message button is hidden and she joins with the pin.
        assertEquals(View.GONE, details.findViewById(R.id.clde_btn_msg).getVisibility());
        tap(details.findViewById(R.id.clde_btn_join));
        enter(dialog(), R.id.pin_id, "1234");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Welcome to the clan. (go back and come)", toast());
        assertEquals("Ann", read("clan_dets/Owls/members/" + ann));
        assertEquals("Owls", read("gamers/" + ann + "/clan_id"));
    }

    @Test
    public void joinRefusesWrongPinOtherClanUnverifiedAndFull() {
        String ann = account("Ann");
        clan("Owls", "10", "Bob", account("Bob"));
        clan("Hawks", "10", "Bob", account("Cy"));
        db("clan_dets/Hawks/c_ver").setValue("yes");
        returning(ann);
        ClanDetails owls = open(ClanDetails.class, "Owls");
        // Each case gives the pin, an account key to set (or none), its value, and the expected
        // toast. In the third case m_clan_id stays "Old", because the loop only removes clan_id.
        String[][] cases = {{"9999", null, null, "Wrong pin no"}, {"1234", "clan_id", "Old", "You were in a clan."},
                {"1234", "m_clan_id", "Old", "You have already involved with a clan or this is not a verified clan!"}};
        for (String[] c : cases) {
            if (c[1] != null) db("gamers/" + ann + "/" + c[1]).setValue(c[2]);
            tap(owls.findViewById(R.id.clde_btn_join));
            enter(dialog(), R.id.pin_id, c[0]);
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[3], toast());
            assertNull(read("clan_dets/Owls/members/" + ann));
            // Only clan_id is cleared after each case. m_clan_id keeps "Old" into the Hawks steps
            // below.
            db("gamers/" + ann + "/clan_id").removeValue();
        }
        ClanDetails hawks = open(ClanDetails.class, "Hawks");
        tap(hawks.findViewById(R.id.clde_btn_join));
        enter(dialog(), R.id.pin_id, "1234");
        // Members are added after the dialog opens, so the count is taken when the pin is
        // confirmed. Cy plus m0 to m10 makes 12, which is full.
        for (int i = 0; i < 11; i++) db("clan_dets/Hawks/members/m" + i).setValue("m");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Clan is full", toast());
        // With 11 members, Ann is let in even though m_clan_id still holds "Old", because Hawks is
        // verified.
        db("clan_dets/Hawks/members/m0").removeValue();
        tap(hawks.findViewById(R.id.clde_btn_join));
        enter(dialog(), R.id.pin_id, "1234");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("a verified clan takes a user who had another", "Welcome to the clan. (go back and come)", toast());
    }

    @Test
    public void memberPostsAndBoardShowsAtOnceButNotToOthers() {
        String ann = account("Ann");
        clan("Owls", "10", "Bob", ann, account("Bob"));
        Activity details = fromProfile(ann);
        ListView board = details.findViewById(R.id.clde_mem_msgs);
        assertEquals(View.VISIBLE, board.getVisibility());
        tap(details.findViewById(R.id.clde_btn_msg));
        // Masking with TYPE_MASK_CLASS compares only the input class, so any variation or flag
        // bits set on the field do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) dialog().findViewById(R.id.pin_id)).getInputType() & InputType.TYPE_MASK_CLASS);
        enter(dialog(), R.id.pin_id, "Hello owls");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The message is stored under the poster's ufirename inside the clan's msgs node.
        assertEquals("Hello owls", read("clan_dets/Owls/msgs/" + ann));
        // The board shows the new message without the screen being reopened.
        assertEquals(1, board.getAdapter().getCount());
        assertEquals("Ann : Hello owls", shown(row(details, R.id.clde_mem_msgs, 0)));
        clan("Hawks", "10", "Bob", account("Cy"));
        ClanDetails other = open(ClanDetails.class, "Hawks");
        assertEquals(View.GONE, other.findViewById(R.id.clde_mem_msgs).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.textView17).getVisibility());
        // Ann is now in no clan at all, and the Hawks board still stays hidden.
        db("gamers/" + ann + "/clan_id").removeValue();
        other = open(ClanDetails.class, "Hawks");
        assertEquals(View.GONE, other.findViewById(R.id.clde_mem_msgs).getVisibility());
    }

    @Test
    public void leaderRenamesChangesPinWallColourAndRemovesMember() {
        String ann = account("Ann"), bob = account("Bob");
        clan("Owls", "10", "Ann", ann, bob);
        Activity details = fromProfile(ann);
        tap(details.findViewById(R.id.clde_btn_dets));
        Dialog settings = dialog();
        assertTrue(shown(settings.getWindow().getDecorView()).startsWith("Clan settings"));
        // The settings dialog opens with the current join code filled in.
        assertEquals("1234", ((EditText) settings.findViewById(R.id.entry_no)).getText().toString());
        enter(settings, R.id.clan_name, "Night owls");
        enter(settings, R.id.entry_no, "4321");
        tap(settings.findViewById(R.id.cwc));
        Dialog picker = dialog();
        ((SeekBar) picker.findViewById(R.id.change_r)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.change_g)).setProgress(128);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The colour is written when the picker is confirmed, before the settings dialog itself is
        // saved.
        assertEquals("#ff8000", read("clan_dets/Owls/c_color"));
        assertEquals(0xffff8000, ((ColorDrawable) details.findViewById(R.id.clan_wall).getBackground()).getColor());
        press(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals("It's done", toast());
        assertEquals("Night owls", read("clan_dets/Owls/c_name"));
        assertEquals("4321", read("clan_dets/Owls/join_code"));
        View bobRow = row(details, R.id.clde_mem_set, 0);
        if (!shown(bobRow).startsWith("Bob")) bobRow = row(details, R.id.clde_mem_set, 1);
        tap(bobRow);
        // For the leader, tapping a member row asks for confirmation before removing that member.
        assertTrue(shown(dialog().getWindow().getDecorView()).contains("Confirm to remove"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Removal deletes Bob from the members map and clears his own clan_id.
        assertEquals(map(ann, "Ann"), read("clan_dets/Owls/members"));
        assertNull(read("gamers/" + bob + "/clan_id"));
    }

    @Test
    public void leaderCannotRemoveDuringCompetition() {
        String ann = account("Ann");
        clan("Owls", "10", "Ann", ann, account("Bob"));
        // competition/start set to "yes" blocks removal. This is a different key from the
        // competition/on used for leaving.
        db("competition/start").setValue("yes");
        returning(ann);
        ClanDetails details = open(ClanDetails.class, "Owls");
        Dialog before = dialog();
        tap(row(details, R.id.clde_mem_set, 0));
        assertEquals("Can't remove during the competition", toast());
        assertSame(before, dialog());
        assertEquals(2, ((Map) read("clan_dets/Owls/members")).size());
    }

    // ---- ClanTou and RenewList

    @Test
    public void clanCupShowsPodiumListAndRules() {
        // Each row is a key, a clan name and a score string. Podium and list are ordered by score:
        // Bears 40, Eels 30 and Cats 25 take the podium, and Ants 10 and Dogs 5 fill the list.
        String[][] cs = {{"a1", "Ants", "10"}, {"b1", "Bears", "40"}, {"c1", "Cats", "25"}, {"d1", "Dogs", "5"}, {"e1", "Eels", "30"}};
        for (String[] c : cs) db("clan_compet/" + c[0]).setValue(map("c_name", c[1], "score", c[2]));
        // With both on and start set to "yes", the header reads "competition has started".
        db("competition").setValue(map("on", "yes", "start", "yes"));
        Activity cup = fromGames(R.id.btn_clan_tou);
        assertEquals("Lead board - competition has started", text(cup, R.id.lbord));
        assertEquals("Bears\n40", text(cup, R.id.f_place));
        assertEquals("Eels\n30", text(cup, R.id.s_place));
        assertEquals("Cats\n25", text(cup, R.id.t_place));
        ListView list = cup.findViewById(R.id.cln_lb);
        assertEquals("Ants - 10", list.getAdapter().getItem(0));
        assertEquals("Dogs - 5", list.getAdapter().getItem(1));
        tap(cup.findViewById(R.id.com_rules));
        String rules = shown(dialog().getWindow().getDecorView());
        assertTrue(rules, rules.startsWith("Competition rules and Price|Winner gets 4000 points"));
        tap(cup.findViewById(R.id.f_place));
        // The extra is the clan's key "b1", not its name, because ClanDetails looks clans up by
        // key.
        assertEquals("b1", shadowOf(cup).getNextStartedActivity().getStringExtra("c_name"));
        // A null view is enough for performItemClick. Position 1 is Dogs, so its key "d1" is sent.
        list.performItemClick(null, 1, 1);
        assertEquals("d1", shadowOf(cup).getNextStartedActivity().getStringExtra("c_name"));
    }

    @Test
    public void topPlayersRankedByWinsTimesWinRate() {
        // The score is wins times wins divided by all rounds, shown with two decimals. Cy gets 9 ×
        // 9/10 = 8.10, Ann 6 × 6/8 = 4.50 and Bob 10 × 10/40 = 2.50, highest first, each followed
        // by a wins / all line.
        db("mach_winnigs/p1").setValue(map("un", "Ann", "win_rounds", 6, "all_rounds", 8));
        db("mach_winnigs/p2").setValue(map("un", "Bob", "win_rounds", 10, "all_rounds", 40));
        db("mach_winnigs/p3").setValue(map("un", "Cy", "win_rounds", 9, "all_rounds", 10));
        // Dan has 0 rounds and Eve has no win_rounds. Both are left out, so only three rows
        // appear.
        db("mach_winnigs/p4").setValue(map("un", "Dan", "win_rounds", 0, "all_rounds", 0));
        db("mach_winnigs/p5").setValue(map("un", "Eve", "all_rounds", 3));
        Activity top = fromGames(R.id.btn_renew_list);
        ListView list = top.findViewById(R.id.renews_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1 - Cy : 8.10\n9 / 10", list.getAdapter().getItem(0));
        assertEquals("2 - Ann : 4.50\n6 / 8", list.getAdapter().getItem(1));
        assertEquals("3 - Bob : 2.50\n10 / 40", list.getAdapter().getItem(2));
    }
}
