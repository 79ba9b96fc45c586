/*
 * Runs each job of the player profile screen from the app's own start. The user's own profile
 * opens through the home screen, and another player's through an Intent with the "un" extra. The
 * static helpers here set up accounts the way sign-in does, open screens, tap, answer the latest
 * dialog and read toasts; PlayerProfileRulesTest reuses them. Each tap runs AppHost.idle so
 * database writes, listeners and dialogs finish before the assertions read the database or the
 * views. Account keys take the form name+email with '.' written as '*', and gamer derives the name
 * and email from that key.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The jobs of PlayerProfile, each run from the app's start (shared/notes/PlayerProfile.md). */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {

    /**
     * ME is the signed-in user and PAL the other player; the admin tests sign in with ADMIN to get
     * the admin controls.
     */
    static final String ME = "Kamal+kamal@mail*example", PAL = "Nimal+nimal@mail*example";
    static final String ADMIN = "First Admin+first*admin@mail*example";

    @Before
    public void setUp() {
        AppHost.reset();
        MediaHost.install();
    }

    // ---- host steps for this screen ----

    /** An account on the server, as sign-in writes it. */
    static Map<String, Object> gamer(String key, Object... more) {
        // The part before '+' becomes un, maid_name and the nick. The part after, with '*' turned
        // back into '.', becomes email. imei is "imei" plus the name, which the admin block test
        // reads back.
        String name = key.split("\\+")[0];
        Map<String, Object> g = map("email", key.split("\\+")[1].replace('*', '.'), "un", name, "maid_name", name,
                "nick_name", "nick " + name, "entry_msg", "hi", "imei", "imei" + name,
                "img", "android.resource://com.ralretec.omimultiplay/drawable/icn");
        // Extra key/value pairs add to or replace the defaults, as in gamer(PAL, "clan_id",
        // "cl1").
        g.putAll(map(more));
        db("gamers/" + key).setValue(g);
        return g;
    }

    /** The app starts for a returning user (pref firename), with the home screen loaded. */
    static GameMenu returning(String key, Object... more) {
        gamer(key, more);
        // firename holds the account key and read_terms is "yes" before start, so the app starts
        // for that account.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", key)
                .putString("read_terms", "yes").apply();
        return AppHost.start();
    }

    /** The home screen's profile control. */
    static PlayerProfile mine(GameMenu home) {
        home.findViewById(R.id.open_my_profile).performClick();
        return (PlayerProfile) AppHost.follow(home);
    }

    /** The home screen again, as after a restart: the statics load from the server anew. */
    static PlayerProfile mineAfterRestart() {
        // A new GameMenu runs its whole setup again. Tests call this after changing server data
        // that the earlier screens had already read.
        return mine(Robolectric.buildActivity(GameMenu.class).setup().get());
    }

    /** Another player's profile, opened with the Intent the app's screens build. */
    static PlayerProfile open(Activity from, String un) {
        // The Intent carries only the "un" extra. setup runs create, start and resume before idle.
        PlayerProfile p = Robolectric.buildActivity(PlayerProfile.class,
                new Intent(from, PlayerProfile.class).putExtra("un", un)).setup().get();
        AppHost.idle();
        return p;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The daily-score tiers: 200+, 150+, 100+, 50+. */
    static String tiers(Activity p) {
        return text(p, R.id.th_label) + " " + text(p, R.id.hf_label) + " " + text(p, R.id.h_label) + " " + text(p, R.id.f_label);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static AlertDialog dialog() {
        // The most recently opened dialog; the cast fails if it is not androidx's AlertDialog.
        return (AlertDialog) AppHost.openDialogs().get(AppHost.openDialogs().size() - 1);
    }

    /** Types into the open dialog's field and presses its positive button. */
    static void enter(String s) {
        ((EditText) dialog().findViewById(R.id.pin_id)).setText(s);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        AppHost.idle();
    }

    static void item(int i) {
        ListView l = dialog().getListView();
        // performItemClick needs a row view, so one is built from the adapter without a recycled
        // view.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        AppHost.idle();
    }

    /** Picasso's background work: its batches wait on the clock, its results on the main thread. */
    static boolean loaded(ImageView v) throws InterruptedException {
        // At most 200 rounds, each a 10 ms real sleep for the loader's threads and then 250 ms of
        // main-looper time. Returns false if no drawable came.
        for (int i = 0; i < 200 && v.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return v.getDrawable() != null;
    }

    static Set<Object> items(ListView l) {
        Set<Object> out = new HashSet<>();
        // Collected as a set, so list contents are compared regardless of order; equal items
        // collapse into one.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(l.getAdapter().getItem(i));
        return out;
    }

    static void pick(Activity p, int id) {
        // Opens the character dialog and clicks the chosen character inside it; pack below does
        // the same with the packs dialog.
        tap(p, R.id.ply_charactor);
        dialog().findViewById(id).performClick();
        AppHost.idle();
    }

    static void pack(Activity p, int id) {
        tap(p, R.id.cpacks);
        dialog().findViewById(id).performClick();
        AppHost.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- jobs ----

    @Test
    public void viewsAPlayersWholeProfile() throws Exception {
        GameMenu home = returning(ME);
        // PAL is paid, with a quote, a wall colour and a clan; the records below fill every part
        // of the profile view.
        gamer(PAL, "paid", "ok", "my_quot", "Play fair", "wcolor", "#102030", "clan_id", "cl1");
        db("t_score/" + PAL + "/score").setValue(120);
        // Tiers count entries: 210 is 200+, 160 is 150+, the two 120s are 100+ and 20 is below 50,
        // giving "1 1 2 0".
        db("all_t_sc/" + PAL).setValue(map("d1", 210, "d2", 160, "d3", 120, "d4", 120, "d5", 20));
        db("verified_users/" + PAL).setValue("ok");
        // kata 600 selects the fourth_l clan picture.
        db("clan_dets/cl1").setValue(map("kata", 600, "c_name", "Lions"));
        // score is shown as the "Begin" entry; score1 is shown as entry "1" and as the season
        // score.
        db("scores/" + PAL).setValue(map("score", 40, "score1", 75, "user_name", "Nimal"));
        db("mach_winnigs/" + PAL).setValue(map("win_rounds", 12, "all_rounds", 60));
        // Owning c5 at lvl "2" shows c5 and the "second" mark, but not "first" or c4.
        db("card_owners/" + PAL + "/c5").setValue(map("lvl", "2", "ty", "owns"));
        PlayerProfile p = open(home, PAL);

        assertTrue(loaded(p.findViewById(R.id.img_profpic)));
        assertEquals("Nimal", text(p, R.id.txt_prof_name));
        assertEquals("nick Nimal", text(p, R.id.txt_prof_nickname));
        assertEquals("Play fair", text(p, R.id.txt_my_message));
        assertEquals("Unlimited matches", text(p, R.id.pay));
        // wcolor "#102030" becomes an opaque ARGB wall background.
        assertEquals(0xff102030, ((ColorDrawable) p.findViewById(R.id.img_wall).getBackground()).getColor());
        assertEquals("120", text(p, R.id.t_pos));
        assertEquals("1 1 2 0", tiers(p));
        assertTrue(shown(p, R.id.ply_verify) && shown(p, R.id.vip_badge));
        assertEquals("Lions", text(p, R.id.ply_clan_name));
        assertEquals(R.drawable.fourth_l, shadowOf(((ImageView) p.findViewById(R.id.ply_cln_img)).getDrawable()).getCreatedFromResId());
        assertEquals("This season :75", text(p, R.id.prof_cuurent_score));
        assertEquals(new HashSet<>(Arrays.asList("Begin : 40", "1 : 75")), items(p.findViewById(R.id.prof_all_winnings)));
        assertEquals("Round winnings 12/60", text(p, R.id.prof_cuurent_winning));
        assertTrue(shown(p, R.id.wins_badge) && shown(p, R.id.matches_badgs) && shown(p, R.id.medal_set));
        assertFalse(shown(p, R.id.full_badge));
        assertTrue(shown(p, R.id.second) && shown(p, R.id.c5));
        assertFalse(shown(p, R.id.first) || shown(p, R.id.c4));
    }

    @Test
    public void clanLinkOpensTheClanOrTheClanList() {
        GameMenu home = returning(ME, "clan_id", "cl1");
        db("clan_dets/cl1").setValue(map("kata", 5, "c_name", "Lions"));
        PlayerProfile p = mine(home);
        // With a clan, the name starts ClanDetails with the clan id in the "c_name" extra. Without
        // one it reads "Not in a clan" and starts the clan list.
        tap(p, R.id.ply_clan_name);
        Intent clan = shadowOf(p).getNextStartedActivity();
        assertEquals(ClanDetails.class.getName(), clan.getComponent().getClassName());
        assertEquals("cl1", clan.getStringExtra("c_name"));
        gamer(PAL);
        PlayerProfile other = open(home, PAL);
        assertEquals("Not in a clan", text(other, R.id.ply_clan_name));
        tap(other, R.id.ply_clan_name);
        assertEquals(OmiClans.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownPictureIsUploadedAndItsUrlSaved() {
        // 150 wins and 300 rounds clear the picture gate of 100 wins and 200 rounds.
        db("mach_winnigs/" + ME).setValue(map("win_rounds", 150, "all_rounds", 300));
        PlayerProfile p = mine(returning(ME));
        tap(p, R.id.img_profpic);
        MediaHost.pickImage(p, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("It's done", toast());
        String url = (String) read("gamers/" + ME + "/img");
        // The saved url must be a file: Uri whose file exists and is not empty.
        assertTrue(url, url.startsWith("file:") && new File(Uri.parse(url).getPath()).length() > 0);
    }

    @Test
    public void ownQuoteWallColourAndCharacter() {
        PlayerProfile p = mine(returning(ME));
        tap(p, R.id.txt_my_message);
        enter("Hello all");
        assertEquals("Hello all", read("gamers/" + ME + "/my_quot"));
        tap(p, R.id.img_wall);
        ((SeekBar) dialog().findViewById(R.id.change_r)).setProgress(255);
        ((SeekBar) dialog().findViewById(R.id.change_g)).setProgress(16);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#ff1000", read("gamers/" + ME + "/wcolor"));
        assertEquals(0xffff1000, ((ColorDrawable) p.findViewById(R.id.img_wall).getBackground()).getColor());
        pick(p, R.id.sel_fredi);
        assertEquals("fredi", read("gamers/" + ME + "/pchar"));
        pick(p, R.id.sel_tintin);
        assertEquals("tintin", read("gamers/" + ME + "/pchar"));
        // Each pick closes its dialog, so none are left open.
        assertTrue(AppHost.openDialogs().isEmpty());
    }

    @Test
    public void ownUserIdIsSetOnce() {
        PlayerProfile p = mine(returning(ME));
        ((EditText) p.findViewById(R.id.uid)).setText("Kamal7");
        tap(p, R.id.save_uid);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Username is set", toast());
        assertEquals("Kamal7", read("gamers/" + ME + "/set_id"));
        // The uids entry ties the chosen id back to the account key, with its imei, email and
        // name.
        assertEquals(map("id", ME, "imei", "imeiKamal", "email", "kamal@mail.example", "name", "Kamal"), read("uids/Kamal7"));
        PlayerProfile again = mineAfterRestart();
        assertEquals("Kamal7", text(again, R.id.uid));
        // After a restart the saved id is shown, the field is disabled and the save button hidden.
        assertFalse(again.findViewById(R.id.uid).isEnabled() || shown(again, R.id.save_uid));
    }

    @Test
    public void ownPacksAndRoundAndVipSwitches() {
        db("verified_users/" + ME).setValue("ok");
        // Owning p4 lets c4 save cdp 4, and the dialog's reset removes cdp again.
        PlayerProfile p = mine(returning(ME, "packs", map("p4", "ok")));
        assertTrue(GlobalDetails.ver);
        pack(p, R.id.c4);
        assertEquals(4L, read("gamers/" + ME + "/cdp"));
        dialog().findViewById(R.id.reset).performClick();
        AppHost.idle();
        assertNull(read("gamers/" + ME + "/cdp"));
        // choose_free_rnd moves to paid rounds, storing with_free false both in the static and in
        // prefs; the default true makes a missing write fail.
        p.findViewById(R.id.choose_free_rnd).performClick();
        assertEquals("now you are playing with the paid rounds.", toast());
        assertFalse(GlobalDetails.with_free);
        assertFalse(LocalStore.getSPreference(p).getBoolean("with_free", true));
        assertTrue(shown(p, R.id.vip));
        // The vip control turns ver off and stores vip_msg "no".
        p.findViewById(R.id.vip).performClick();
        assertFalse(GlobalDetails.ver);
        assertEquals("no", LocalStore.getSPreference(p).getString("vip_msg", ""));
    }

    /** Home, my profile, my friends, a friend's name: that friend's profile. */
    static PlayerProfile friendsProfile() {
        gamer(PAL);
        // ME has one friend and PAL has two, so PAL's friend list later shows 2.
        db("frds/" + ME).setValue(map(PAL, "ok"));
        db("frds/" + PAL).setValue(map(ME, "ok", "Sunil+sunil@mail*example", "ok"));
        PlayerProfile mine = mine(returning(ME));
        assertEquals("1 friends", text(mine, R.id.fr_count));
        tap(mine, R.id.fr_count);
        // Choosing a friend finishes the user's own profile and starts the friend's.
        item(0);
        assertTrue(mine.isFinishing());
        PlayerProfile pal = (PlayerProfile) AppHost.follow(mine);
        assertEquals("Nimal", text(pal, R.id.txt_prof_name));
        return pal;
    }

    @Test
    public void strangerGetsAFriendRequest() {
        GameMenu home = returning(ME);
        gamer(PAL);
        PlayerProfile p = open(home, PAL);
        assertEquals("Send friend request", text(p, R.id.btn_make_fr));
        tap(p, R.id.btn_make_fr);
        assertEquals("Request is sent", toast());
        Map<?, ?> sent = (Map<?, ?>) read("user_notifics/" + PAL);
        // The request is a notification with no msg field and saw "no".
        assertEquals(map("n_type", "friend_req", "sby", ME, "saw", "no"), sent.values().iterator().next());
    }

    @Test
    public void friendGetsAMessageAChatAndShowsTheirFriends() {
        PlayerProfile p = friendsProfile();
        assertEquals("Send message", text(p, R.id.btn_make_fr));
        tap(p, R.id.btn_make_fr);
        enter("See you at eight");
        assertEquals("Message is sent", toast());
        tap(p, R.id.chat_page);
        Intent chat = shadowOf(p).getNextStartedActivity();
        assertEquals(ChatPanel.class.getName(), chat.getComponent().getClassName());
        // The chat Intent names the friend in the "p" extra, and opening chat also leaves the
        // friend a cht_with notification.
        assertEquals(PAL, chat.getStringExtra("p"));
        Map<?, ?> sent = (Map<?, ?>) read("user_notifics/" + PAL);
        assertTrue(sent.values().contains(map("n_type", "message", "sby", ME, "msg", "See you at eight", "saw", "no")));
        assertTrue(sent.values().contains(map("n_type", "cht_with", "sby", ME, "saw", "no")));
        // The first tap fills the count label, and a second tap opens the list of both friends.
        tap(p, R.id.fr_count);
        assertEquals("2 friends", text(p, R.id.fr_count));
        tap(p, R.id.fr_count);
        assertEquals(2, dialog().getListView().getAdapter().getCount());
    }

    @Test
    public void blockUnblockAndUnfriend() {
        PlayerProfile p = friendsProfile();
        tap(p, R.id.img_profpic);
        // The picture's menu items are 0 to block, 1 to unblock and 2 to unfriend.
        item(0);
        assertEquals("He/She no longer can join your games", toast());
        // Blocking writes two string entries: under blo_users keyed by the blocker's email key,
        // and under mblo. Unblocking removes both nodes.
        assertTrue(read("blo_users/" + PAL + "/kamal@mail*example") instanceof String);
        assertTrue(read("mblo/" + ME + "/" + PAL) instanceof String);
        tap(p, R.id.img_profpic);
        item(1);
        assertNull(read("blo_users/" + PAL));
        assertNull(read("mblo/" + ME));
        tap(p, R.id.img_profpic);
        item(2);
        assertEquals("you have un friend this player", toast());
        // Unfriending removes the link in both directions.
        assertNull(read("frds/" + ME + "/" + PAL));
        assertNull(read("frds/" + PAL + "/" + ME));
    }

    @Test
    public void adminTogglesPaidSeesInfoAndLogsInAs() {
        GameMenu home = returning(ADMIN);
        gamer(PAL);
        db("last_log/" + PAL).setValue("2024-01-01 v1");
        db("free_round_count/" + PAL + "/rnd").setValue(5);
        db("round_count/" + PAL + "/rnd").setValue(7);
        PlayerProfile p = open(home, PAL);
        assertEquals("2024-01-01 v1", text(p, R.id.admin_data));
        // The admin sees free_round_count 5 shown as 15, while round_count 7 is shown unchanged.
        assertEquals("Free 15 Paid 7", text(p, R.id.frnd) + " " + text(p, R.id.prnd));
        // set_pay toggles: the first tap writes paid "ok" and labels the button "L", the second
        // removes paid and shows a toast.
        tap(p, R.id.set_pay);
        assertEquals("ok", read("gamers/" + PAL + "/paid"));
        assertEquals("L", text(p, R.id.set_pay));
        tap(p, R.id.set_pay);
        assertNull(read("gamers/" + PAL + "/paid"));
        assertEquals("Done", toast());
        // las switches the app's signed-in statics to the viewed player.
        tap(p, R.id.las);
        assertEquals(PAL, GlobalDetails.ufirename);
        assertEquals("nimal@mail.example", GlobalDetails.email);
        assertEquals("Nimal", GlobalDetails.made_name);
    }

    @Test
    public void adminBlocksAndUnblocksMessagesAndTheAccount() {
        GameMenu home = returning(ADMIN);
        gamer(PAL);
        PlayerProfile p = open(home, PAL);
        // An admin sees the key and imei ahead of the welcome text.
        assertEquals(PAL + " imeiNimal Welcome to my profile", text(p, R.id.txt_my_message));
        tap(p, R.id.bm);
        assertEquals("block", read("gamers/" + PAL + "/msg_block"));
        tap(p, R.id.ubm);
        assertNull(read("gamers/" + PAL + "/msg_block"));
        // An account block asks for a reason, stores it under block_users by imei and sets valid
        // to "block"; ubu removes both.
        tap(p, R.id.bu);
        enter("cheating");
        assertEquals("Blocked", toast());
        assertEquals("cheating", read("block_users/imeiNimal"));
        assertEquals("block", read("gamers/" + PAL + "/valid"));
        tap(p, R.id.ubu);
        assertNull(read("block_users/imeiNimal"));
        assertNull(read("gamers/" + PAL + "/valid"));
    }
}
