/*
 * Test helpers that play the host's part for the app under Robolectric. reset puts the fake
 * server, sign-in and statics back to a fresh install. start and follow launch screens from the
 * Intents the app records, and idle drains the main looper so that server callbacks and Task
 * listeners run. read and seed touch the server at the app's own paths, signIn answers the pending
 * sign-in request, and texts and openDialogs report what is on screen. Tests call reset first,
 * then start, and call idle after any action whose result arrives by callback.
 */
package com.ralretec.omimultiplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's steps that Android would take for the app under Robolectric: a fresh server and statics,
 * Picasso's provider, following the Intents an Activity starts, idling the main looper so that the
 * server's callbacks arrive, and answering the sign-in request as a phone's sign-in screen would.
 */
public final class AppHost {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AppHost() {
    }

    /** A fresh install: empty server (but its operators' settings), no account, default statics. */
    public static void reset() {
        FirebaseDatabase.reset();
        GoogleSignInApi.reset();
        try {
            // Nulls LocalStore's static spref, editor and sql fields by reflection, because they
            // cannot be reached otherwise; a renamed field makes reset fail with an AssertionError
            // rather than pass silently.
            for (String name : new String[]{"spref", "editor", "sql"}) {
                Field f = LocalStore.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Statics keep their values across tests in one JVM, so each is set back here. max_duo and
        // tot_free_round go back to 4 and 20 rather than zero, and any new static needs a line
        // here or it leaks into the next test.
        GlobalDetails.ufirename = null;
        GlobalDetails.email = null;
        GlobalDetails.made_name = null;
        GlobalDetails.user_name = null;
        GlobalDetails.imei = null;
        GlobalDetails.img = null;
        GlobalDetails.clan_id = null;
        GlobalDetails.entryMessage = null;
        GlobalDetails.room_name = null;
        GlobalDetails.myside = null;
        GlobalDetails.inRoom = false;
        GlobalDetails.inpaint = false;
        GlobalDetails.in_maze = false;
        GlobalDetails.paid = false;
        GlobalDetails.free_time = false;
        GlobalDetails.restrict = false;
        GlobalDetails.ver = false;
        GlobalDetails.rnd = 0;
        GlobalDetails.free_rnd = 0;
        GlobalDetails.tscore = 0;
        GlobalDetails.wins = 0;
        GlobalDetails.tots = 0;
        GlobalDetails.max_duo = 4;
        GlobalDetails.tot_free_round = 20;
        GlobalDetails.ft_in_home = false;
        // vip, bfrom and mblo are emptied in place, not replaced, so code that holds these
        // collections sees them empty.
        GlobalDetails.vip.clear();
        GlobalDetails.bfrom.clear();
        GlobalDetails.mblo.clear();
        GlobalDetails.pz_data = null;
        GlobalDetails.frnd = null;
        GlobalDetails.cpos = null;
        GameMenu.msg_block = false;
        GameMenu.prob = false;
        GameMenu.block_user = false;
        GameMenu.cantplay = false;
        GameMenu.msgs = null;
        GameMenu.room_in_list = null;
        GameMenu.s_mtoall = null;
        // GameMenu's 30-second presence loop runs in real time on a pool thread while its screen lives, and
        // tests leave their screens alive: it would write and clear current_online1 in later tests, so it is not started.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Registers Picasso's provider under the authority derived from the app's package, so
        // Picasso.get() can start as it would after an install.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralretec.omimultiplay.com.squareup.picasso");
    }

    /** Runs what the main thread has been handed (server callbacks, Task listeners) until nothing is left. */
    public static void idle() {
        // Work posted while idling is run too, but tasks scheduled for a later time are not.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's server at path (under GlobalDetails.server), as its own code reaches it. */
    public static DatabaseReference db(String path) {
        return ServerSide.dbRef.child(GlobalDetails.server).child(path);
    }

    /** What the server holds at path now, read through the app's database client; null when absent. */
    public static Object read(String path) {
        // A one-element array carries the value out, because the anonymous listener cannot assign
        // a local variable.
        final Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback is delivered on the main looper, so the idle here is what fills out[0];
        // without it, read would return null even for data that is present.
        idle();
        return out[0];
    }

    /** Writes value at path, as another device or the server's operators would, and lets the callbacks arrive. */
    public static void seed(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    /** A map of the given key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key and value, e.g. map("a", 1, "b", 2) gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key, and a key that is not a
        // String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The user taps the app's icon: MainActivity starts, and its Intent to the home screen is followed. */
    public static GameMenu start() {
        // setup runs create through resume, so MainActivity has already asked for GameMenu and
        // finished by the time follow reads its Intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameMenu menu = (GameMenu) follow(main);
        idle();
        return menu;
    }

    /** The next screen that the app asked for, past the requests that the host answers elsewhere. */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as one sent by action alone, are skipped and consumed,
        // so they cannot be read from this queue again.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the Activity that from last asked for, as Android would. */
    public static Activity follow(Activity from) {
        Intent next = nextStarted(from);
        if (next == null) {
            throw new AssertionError("no Activity was started from " + from.getClass().getSimpleName());
        }
        try {
            // The class named in the Intent is resolved by reflection and built with that same
            // Intent, so its extras reach getIntent as they would on a phone.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's sign-in screen answers the app's pending sign-in request with this account. */
    public static void signIn(Activity activity, String displayName, String email) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only the next request for a result is checked; if the app started another one first,
        // this throws even when a sign-in request is queued behind it.
        if (request == null || !GoogleSignInApi.ACTION_SIGN_IN.equals(request.intent.getAction())) {
            throw new AssertionError("the app sent no sign-in request");
        }
        Intent answer = new Intent();
        // A null displayName plays the user backing out: the answer carries the cancel extra and
        // RESULT_CANCELED instead of an account.
        if (displayName != null) {
            answer.putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, displayName);
            answer.putExtra(GoogleSignInApi.EXTRA_EMAIL, email);
        } else {
            answer.putExtra(GoogleSignInApi.EXTRA_CANCELED, true);
        }
        shadowOf(activity).receiveResult(request.intent,
                displayName != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        idle();
    }

    /** The texts a user reads in a view tree, in screen order, visible views only. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped with all its children, so text inside a hidden container is
        // never reported, even if its own views are visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are dropped; e.g. a blank EditText adds nothing.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        // Children are walked depth first in child index order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The dialogs open now, newest last. */
    public static List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed later, so only those still
            // showing are returned.
            if (d.isShowing()) {
                open.add(d);
            }
        }
        return open;
    }
}
