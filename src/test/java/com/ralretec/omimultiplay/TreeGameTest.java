/*
 * Tests of the card shop TreeGame, where user u1 already owns card c5 at level 2 from setUp.
 * open() seeds the coin score and taps into the shop from the hub. buy() taps a card by its id
 * name, confirms the dialog and returns the latest toast. coins(), owned() and waiting() read the
 * title, an own_N marker and the open progress dialogs. The tests cover a purchase, refusals for
 * an owned card and for too few coins, and prices and levels across the card table.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The card shop (TreeGame), opened from the hub's "Card shop". */
@RunWith(RobolectricTestRunner.class)
public class TreeGameTest {

    private TreeGame shop;

    @Before
    public void setUp() {
        AppHost.reset();
        seed("card_owners/u1/c5", map("lvl", "2", "ty", "owns"));
    }

    private void open(int coins) {
        // After a purchase the score reads back as a long, which is why later checks use 30L and
        // 0L.
        seed("t_score_points/u1/score", coins);
        shop = (TreeGame) GameSelectPanelTest.tap(GameSelectPanelTest.hub(false), R.id.btn_tree_game);
    }

    /** The user taps card cN and confirms with "ok"; returns the Toast. */
    private String buy(String card) {
        // Card ids are looked up by name at run time, so c1 resolves to R.id.c1.
        shop.findViewById(shop.getResources().getIdentifier(card, "id", shop.getPackageName())).performClick();
        AppHost.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm to get this card. Can't return",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // This is the latest toast of the run, so a buy that shows no toast would return the
        // previous one.
        return ShadowToast.getTextOfLatestToast();
    }

    private String coins() {
        return ((TextView) shop.findViewById(R.id.shop_coin)).getText().toString();
    }

    private int owned(int n) {
        // own_N is VISIBLE for an owned card and GONE otherwise.
        return shop.findViewById(shop.getResources().getIdentifier("own_" + n, "id", shop.getPackageName())).getVisibility();
    }

    private static int waiting() {
        int n = 0;
        for (Dialog d : AppHost.openDialogs()) {
            // Counts progress dialogs still open; 0 means the shop has closed its wait dialog.
            n += d instanceof ProgressDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsCoinsAndOwnedCardsAndBuysACard() {
        open(230);
        assertEquals("Card shop - Coins 230", coins());
        assertEquals(View.VISIBLE, owned(5));
        assertEquals(View.GONE, owned(1));
        assertEquals("the wait dialog is closed", 0, waiting());

        // 230 coins less c1's price of 200 leaves 30, which appears both in the title and in the
        // stored score.
        assertEquals("got the card", buy("c1"));
        assertEquals(map("lvl", "1", "ty", "owns"), read("card_owners/u1/c1"));
        assertEquals(30L, read("t_score_points/u1/score"));
        assertEquals("Card shop - Coins 30", coins());
        assertEquals(View.VISIBLE, owned(1));
    }

    @Test
    public void refusesOwnedCardsAndTooFewCoins() {
        open(50);
        assertEquals("Already got the card", buy("c5"));
        // c59 costs 50 and empties the 50 coins, so c58 is then refused and the score stays at 0.
        assertEquals("got the card", buy("c59"));
        assertEquals("Not enough coins!", buy("c58"));
        assertNull(read("card_owners/u1/c58"));
        assertEquals(0L, read("t_score_points/u1/score"));
        assertEquals(map("lvl", "2", "ty", "owns"), read("card_owners/u1/c5"));
        assertEquals(0, waiting());
    }

    @Test
    public void pricesAndLevelsFollowTheCardTable() {
        open(10000);
        String[] cards = {"c3", "c4", "c17", "c18", "c33", "c34", "c48", "c49"};
        // Traced: 10000 - 200 = 9800 after c3, 9650 after c4, 9400 after c18, and 9100 after c49.
        int[] costs = {200, 150, 150, 100, 100, 75, 75, 50};
        // Cheaper cards carry higher levels: c3 at 200 is level 1, while c49 at 50 is level 3.
        String[] levels = {"1", "2", "2", "2", "2", "3", "3", "3"};
        long left = 10000;
        for (int i = 0; i < cards.length; i++) {
            buy(cards[i]);
            left -= costs[i];
            assertEquals(cards[i], left, read("t_score_points/u1/score"));
            assertEquals(cards[i], levels[i], ((Map<?, ?>) read("card_owners/u1/" + cards[i])).get("lvl"));
        }
    }
}
