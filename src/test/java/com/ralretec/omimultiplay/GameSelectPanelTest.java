/*
 * Tests that the Games hub opens the right screen from each button and from each row of its show
 * and match lists. The shared helpers drive a returning user into the app: home seeds a profile
 * and a saved name, then starts the app, and hub taps btn_rules on that home screen. The tap and
 * clickRow helpers click a view, call AppHost.idle, and tap and tapRow then open the screen that
 * was started. Other screens' tests reuse these helpers.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

/** The hub behind the home screen's btn_rules; also holds the host steps the other screens' tests share. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectPanelTest {

    /**
     * This is a file URI to an icon in the source tree, used as the profile picture and show
     * thumbnail; the relative path only resolves when tests run from the module directory.
     */
    static final String PIC = new File("src/main/res/drawable/icn.png").toURI().toString();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from AppHost's reset state before it seeds
        // its own records.
        AppHost.reset();
    }

    /** A returning user "u1" (paid or not) starts the app; it returns the home screen. */
    static GameMenu home(boolean paid) {
        Map<String, Object> me = map("email", "u1@mail.example", "img", PIC, "entry_msg", "hi", "un", "u1",
                "maid_name", "Kasun", "imei", "111");
        // Only a paid user gets the "paid" field; an unpaid profile leaves it out entirely.
        if (paid) {
            me.put("paid", "ok");
        }
        seed("gamers/u1", me);
        // commit writes the name synchronously, so it is stored before AppHost.start runs.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", "u1").commit();
        return AppHost.start();
    }

    /** The user starts the app and taps the home screen's "Games" (btn_rules). */
    static GameSelectPanel hub(boolean paid) {
        // The cast fails with ClassCastException if btn_rules ever opens a screen other than
        // GameSelectPanel.
        return (GameSelectPanel) tap(home(paid), R.id.btn_rules);
    }

    /** Taps a control and follows the screen it opens. */
    static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        // Idling after the click lets posted work finish before the started screen is followed.
        AppHost.idle();
        return AppHost.follow(on);
    }

    /** Taps row i of a list and follows the screen it opens. */
    static Activity tapRow(Activity on, int listId, int i) {
        clickRow(on, listId, i);
        return AppHost.follow(on);
    }

    static void clickRow(Activity on, int listId, int i) {
        ListView list = on.findViewById(listId);
        // getView builds a fresh row view, and i serves as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppHost.idle();
    }

    static String row(Activity on, int listId, int i) {
        // Returns the adapter item's string form, so a null item reads as "null".
        return String.valueOf(((ListView) on.findViewById(listId)).getAdapter().getItem(i));
    }

    private static Intent next(Activity a) {
        // Each call takes the next started intent off the queue, so repeated calls see successive
        // launches; with none left it returns null.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndListsOpenShowsAndMatches() {
        seed("tv_show/s1", map("name", "Kolamba", "thumb", PIC));
        seed("gamers_rooms/r1", map("north", map("made_name", "Nimal")));
        GameSelectPanel hub = hub(false);

        // ids and screens are parallel arrays: button ids[i] must start screens[i].
        int[] ids = {R.id.btn_paint_room, R.id.btn_tree_game, R.id.btn_maze_score, R.id.btn_rules_note,
                R.id.btn_clan_tou, R.id.btn_renew_list, R.id.btn_omi_shop};
        Class<?>[] screens = {PaintRoom.class, TreeGame.class, MazeScore.class, RulesNote.class, ClanTou.class,
                RenewList.class, OmiShop.class};
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
        }
        // The shop opens its own screen.
        hub.findViewById(R.id.btn_omi_shop).performClick();
        AppHost.idle();
        Activity shop = AppHost.follow(hub);
        assertEquals(OmiShop.class, shop.getClass());
        assertTrue(shop.getWindow().getDecorView().isShown());

        // With the one seeded show s1, row 0 is its name "Kolamba".
        assertEquals("Kolamba", row(hub, R.id.tv_show_list, 0));
        clickRow(hub, R.id.tv_show_list, 0);
        Intent show = next(hub);
        assertEquals(Epis.class.getName(), show.getComponent().getClassName());
        assertEquals("s1", show.getStringExtra("tvs"));

        // Row 0 is the match's north made_name, "Nimal".
        assertEquals("Nimal", row(hub, R.id.match_list, 0));
        clickRow(hub, R.id.match_list, 0);
        Intent room = next(hub);
        assertEquals(Spect_matches.class.getName(), room.getComponent().getClassName());
        assertEquals("r1", room.getStringExtra("gamers_room_id"));
    }
}
