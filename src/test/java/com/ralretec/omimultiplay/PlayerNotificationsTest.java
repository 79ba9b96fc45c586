/*
 * Checks the notifications inbox as reached from the home screen. It covers order and unread
 * highlighting, and trimming of old entries according to the account's paid flag. It also covers
 * what tapping, a dialog button, a long press or clearing all does, both to the list and to
 * user_notifics in the database. Notifications are written straight into the database before
 * openInbox starts the app, as another user's app would write them, so the inbox finds them on its
 * first read. Dialogs are found as ShadowDialog's latest, so each tapInDialog must come before the
 * press that answers it.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.db;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.ChatPanelTest.account;
import static com.ralretec.omimultiplay.ChatPanelTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationsTest {

    /**
     * Base for the notifications' key numbers. notify(T + i) writes key "nt" followed by T + i,
     * and the inbox's order and trimming follow these numbers, higher meaning newer.
     */
    private static final long T = 1700000000000L;

    private PlayerNotifications inbox;
    private ListView list;

    @Before
    public void setUp() {
        AppHost.reset();
        // The signed-in account whose inbox is opened, plus two profiles whose names the rows show
        // as senders.
        account("ann", "Ann");
        profile("ben", "Ben");
        profile("cat", "Cat");
    }

    /** Another user's app leaves Ann a notification, as PlayerProfile, PostPage and GameMenu write them. */
    private static void notify(long at, String type, String by, String saw, String msg) {
        // n_type picks the row's kind, sby names the sender, and saw holds "yes" or "no" for read.
        // msg is left out when null; friend requests and comments pass null.
        Map<String, Object> n = new HashMap<>();
        n.put("n_type", type);
        n.put("sby", by);
        n.put("saw", saw);
        if (msg != null) {
            n.put("msg", msg);
        }
        db("user_notifics/ann/nt" + at).setValue(n);
    }

    /** From the app's start: the home screen's notifications button. */
    private void openInbox() {
        GameMenu home = AppHost.start();
        home.findViewById(R.id.open_notifications).performClick();
        inbox = (PlayerNotifications) AppHost.follow(home);
        list = inbox.findViewById(R.id.notif_list);
        // getNextStartedActivity pops from a queue Robolectric shares across activities, so the
        // home screen's earlier requests come out here. Emptying it means started() later returns
        // only what the inbox launches.
        while (started() != null) {
            // what the home screen asked for before (the permission request)
        }
    }

    private List<String> row(int i) {
        return AppHost.texts(list.getChildAt(i));
    }

    /**
     * Clicks the view, runs queued work, and returns every text in the newest dialog's window, so
     * title, message and buttons can be checked together.
     */
    private static List<String> tapInDialog(View target) {
        target.performClick();
        AppHost.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return AppHost.texts(d.getWindow().getDecorView());
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHost.idle();
    }

    private Intent started() {
        return shadowOf(inbox).getNextStartedActivity();
    }

    @Test
    public void newestFirstUnreadMarkedAndOlderThan20Deleted() {
        // 22 notifications, and only the newest (i = 21) is unread. A free account keeps 20, so
        // the two lowest keys, T and T+1, are expected to be deleted on opening.
        for (int i = 0; i < 22; i++) {
            notify(T + i, "omi_msg", "s" + i, i == 21 ? "no" : "yes", "m");
        }
        openInbox();
        assertEquals(List.of("Special message", "Special message from s21"), row(0));
        assertEquals(List.of("Special message", "Special message from s20"), row(1));
        int accent = inbox.getResources().getColor(R.color.colorAccent);
        // An unread row has the accent colour as background and a read row plain white.
        assertEquals(accent, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.no_new_notific).getVisibility());

        Map<?, ?> kept = (Map<?, ?>) read("user_notifics/ann");
        assertEquals(20, kept.size());
        // T+1 is the newest deleted and T+2 the oldest kept, which pins the cut at exactly 20.
        assertFalse(kept.containsKey("nt" + (T + 1)));
        assertTrue(kept.containsKey("nt" + (T + 2)));
    }

    @Test
    public void paidUserKeeps50() {
        // With paid set to "ok" the account keeps 50, so of 52 only the two lowest go.
        db("gamers/ann/paid").setValue("ok");
        for (int i = 0; i < 52; i++) {
            notify(T + i, "omi_msg", "s" + i, "yes", "m");
        }
        openInbox();
        assertEquals(50, ((Map<?, ?>) read("user_notifics/ann")).size());
    }

    @Test
    public void friendRequestAcceptedOrDeclined() {
        // The first request has the higher number, so it is row 0.
        notify(T + 2, "friend_req", "ben", "no", null);
        notify(T + 1, "friend_req", "cat", "no", null);
        openInbox();
        assertEquals(List.of("Friend request", "Ben wants to friend with you..."), row(0));

        assertTrue(tapInDialog(list.getChildAt(0)).contains("You want to make a friendship?"));
        // Opening the dialog already marks the notification read, before any button is pressed.
        assertEquals("yes", read("user_notifics/ann/nt" + (T + 2) + "/saw"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ok", read("frds/ann/ben"));
        assertEquals("ok", read("frds/ben/ann"));
        // Accepting writes the friendship in both directions and deletes the notification.
        assertNull(read("user_notifics/ann/nt" + (T + 2)));
        assertEquals("Its done...", ShadowToast.getTextOfLatestToast());
        assertEquals("the answered row is gone", 1, list.getAdapter().getCount());
        assertEquals(List.of("Friend request", "Cat wants to friend with you..."), row(0));

        tapInDialog(list.getChildAt(0));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(read("frds/ann/cat"));
        // Declining adds no friendship yet still deletes the notification. It was the last one, so
        // the whole user_notifics node for the owner is gone.
        assertNull(read("user_notifics/ann"));
        assertEquals("Maybe next time...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void commentMessageAndSpecialMessageActions() {
        // Highest number first: the special message is row 0, the private message row 1 and the
        // comment row 2.
        notify(T + 3, "omi_msg", "Omi online(Team)", "no", "Welcome");
        notify(T + 2, "message", "ben", "no", "see you at eight");
        notify(T + 1, "post_comment", "ben", "no", null);
        openInbox();

        assertTrue(tapInDialog(list.getChildAt(0)).containsAll(List.of("Message from Omi online(Team)", "Welcome")));
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of("Private Message", "Ben sent you a private message..."), row(1));
        assertTrue(tapInDialog(list.getChildAt(1)).containsAll(List.of("Message from Ben", "see you at eight")));
        // On a private message the positive button starts PlayerProfile with the sender in the
        // "un" extra.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent reply = started();
        assertEquals(PlayerProfile.class.getName(), reply.getComponent().getClassName());
        assertEquals("ben", reply.getStringExtra("un"));

        // Tapping a comment row starts PostPage. Tapping the row's notific_icon_m starts an Intent
        // whose "un" is the sender.
        list.getChildAt(2).performClick();
        assertEquals(PostPage.class.getName(), started().getComponent().getClassName());
        list.getChildAt(2).findViewById(R.id.notific_icon_m).performClick();
        assertEquals("ben", started().getStringExtra("un"));
        AppHost.idle();
        // Every notification here was acted on in its own way, and each ends with saw "yes".
        Map<?, ?> all = (Map<?, ?>) read("user_notifics/ann");
        for (Object n : all.values()) {
            assertEquals("yes", ((Map<?, ?>) n).get("saw"));
        }
    }

    @Test
    public void longPressDeletesOnlyThatOneAndClearAllEmptiesTheList() {
        notify(T + 5, "friend_req", "ben", "no", null);
        notify(T + 4, "post_comment", "ben", "no", null);
        notify(T + 3, "message", "ben", "no", "hi");
        notify(T + 2, "omi_msg", "Omi online(Team)", "no", "Welcome");
        notify(T + 1, "cht_with", "cat", "no", null);
        openInbox();
        // Dialogs shown so far, kept to prove later that the long presses opened none.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Five notifications; each long press on row 0 removes that one alone from the database
        // and from the list, from 4 left down to 1.
        for (int left = 4; left >= 1; left--) {
            longPress(0);
            assertEquals(left, ((Map<?, ?>) read("user_notifics/ann")).size());
            assertEquals(left, list.getChildCount());
        }
        // The chat invitation had the lowest number, so it is the one left.
        assertEquals(List.of("Comes to chat", "Cat Wants to chat with you"), row(0));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // No long press started an activity either.
        assertNull(started());

        List<String> confirm = tapInDialog(inbox.findViewById(R.id.clear_a_notif));
        assertTrue(confirm.containsAll(List.of("Confirm", "Clear all notifications ?")));
        // Confirming removes the owner's whole node, empties the list and shows the no-new label.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("user_notifics/ann"));
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_new_notific).getVisibility());
    }

    /** The user's finger rests on a row until the phone takes it as a long press, then lifts. */
    private void longPress(int i) {
        settle();
        View r = list.getChildAt(i);
        float x = r.getLeft() + 10;
        float y = r.getTop() + 10;
        final boolean[] held = {false};
        // ShadowView's global long-click listener reports when any view performs a long click;
        // that is how the loop below knows the hold lasted long enough.
        View.OnLongClickListener taken = v -> held[0] = true;
        ShadowView.addGlobalPerformLongClickListener(taken);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs main-looper tasks one at a time, at most 1000, until the long-press callback queued
        // by the down has run.
        for (int k = 0; k < 1000 && !held[0]; k++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Removed before the assertion, so a failure does not leave the listener in place for
        // later tests.
        ShadowView.removeGlobalPerformLongClickListener(taken);
        assertTrue("long press taken", held[0]);
        // The up keeps the down's downTime, so the list sees one gesture ending. The checks after
        // the presses show no click action follows a taken long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** The user waits until the rows' small icons (Picasso loads them off the main thread) have come. */
    private void settle() {
        for (int k = 0; k < 400; k++) {
            boolean shown = true;
            for (int j = 0; j < list.getChildCount(); j++) {
                // A row is ready once its notific_icon_s ImageView has a drawable.
                shown &= ((ImageView) list.getChildAt(j).findViewById(R.id.notific_icon_s)).getDrawable() != null;
            }
            if (shown) {
                return;
            }
            // A real sleep gives Picasso's threads time, and idle then runs what they posted to
            // the main thread; 400 rounds of 25 ms allow about ten seconds.
            SystemClock.sleep(25);
            AppHost.idle();
        }
        throw new AssertionError("the rows' icons did not come");
    }
}
