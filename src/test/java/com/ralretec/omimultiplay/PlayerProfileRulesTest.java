/*
 * Checks the refusals and gates around the player profile screen: the user-ID form, VIP-only
 * characters, card packs and the profile picture. It also covers friend and message blocks, the
 * display of score tiers and empty records, and which admin controls each admin sees.
 * PlayerProfileTest's helpers are reused, so every screen comes either from a returning user's app
 * start or from an Intent naming another player. Each toast or database path is read after
 * AppHost.idle. MediaHost is installed after the reset because the picture test picks an image
 * through it.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.PlayerProfileTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules PlayerProfile's jobs rest on: the user-ID, character, pack, picture, friend and admin checks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileRulesTest {

    @Before
    public void setUp() {
        AppHost.reset();
        MediaHost.install();
    }

    /**
     * Types the id, taps save and confirms the dialog; the outcome shows only as a toast and in
     * the database.
     */
    static void saveUid(PlayerProfile p, String id) {
        ((EditText) p.findViewById(R.id.uid)).setText(id);
        tap(p, R.id.save_uid);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void userIdLengthLettersTakenAndOnce() {
        PlayerProfile p = mine(returning(ME));
        db("uids/kamal7").setValue(map("id", PAL));
        // Each pair is an id and its expected toast. 3 characters is below the 4 to 10 range, and
        // an underscore is neither letter nor digit. "KAMAL7" is refused while only lower-case
        // "kamal7" is under uids, so the taken check ignores case.
        String[][] refused = {{"abc", "Must be 4 - 10 character count"},
                {"ab_cd", "Only letters and numbers"}, {"KAMAL7", "That name has taken"}};
        for (String[] r : refused) {
            saveUid(p, r[0]);
            // The id is the assertion message, so a failure names its case.
            assertEquals(r[0], r[1], toast());
        }
        // None of the refused ids was stored.
        assertNull(read("gamers/" + ME + "/set_id"));
        saveUid(p, "Kamal8");
        assertEquals("Kamal8", read("gamers/" + ME + "/set_id"));
        assertEquals(ME, read("uids/Kamal8/id"));
        // Once set_id exists, a second id is refused and no uids entry is made for it.
        saveUid(p, "Other9");
        assertEquals("You have already changed", toast());
        assertNull(read("uids/Other9"));
    }

    @Test
    public void vipCharactersOnlyForVipPlayers() {
        PlayerProfile p = mine(returning(ME));
        for (int id : new int[]{R.id.sel_terminator, R.id.sel_terminator_skeleton, R.id.sel_it}) {
            // Toasts are cleared for each character, so showedToast proves this pick caused the
            // refusal.
            ShadowToast.reset();
            pick(p, id);
            assertTrue(ShadowToast.showedToast("Vip players only"));
            assertNull(read("gamers/" + ME + "/pchar"));
        }
        // The VIP mark is only seen after a new home screen reloads the statics, so a fresh
        // profile replaces p.
        db("verified_users/" + ME).setValue("ok");
        p = mineAfterRestart();
        pick(p, R.id.sel_it);
        assertEquals("it", read("gamers/" + ME + "/pchar"));
        tap(p, R.id.ply_charactor);
        // The reset button in the character dialog removes pchar altogether.
        dialog().findViewById(R.id.reset_charachter).performClick();
        AppHost.idle();
        assertNull(read("gamers/" + ME + "/pchar"));
    }

    @Test
    public void packsNeedOwningOrPaidAccount() {
        PlayerProfile p = mine(returning(ME));
        // With no pack owned and no paid flag, every pack button is refused and cdp stays unset.
        for (int id : new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5}) {
            pack(p, id);
            assertEquals("You must purchase a pack first.", toast());
        }
        assertNull(read("gamers/" + ME + "/cdp"));
        // With paid set and p3 owned, c2 saves 3, c3 saves 2 and c1 saves 1, while c5 is still
        // refused; cdp is read back as a Long.
        db("gamers/" + ME + "/paid").setValue("ok");
        db("gamers/" + ME + "/packs/p3").setValue("ok");
        p = mineAfterRestart();
        assertTrue(GlobalDetails.paid);
        pack(p, R.id.c2);
        assertEquals(3L, read("gamers/" + ME + "/cdp"));
        pack(p, R.id.c3);
        assertEquals(2L, read("gamers/" + ME + "/cdp"));
        pack(p, R.id.c5);
        assertEquals("You must purchase a pack first.", toast());
        pack(p, R.id.c1);
        assertEquals(1L, read("gamers/" + ME + "/cdp"));
    }

    @Test
    public void pictureRefusedBelowTheGateOrWithoutAnImage() {
        // 50 won and 300 played rounds: played clears the 200 gate but wins fall short of 100. So
        // the upload is refused and img keeps its old value.
        db("mach_winnigs/" + ME).setValue(map("win_rounds", 50, "all_rounds", 300));
        PlayerProfile p = mine(returning(ME));
        Object img = read("gamers/" + ME + "/img");
        tap(p, R.id.img_profpic);
        MediaHost.pickImage(p, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Must have at least 100 winning rounds and 200 played rounds to change the profile picture", toast());
        assertEquals(img, read("gamers/" + ME + "/img"));
        tap(p, R.id.img_profpic);
        // An OK result with a null Intent carries no image, and the screen answers "Error".
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Error", toast());
    }

    @Test
    public void friendBlockAndMessageBlockChecks() {
        GameMenu home = returning(ME);
        gamer(PAL);
        PlayerProfile stranger = open(home, PAL);
        // For a stranger, the friend count only shows a toast and the chat button stays hidden.
        tap(stranger, R.id.fr_count);
        assertEquals("You can see the friends' friends list.", toast());
        assertFalse(shown(stranger, R.id.chat_page));

        PlayerProfile p = friendsProfile();
        tap(p, R.id.btn_make_fr);
        // An empty message is refused and no notification is written.
        enter("");
        assertEquals("Empty message", toast());
        assertNull(read("user_notifics/" + PAL));
        db("gamers/" + ME + "/msg_block").setValue("block");
        AppHost.idle();
        while (shadowOf(p).getNextStartedActivity() != null) ;
        tap(p, R.id.btn_make_fr);
        assertEquals("You can't send messages.", toast());
        tap(p, R.id.chat_page);
        assertEquals("you can't send private messages.", toast());
        assertNull(shadowOf(p).getNextStartedActivity());
        db("gamers/" + ME + "/msg_block").removeValue();
        // Same path shape as the block action writes: blo_users, then the blocked key, then the
        // blocker's email key. Here it marks this user as blocked by the friend. Chat and friend
        // list then do nothing at all, with no toast and no Intent, and the count label reads only
        // "Friends".
        db("blo_users/" + ME + "/nimal@mail*example").setValue("2024-01-01");
        AppHost.idle();
        ShadowToast.reset();
        tap(p, R.id.chat_page);
        tap(p, R.id.fr_count);
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Friends", text(p, R.id.fr_count));
    }

    @Test
    public void displayTiersAndEmptyRecords() {
        GameMenu home = returning(ME);
        gamer(PAL, "clan_id", "big");
        // Scores at the tier edges: 200 is the one 200+, 150 and 199 make two 150+, 100 and 149
        // two 100+, 50 and 99 two 50+, and 49 counts nowhere, giving "1 2 2 2".
        db("all_t_sc/" + PAL).setValue(map("a", 49, "b", 50, "c", 99, "d", 100, "e", 149, "f", 150, "g", 199, "h", 200));
        db("clan_dets/big").setValue(map("kata", 100001, "c_name", "Kings"));
        db("kapothi/" + PAL).setValue(3);
        PlayerProfile p = open(home, PAL);
        assertEquals("1 2 2 2", tiers(p));
        // A clan kata of 100001 selects the clan_pos_100k picture.
        assertEquals(R.drawable.clan_pos_100k, shadowOf(((ImageView) p.findViewById(R.id.ply_cln_img)).getDrawable()).getCreatedFromResId());
        assertEquals("Limited matches", text(p, R.id.pay));
        // With no score or round records the texts fall back to 0.
        assertEquals("This season :0", text(p, R.id.prof_cuurent_score));
        assertEquals("Round winnings : 0", text(p, R.id.prof_cuurent_winning));
        assertEquals("Kapothi : 3", text(p, R.id.kapothi_b_label));
        // full_badge and medal_set show for this player, while the wins, matches and verified
        // marks stay hidden.
        assertTrue(shown(p, R.id.full_badge) && shown(p, R.id.medal_set));
        assertFalse(shown(p, R.id.wins_badge) || shown(p, R.id.matches_badgs) || shown(p, R.id.ply_verify));

        PlayerProfile mine = mine(home);
        // The user's own empty profile shows zero tiers, position 0 and a one-item "[nothing yet]"
        // list.
        assertEquals("0 0 0 0", tiers(mine));
        assertEquals("0", text(mine, R.id.t_pos));
        assertEquals("[nothing yet]", items(mine.findViewById(R.id.prof_all_winnings)).toString());
        assertFalse(shown(mine, R.id.medal_set) || shown(mine, R.id.first) || shown(mine, R.id.vip));
    }

    @Test
    public void adminControlsFollowTheAdminEmailsAndKeys() {
        gamer(PAL);
        PlayerProfile plain = open(returning(ME), PAL);
        // An ordinary viewer sees none of the admin controls.
        for (int id : new int[]{R.id.las, R.id.set_pay, R.id.admin_data, R.id.bm, R.id.bu, R.id.frnd, R.id.choose_free_rnd}) {
            assertFalse(shown(plain, id));
        }
        AppHost.reset();
        gamer(PAL);
        // An admin matched through the account's email field gets las, set_pay and frnd but not
        // the block buttons.
        PlayerProfile byEmail = open(returning("Boss+boss@mail*example", "email", "second.admin@mail.example"), PAL);
        assertTrue(shown(byEmail, R.id.las) && shown(byEmail, R.id.set_pay) && shown(byEmail, R.id.frnd));
        assertFalse(shown(byEmail, R.id.bm) || shown(byEmail, R.id.ubu));
        AppHost.reset();
        gamer(PAL);
        // An admin matched through the account key gets all four block buttons but not las or
        // set_pay, so the two routes grant different controls.
        PlayerProfile byKey = open(returning("Third Admin+third*admin@mail*example"), PAL);
        assertTrue(shown(byKey, R.id.bm) && shown(byKey, R.id.ubm) && shown(byKey, R.id.bu) && shown(byKey, R.id.ubu));
        assertFalse(shown(byKey, R.id.las) || shown(byKey, R.id.set_pay));
    }
}
