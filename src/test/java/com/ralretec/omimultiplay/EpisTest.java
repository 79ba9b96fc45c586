/*
 * Opens a TV show from GameSelectPanel's show list as a paid or an unpaid account and checks where
 * each episode tap leads. A paid account sees the show's name, its sorted episodes and its loaded
 * picture; an unpaid tap lands on MakeMoney with the seeded round counts. The hub, row reading and
 * row tapping come from GameSelectPanelTest, so this class seeds only the show and the round
 * counts.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.seed;
import static com.ralretec.omimultiplay.GameSelectPanelTest.PIC;
import static com.ralretec.omimultiplay.GameSelectPanelTest.row;
import static com.ralretec.omimultiplay.GameSelectPanelTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/** TV episodes (Epis), opened from the hub's show list, and the players and rounds screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class EpisTest {

    @Before
    public void setUp() {
        AppHost.reset();
        // The keys carry their names in reverse: e1 is "Episode 2" and e2 is "Episode 1". The list
        // must therefore be ordered by name, not by key. Only e1 has "normal".
        seed("tv_show/s1", map("name", "Kolamba", "thumb", PIC, "episodes", map(
                "e1", map("name", "Episode 2", "url", "http://video.example/2.mp4", "normal", "yes"),
                "e2", map("name", "Episode 1", "url", "http://page.example/1"))));
        // The paid count of 3 for u1 is shown on MakeMoney as it is.
        seed("round_count/u1/rnd", 3);
        seed("free_round_count/u1/rnd", 5);
    }

    private static Epis openShow(boolean paid) {
        GameSelectPanel hub = GameSelectPanelTest.hub(paid);
        return (Epis) tapRow(hub, R.id.tv_show_list, 0);
    }

    @Test
    public void paidAccountSeesTheShowAndPlaysEpisodes() throws InterruptedException {
        Epis epis = openShow(true);
        assertEquals("Kolamba", text(epis, R.id.tname));
        ListView list = epis.findViewById(R.id.ep_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), Arrays.asList(row(epis, R.id.ep_list, 0), row(epis, R.id.ep_list, 1)));
        ImageView back = epis.findViewById(R.id.tv_back);
        // Waits up to 100 rounds of 50 ms of real time, idling between them, because the picture
        // loads off the main thread.
        for (int i = 0; i < 100 && back.getDrawable() == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertNotNull("the show's picture is loaded", back.getDrawable());

        // An episode with "normal" plays in VideoP's FullScreenVideo.
        Activity video = tapRow(epis, R.id.ep_list, 1);
        assertEquals(VideoP.class, video.getClass());
        ShadowVideoView player = shadowOf((FullScreenVideo) video.findViewById(R.id.video_view));
        assertEquals("http://video.example/2.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // One without it opens its URL in WV.
        Activity page = tapRow(epis, R.id.ep_list, 0);
        assertEquals(WV.class, page.getClass());
        assertEquals("http://page.example/1", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void unpaidAccountIsSentToTheRoundsScreen() {
        Epis epis = openShow(false);
        // Row 1 is "Episode 2", the one marked "normal". The unpaid account is still sent to
        // MakeMoney instead of a player.
        Activity rounds = tapRow(epis, R.id.ep_list, 1);
        assertEquals(MakeMoney.class, rounds.getClass());
        assertEquals("Paid rounds: 3", text(rounds, R.id.paid_rounds));
        assertEquals("Free rounds left: 15", text(rounds, R.id.free_rounds));
        assertEquals("Account: not paid", text(rounds, R.id.account_state));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
