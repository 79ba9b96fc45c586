/*
 * Drives three small screens through Robolectric: the rules screen with its help page, the maze
 * score list, and the sound settings. Each test seeds server data or static flags, then taps the
 * control that opens the screen using GameSelectPanelTest's helpers. It then checks the shown text
 * or the stored state. The sound flags in GlobalDetails are static and outlive a single test, so
 * setUp puts all three back to true; the settings test expects every switch to start checked.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.seed;
import static com.ralretec.omimultiplay.GameSelectPanelTest.row;
import static com.ralretec.omimultiplay.GameSelectPanelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The small screens: rules and help, maze scores, game settings. (The shop is followed in
 * GameSelectPanelTest; VideoP, WV and the rounds screen MakeMoney in EpisTest, where Epis opens them.)
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() {
        AppHost.reset();
        GlobalDetails.open_msg_tone = true;
        GlobalDetails.btn_sounds = true;
        GlobalDetails.game_room_sound = true;
    }

    /**
     * Reads a view's current text as a plain String; the cast fails if the id does not name a
     * TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rulesShowTheServerTextAndOpenTheHelp() {
        // The seeded rule text separates lines with '@'; the screen is expected to show each '@'
        // as a newline, as the assertion below checks.
        seed("game_rules", "Deal four cards each.@Follow suit.");
        Activity rules = tap(GameSelectPanelTest.hub(false), R.id.btn_rules_note);
        assertEquals("Deal four cards each.\nFollow suit.", text(rules, R.id.rules_note_text));

        Activity help = tap(rules, R.id.button2);
        assertEquals(HowToPlay.class, help.getClass());
        assertEquals(help.getString(R.string.how_to_play_text), text(help, R.id.how_to_play_text));
        // The line above compares the view with the resource itself, so this line pins the
        // resource's opening words as well.
        assertTrue(text(help, R.id.how_to_play_text).startsWith("Sign in"));
    }

    @Test
    public void mazeScoresRankByWinsThenScoreAsNumbers() {
        // Entries mix numbers and numeric strings, and the expected order shows they are compared
        // as numbers. Wins 10 beats 3 and 2, and the tie at 3 wins is settled by score 40 over 9,
        // which comparing the strings "40" and "9" would reverse.
        seed("maze_score", map(
                "a", map("wins", 3, "score", 9, "name", "Amal"),
                "b", map("wins", "3", "score", "40", "name", "Bimal"),
                "c", map("wins", 10, "score", 5, "name", "Chamal"),
                "d", map("wins", 2, "score", 99, "name", "Dilan")));
        Activity maze = tap(GameSelectPanelTest.hub(false), R.id.btn_maze_score);
        assertEquals(4, ((ListView) maze.findViewById(R.id.score_list)).getAdapter().getCount());
        // Row text is matched exactly: five spaces after the name and three before "score:".
        assertEquals("Chamal     wins - 10   score: 5", row(maze, R.id.score_list, 0));
        assertEquals("Bimal     wins - 3   score: 40", row(maze, R.id.score_list, 1));
        assertEquals("Amal     wins - 3   score: 9", row(maze, R.id.score_list, 2));
        assertEquals("Dilan     wins - 2   score: 99", row(maze, R.id.score_list, 3));
    }

    @Test
    public void settingsAreSavedAppliedAtOnceAndReadBackAtTheNextStart() {
        GameMenu home = GameSelectPanelTest.home(false);
        Activity settings = tap(home, R.id.btn_settings);
        Switch msg = settings.findViewById(R.id.msg_sound_switch);
        Switch btn = settings.findViewById(R.id.btn_sound_switch);
        Switch game = settings.findViewById(R.id.game_sound_switch);
        assertTrue(msg.isChecked() && btn.isChecked() && game.isChecked());

        // Turning a switch off is expected to change its static flag at once and write "no" under
        // its pref key; the untouched button switch leaves btn_sounds true.
        msg.performClick();
        assertFalse(GlobalDetails.open_msg_tone);
        game.performClick();
        assertFalse(GlobalDetails.game_room_sound);
        assertTrue(GlobalDetails.btn_sounds);
        SharedPreferences prefs = LocalStore.getSPreference(settings);
        // The default "ok" makes this fail if nothing was written under the key.
        assertEquals("no", prefs.getString("msound", "ok"));
        assertEquals("no", prefs.getString("gamesound", "ok"));

        // The app's next start (a new process, flags at their defaults) reads them back.
        GlobalDetails.open_msg_tone = true;
        GlobalDetails.game_room_sound = true;
        // The flags were just set back to true by hand, so they only turn false again if start
        // reads the saved prefs.
        home = AppHost.start();
        assertFalse(GlobalDetails.open_msg_tone);
        assertFalse(GlobalDetails.game_room_sound);
        assertTrue(GlobalDetails.btn_sounds);

        settings = tap(home, R.id.btn_settings);
        msg = settings.findViewById(R.id.msg_sound_switch);
        assertFalse(msg.isChecked());
        msg.performClick();
        assertTrue(GlobalDetails.open_msg_tone);
        // The prefs object taken from the first settings screen sees "ok", so the second screen
        // writes to the same store.
        assertEquals("ok", prefs.getString("msound", "no"));
    }
}
