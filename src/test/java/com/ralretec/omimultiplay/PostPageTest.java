/*
 * Robolectric tests that drive the post feed screen the way a user reaches it. Each test seeds
 * server records through AppHost, writes the signed-in user into local preferences, starts the
 * home screen, taps a post-comment notification and follows the started activity into PostPage.
 * Helpers then bind feed rows straight through the RecyclerView adapter, open row menus by taking
 * the newest open dialog, and read back what was written under paths such as posts_s3,
 * user_notifics or post_reports. The field page holds the screen from open, so open must run
 * before any helper that touches the list, menus or dialogs.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretec.omimultiplay.InternalClasses.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostPageTest {
    /**
     * User ids have the form name+e-mail, with the dots of the e-mail written as asterisks; gamer
     * and post split them on the plus sign.
     */
    static final String ME = "Nimal+nimal@mail*example", YOU = "Sunil+sunil@mail*example";
    /**
     * Owns a post and views the feed in the menu test, where the menu of another user's post also
     * offers Delete.
     */
    static final String MOD = "Mod+moderator1@admins*example";
    /**
     * Set only by open; null until a test calls it.
     */
    PostPage page;

    @Before
    public void setUp() {
        // Runs before every test, ahead of MediaHost.install, so each test starts from its own
        // seeded data.
        AppHost.reset();
        MediaHost.install();
    }

    /** The account of u = "<name>+<e-mail with . as *>" on the server. */
    static void gamer(String u) {
        // For an id such as "a+b*c" the name is "a", and the e-mail below becomes "b.c"; the whole
        // id stays the record key.
        String name = u.split("\\+")[0];
        seed("gamers/" + u, Map.of("email", u.split("\\+")[1].replace("*", "."), "entry_msg", "hi", "un", name,
                "maid_name", name, "img", "android.resource://com.ralretec.omimultiplay/drawable/icn"));
    }

    /**
     * Returns the map it seeded so a caller can add fields and seed it again, as the
     * picture-and-bet test does; later edits to the map are not stored until then.
     */
    static Map<String, Object> post(String key, String user, String img, String text, long age) {
        Map<String, Object> p = new HashMap<>();
        // The tests use "no" for a post without a picture, "vid" for a video and a file URI for a
        // picture.
        p.put("dr_img", img);
        p.put("title", user.split("\\+")[0]);
        p.put("user", user);
        // The date is now minus age, so age 0 means just posted, and a larger age sorts the post
        // further down the feed.
        p.put("date", System.currentTimeMillis() - age);
        p.put("post_text", text);
        seed("posts_s3/" + key, p);
        return p;
    }

    /** A returning user with these round counts taps a "post_comment" notification on the home screen. */
    PostPage open(String me, int wins, int tots) {
        gamer(me);
        gamer(YOU);
        // These counts are what the posting and commenting gates check; the tests use 0/0,
        // 100/150, 101/151 and 301/501.
        seed("mach_winnigs/" + me + "/win_rounds", wins);
        seed("mach_winnigs/" + me + "/all_rounds", tots);
        // One unseen notification of type post_comment, so it is row 0 of the notification list
        // and opens the post page.
        seed("user_notifics/" + me + "/nt1", Map.of("n_type", "post_comment", "sby", YOU, "saw", "no"));
        // Written before AppHost.start so the home screen finds a signed-in user on launch.
        LocalStore.getSEditor(RuntimeEnvironment.getApplication()).putString("firename", me).putString("read_terms", "yes").apply();
        GameMenu home = AppHost.start();
        home.findViewById(R.id.open_notifications).performClick();
        PlayerNotifications pn = (PlayerNotifications) AppHost.follow(home);
        ListView l = pn.findViewById(R.id.notif_list);
        // Builds row 0 and clicks that view; AppHost.follow then turns the activity it started
        // into the PostPage under test.
        l.getAdapter().getView(0, null, l).performClick();
        return page = (PostPage) AppHost.follow(pn);
    }

    RecyclerView list() {
        return page.findViewById(R.id.others_drawing_list);
    }

    /** Row i of the feed, bound into holder h (a fresh one when h is null), as the list shows it. */
    RecyclerView.ViewHolder row(int i, RecyclerView.ViewHolder h) {
        RecyclerView.Adapter a = list().getAdapter();
        // Uses view type 0, since these tests build every row the same way.
        if (h == null) h = a.createViewHolder(list(), 0);
        a.bindViewHolder(h, i);
        // Idling after binding lets any loading the bind started finish before callers read the
        // row.
        AppHost.idle();
        return h;
    }

    List<String> texts(int i) {
        return AppHost.texts(row(i, null).itemView);
    }

    void scroll(int dy) {
        list().scrollBy(0, dy);
    }

    /** The user pulls the list down and lets go; the spinner's move ends (Android reports it from drawing). */
    void pull() throws Exception {
        ViewGroup s = page.findViewById(R.id.swiperefresh);
        // Scrolls to the top first, because SwipeRefreshLayout only takes a pull when its list
        // cannot scroll up any further.
        scroll(-100000);
        long t = SystemClock.uptimeMillis();
        // Finger positions in pixels: down at 10, moves to 40, 200 and 500, then up at 500, each
        // step 20 ms later, a drag long enough to start a refresh.
        int[] ys = {10, 40, 200, 500, 500};
        for (int k = 0; k < ys.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, action, 100, ys[k], 0));
        }
        // The layout's spinner reports the end of its move from drawing, which does not happen
        // here, so View.onAnimationEnd is called on it by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever child of the layout is not the list.
        end.invoke(s.getChildAt(0) == list() ? s.getChildAt(1) : s.getChildAt(0));
        AppHost.idle();
        // After idling, the refresh must have ended, so each pull waits for its answer.
        assertFalse(((SwipeRefreshLayout) s).isRefreshing());
    }

    Dialog last() {
        List<Dialog> d = AppHost.openDialogs();
        // The newest dialog, for example the chooser that a menu button or picture slot has just
        // opened.
        return d.get(d.size() - 1);
    }

    List<String> items(Dialog d) {
        ListView lv = ((AlertDialog) d).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getItem(i).toString());
        return out;
    }

    void choose(Dialog d, String item) {
        ((AlertDialog) d).getListView().performItemClick(null, items(d).indexOf(item), 0);
        AppHost.idle();
    }

    /** Opens the menu of feed row i. */
    Dialog menu(int i) {
        row(i, null).itemView.findViewById(R.id.post_menu_btn).performClick();
        return last();
    }

    /** Opens "Make a post", picks a picture and/or ticks video, writes text and taps Post. */
    void makePost(boolean pick, boolean video, String text) {
        page.findViewById(R.id.make_post).performClick();
        Dialog d = last();
        if (pick) {
            // Tapping the picture slot opens a chooser; choosing "Choose an image" and then
            // MediaHost.pickImage hands a plain red picture back to page.
            d.findViewById(R.id.post_witty_img1).performClick();
            choose(last(), "Choose an image");
            MediaHost.pickImage(page, Color.RED);
        }
        // Ticking up_video turns the text into a video link, as makePostTest's video cases show.
        if (video) d.findViewById(R.id.up_video).performClick();
        ((TextView) d.findViewById(R.id.post_witty_desc)).setText(text);
        d.findViewById(R.id.post_a_witty).performClick();
        AppHost.idle();
    }

    Map<String, Map<String, Object>> posts() {
        Map<String, Map<String, Object>> p = (Map<String, Map<String, Object>>) read("posts_s3");
        return p == null ? new HashMap<>() : p;
    }

    Map<String, Object> postWith(String text) {
        // Returns the first post whose text matches exactly and null when none does, so texts must
        // be unique within a test.
        for (Map<String, Object> p : posts().values()) if (text.equals(p.get("post_text"))) return p;
        return null;
    }

    void comment(Dialog d, String text) {
        ((TextView) d.findViewById(R.id.commment_text)).setText(text);
        d.findViewById(R.id.send_commnet).performClick();
        AppHost.idle();
    }

    @Test
    public void feedPagesByFiveRefreshesAndShowsMyPosts() throws Exception {
        // Ages in ms: 4 d and 3 d; 95400000 is 26.5 h, shown as "1 d 2 hr ago"; 12600000 is 3.5 h,
        // "3 hr ago"; 4230000 is 70.5 min, "1 hr 10 min ago"; 330000 is 5.5 min and 5000 is 5 s,
        // so row 0 is k7 and rows follow newest first.
        long[] ages = {4 * 86400000L, 3 * 86400000L, 95400000L, 12600000L, 4230000L, 330000L, 5000L};
        // Even i gives ME the posts k1, k3, k5 and k7; k2, k4 and k6 belong to YOU.
        for (int i = 0; i < 7; i++) post("k" + (i + 1), i % 2 == 0 ? ME : YOU, "no", "text " + (i + 1), ages[i]);
        // Two comments on k7, which row 0 shows as "2 comments".
        seed("posts_s3/k7/comments/20240101000000", Map.of("user", YOU, "comment", "a"));
        seed("posts_s3/k7/comments/20240101000001", Map.of("user", YOU, "comment", "b"));
        open(ME, 0, 0);
        assertEquals(5, list().getAdapter().getItemCount());
        List<String> first = texts(0);
        // In a row's texts, index 0 is the name, 1 the age, 2 the post text and 3 the comment
        // count.
        assertEquals(Arrays.asList("Nimal", "text 7", "2 comments"), Arrays.asList(first.get(0), first.get(2), first.get(3)));
        String[] dates = {"\\d+ sec ago", "\\d+ min ago", "1 hr \\d+ min ago", "3 hr ago", "1 d 2 hr ago"};
        for (int i = 0; i < 5; i++) assertTrue(texts(i).get(1), texts(i).get(1).matches(dates[i]));

        // Scrolling past the first page of five loads the other two; row 5 is k2, and at 3 days
        // its age shows as a plain date instead.
        scroll(10000);
        AppHost.idle();
        assertEquals(7, list().getAdapter().getItemCount());
        assertEquals("text 2", texts(5).get(2));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date(System.currentTimeMillis() - ages[1])), texts(5).get(1));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.other_work_load_prog).getVisibility());

        // The refresh is started and the list scrolled before its answer arrives; the message
        // below names what this guards.
        page.refresh();
        scroll(-100000);
        AppHost.idle();
        assertEquals("a scroll before the answer asks for no row that is gone", 5, list().getAdapter().getItemCount());
        pull();
        assertEquals(5, list().getAdapter().getItemCount());
        // Switches the feed to the signed-in user's posts, so the next pull keeps only ME's four:
        // text 7, 5, 3 and 1.
        page.findViewById(R.id.mpost).performClick();
        pull();
        assertEquals(4, list().getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) assertEquals("text " + (7 - 2 * i), texts(i).get(2));
    }

    @Test
    public void scrollInMyPostsModeAddsNoDuplicatesAndCanLoadAgain() throws Exception {
        // k1 to k4 belong to ME and k5, k6 to YOU, all posted now.
        for (int i = 1; i <= 6; i++) post("k" + i, i < 5 ? ME : YOU, "no", "text " + i, 0);
        open(ME, 0, 0);
        page.findViewById(R.id.mpost).performClick();
        pull();
        assertEquals(4, list().getAdapter().getItemCount());
        // In my-posts mode all four rows are already shown, so scrolling to the end must not add
        // them a second time.
        scroll(10000);
        AppHost.idle();
        assertEquals("no row twice", 4, list().getAdapter().getItemCount());
        View spinner = page.findViewById(R.id.other_work_load_prog);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // Leaving the end and scrolling back is a new scroll, so the spinner shows until idling
        // ends the load.
        scroll(-10000);
        scroll(10000);
        assertEquals("a new scroll loads again", View.VISIBLE, spinner.getVisibility());
        AppHost.idle();
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void makeAPictureTextAndVideoPost() {
        // 301 wins and 501 rounds pass the posting gate, which postingAndCommentingGates shows
        // refusing 100 and 150.
        open(ME, 301, 501);
        makePost(true, false, "my picture");
        assertEquals("Successfully posted", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.openDialogs().isEmpty());
        Map<String, Object> pic = postWith("my picture");
        // The picked picture is kept as a file URI whose path must exist.
        assertTrue(new File(Uri.parse(pic.get("dr_img").toString()).getPath()).isFile());
        assertEquals(ME, pic.get("user"));
        assertTrue(read("spec_oc").toString().startsWith("Nimal has posted something"));

        makePost(false, false, "just text");
        assertEquals("the picture is not posted again", "no", postWith("just text").get("dr_img"));
        // For a video the text is cut to the id after the link, as postWith("abc123") shows; the
        // watch?v= form does the same and a bare id is kept.
        makePost(true, true, "https://youtu.be/abc123");
        assertEquals("video has been posted", ShadowToast.getTextOfLatestToast());
        assertEquals("vid", postWith("abc123").get("dr_img"));
        assertEquals("Nimal's video", postWith("abc123").get("title"));
        makePost(false, true, "https://www.youtube.com/watch?v=xyz789");
        assertNotNull(postWith("xyz789"));
        makePost(false, true, "someid");
        assertNotNull(postWith("someid"));

        // Empty text is refused with a toast for both kinds, and the stored posts must be
        // unchanged.
        Map<String, Map<String, Object>> before = posts();
        makePost(false, false, "");
        assertEquals("Write something", ShadowToast.getTextOfLatestToast());
        makePost(false, true, "");
        assertEquals("video url is required.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, posts());
    }

    @Test
    public void pictureOfAnAbandonedDialogIsNotPostedLater() {
        open(ME, 301, 501);
        page.findViewById(R.id.make_post).performClick();
        last().findViewById(R.id.post_witty_img1).performClick();
        choose(last(), "Choose an image");
        MediaHost.pickImage(page, Color.RED);
        // Cancelling throws away the picked picture, so the next text-only post stores "no".
        last().cancel();
        makePost(false, false, "text only");
        assertEquals("no", postWith("text only").get("dr_img"));
    }

    @Test
    public void postingAndCommentingGates() {
        post("k1", YOU, "no", "hello", 0);
        // Exactly 100 wins and 150 rounds are still refused below, while 101 and 151 pass in
        // commentShowsAtTopAndNotifiesTheOwner.
        open(ME, 100, 150);
        Dialog comments = commentsOfRow0();
        comment(comments, "c");
        assertEquals("Must have at least 100 winning rounds and 150 played rounds to comment", ShadowToast.getTextOfLatestToast());
        makePost(false, false, "x");
        assertEquals("Must have at least 300 winning rounds and 500 played rounds to post", ShadowToast.getTextOfLatestToast());

        // Changed after the page opened, and idling lets the page see the new counts and the block
        // mark.
        seed("mach_winnigs/" + ME + "/win_rounds", 301);
        seed("mach_winnigs/" + ME + "/all_rounds", 501);
        seed("gamers/" + ME + "/msg_block", "block");
        AppHost.idle();
        comment(comments, "c");
        assertEquals("You are prohbited to comment in the app", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.make_post).performClick();
        assertEquals("You are prohbited to post in the app", ShadowToast.getTextOfLatestToast());

        seed("gamers/" + ME + "/msg_block", "no");
        // A different device id stored for the account makes both actions write nothing and show
        // no toast.
        seed("gamers/" + ME + "/imei", "another device");
        AppHost.idle();
        int toasts = ShadowToast.shownToastCount();
        comment(comments, "c");
        makePost(false, false, "x");
        assertEquals("another device's account writes nothing", 1, posts().size());
        assertNull(read("posts_s3/k1/comments"));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The device id this app keeps locally; seeding it back makes the account match this
        // device again.
        String device = LocalStore.getSPreference(page).getString("imei", "no");
        seed("gamers/" + ME + "/imei", device);
        seed("block_users/" + device, "spam");
        makePost(false, false, "x");
        assertEquals("You are prohbited to post in the app", ShadowToast.getTextOfLatestToast());
        // Clears these static flags first, so the refusal below must come from the block_users
        // entry for this device.
        GameMenu.block_user = GameMenu.msg_block = false;
        comment(comments, "c");
        assertEquals("You are prohbited to comment in the app", ShadowToast.getTextOfLatestToast());
        assertEquals("a device on the block list writes nothing", 1, posts().size());
        assertNull(read("posts_s3/k1/comments"));
    }

    Dialog commentsOfRow0() {
        Dialog m = menu(0);
        assertEquals(Arrays.asList("Comment", "Report"), items(m));
        choose(m, "Comment");
        return last();
    }

    @Test
    public void commentShowsAtTopAndNotifiesTheOwner() {
        post("k1", YOU, "no", "hello", 0);
        // An older comment already on k1, expected to show below the new one.
        seed("posts_s3/k1/comments/20200101000000", Map.of("user", YOU, "comment", "old one"));
        open(ME, 101, 151);
        Dialog d = commentsOfRow0();
        assertTrue(AppHost.texts(d.getWindow().getDecorView()).contains("Comments"));
        comment(d, "nice");
        ListView lv = d.findViewById(R.id.comment_list);
        // The new comment comes first, starting with its text and the writer's name in braces.
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("nice {Nimal}\n"));
        assertEquals("old one", lv.getAdapter().getItem(1));
        assertEquals("", ((TextView) d.findViewById(R.id.commment_text)).getText().toString());
        // The post owner gets an unseen post_comment notification sent by ME.
        Map<String, Map<String, Object>> n = (Map<String, Map<String, Object>>) read("user_notifics/" + YOU);
        Map<String, Object> note = n.values().iterator().next();
        assertEquals(Arrays.asList("post_comment", ME, "no"), Arrays.asList(note.get("n_type"), note.get("sby"), note.get("saw")));
        // An empty comment adds nothing, so k1 still has two comments.
        comment(d, "");
        assertEquals(2, ((Map) read("posts_s3/k1/comments")).size());
    }

    @Test
    public void reportIsRecordedForTheOperators() {
        post("k1", YOU, "no", "hello", 0);
        open(ME, 0, 0);
        choose(menu(0), "Report");
        assertEquals("Reported", ShadowToast.getTextOfLatestToast());
        // The report is stored as "ok" under the post key and the reporter's id.
        assertEquals("ok", read("post_reports/k1/" + ME));
    }

    @Test
    public void menuEditsAndDeletesOwnPostsAndModeratorsDeleteOthers() {
        post("k1", YOU, "no", "theirs", 0);
        post("k2", MOD, "no", "mine", 0);
        open(MOD, 0, 0);
        // Row 0 is MOD's own post "mine"; own posts offer Edit, others' offer Report.
        Dialog m = menu(0);
        assertEquals(Arrays.asList("Comment", "Edit", "Delete"), items(m));
        // Edit reuses the make-post dialog, filled with the current text, and saves over
        // post_text.
        choose(m, "Edit");
        Dialog e = last();
        TextView text = e.findViewById(R.id.post_witty_desc);
        assertEquals("mine", text.getText().toString());
        text.setText("changed");
        e.findViewById(R.id.post_a_witty).performClick();
        AppHost.idle();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("changed", read("posts_s3/k2/post_text"));

        choose(menu(0), "Comment");
        assertNotNull(last().findViewById(R.id.comment_list));

        m = menu(1);
        assertEquals(Arrays.asList("Comment", "Report", "Delete"), items(m));
        // Delete asks first; only the positive button removes the post.
        choose(m, "Delete");
        ((AlertDialog) last()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Post has been removed", ShadowToast.getTextOfLatestToast());
        assertNull(read("posts_s3/k1"));
    }

    @Test
    public void namesPicturesAndVideosOpenTheirScreens() {
        post("k1", YOU, "no", "plain", 0);
        post("k2", YOU, "file:/pictures/p.png", "picture", 0);
        post("k3", YOU, "vid", "abc123", 0);
        Map<String, Object> bet = post("k4", YOU, "file:/bet.png", "bet", 0);
        // The picture list and names are joined with "@-@"; the first four names are shown, and
        // the fifth and sixth ids give the two colours and the profile that wn2 opens.
        bet.put("w_imgs", "file:/a.png@-@file:/b.png@-@file:/c.png@-@file:/d.png");
        bet.put("b_names", "A@-@B@-@C@-@D@-@" + ME + "@-@" + YOU + "@-@Cu@-@Du");
        seed("posts_s3/k4", bet);
        open(ME, 0, 0);
        // Seeded after opening; the rows bind later, so the gradient uses red for ME and blue for
        // YOU.
        seed("gamers/" + ME + "/wcolor", "#FF0000");
        seed("gamers/" + YOU + "/wcolor", "#0000FF");

        RecyclerView.ViewHolder h = row(0, null);
        assertTrue(AppHost.texts(h.itemView).containsAll(Arrays.asList("A", "B", "C", "D")));
        View holder = h.itemView.findViewById(R.id.image_holder);
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, ((GradientDrawable) holder.getBackground()).getColors());
        h.itemView.findViewById(R.id.wn2).performClick();
        assertEquals(YOU, next(PlayerProfile.class).getStringExtra("un"));

        // Row 1 is the video post k3: play opens the watch link and tog_drawing sends an
        // ACTION_VIEW intent.
        h = row(1, null);
        h.itemView.findViewById(R.id.post_vid_play).performClick();
        assertEquals("https://www.youtube.com/watch?v=abc123", next(null).getDataString());
        h.itemView.findViewById(R.id.tog_drawing).performClick();
        assertEquals(Intent.ACTION_VIEW, next(null).getAction());

        row(2, null).itemView.findViewById(R.id.tog_drawing).performClick();
        assertEquals("file:/pictures/p.png", next(PostViewer.class).getStringExtra("ipath"));
        // Clicked twice because next took the first intent; this one is followed into PostViewer
        // to check its WebView loads the picture.
        row(2, null).itemView.findViewById(R.id.tog_drawing).performClick();
        PostViewer viewer = (PostViewer) AppHost.follow(page);
        assertEquals("file:/pictures/p.png", shadowOf((WebView) viewer.findViewById(R.id.post_view)).getLastLoadedUrl());

        row(3, null).itemView.findViewById(R.id.tog_by).performClick();
        assertEquals(YOU, next(PlayerProfile.class).getStringExtra("un"));
    }

    Intent next(Class<?> screen) {
        // Takes the next started activity off the queue; a null screen skips the class check.
        Intent i = shadowOf(page).getNextStartedActivity();
        if (screen != null) assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void recycledRowShowsItsTextAgain() {
        post("k1", YOU, "no", "plain", 0);
        post("k2", YOU, "vid", "abc123", 0);
        open(ME, 0, 0);
        // Row 0 is the video post, whose text view is hidden.
        RecyclerView.ViewHolder h = row(0, null);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tog_text).getVisibility());
        // Binding the same holder to the plain row must show the text view again.
        row(1, h);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tog_text).getVisibility());
        assertTrue(AppHost.texts(h.itemView).contains("plain"));
    }
}
