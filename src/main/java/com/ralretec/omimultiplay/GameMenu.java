/*
 * Runs the home screen of a multiplayer card game on a Firebase Realtime Database tree rooted at
 * ServerSide.dbRef.child(GlobalDetails.server), and keeps most session state in static
 * GlobalDetails fields that the game's other activities share. onCreate binds the views, buttons
 * and sound pool, then calls finit to attach the server-wide listeners (open chat, available
 * matches, online players, version and free-time flags, and a presence loop) and initData to load
 * the signed-in player's record from the id saved in preferences. A player with no valid record
 * goes through Google Sign-In; the result arrives in onActivityResult and login writes the new
 * record. createAGame and creatMatchData make the player the north seat of a room keyed by their
 * own id. joinProcess and joinGame resolve a listed match to its room and take the first free seat
 * of east, south and west before opening GameRoom.
 */
package com.ralretec.omimultiplay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.InternalProcess;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Most decisions in this activity read static flags (prob, block_user, msg_block, cantplay) and
 * GlobalDetails fields that Firebase listeners keep updating in the background, so a check's
 * result depends on which listeners have already fired. Every value listener attached here stays
 * registered after the first callback, and each callback runs on the main thread, which is why
 * they can touch views directly.
 */
public class GameMenu extends AppCompatActivity {
    int x;
    /**
     * Static so it can outlive this instance. The open-chat listener copies the msg_to_all
     * broadcast text into it, at 12sp, only when it is non-null, so a null value simply skips that
     * mirror.
     */
    static TextView s_mtoall;
    /**
     * Non-null only between startRecording and stopRecording. The voice button's touch listener
     * uses that to decide whether an up or cancel event has a recording to stop, and stopRecording
     * sets it back to null on both its success and its failure path.
     */
    private MediaRecorder mRecorder;
    /**
     * Output path of the voice clip, rebuilt on every startRecording call from the external
     * storage root plus a fixed file name, so each new recording overwrites the previous file.
     */
    private String mFileName;
    public static MediaPlayer mediaPlayer;

    /**
     * The open-chat layout, inflated inside finit. Its ListView and header TextView are filled by
     * the open_msgs listener even while no dialog shows them, and showOpenMsgs later uses this
     * same view as the dialog body, so messages are already in place when the dialog opens.
     */
    View cus_cht;
    /**
     * Built on the first showOpenMsgs call only. A non-null value means the dialog al and its
     * button handlers already exist, so later calls just show al again instead of wiring the
     * handlers a second time.
     */
    AlertDialog.Builder ll;
    ListView l;

    TextView mtoall;


    /**
     * Built in signning and tied to this activity; every sign-in intent and the silent sign-in in
     * startProcess go through it, so signning must run before any of the login dialogs can be
     * tapped.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;

    /**
     * Visible from the end of finit until initData has read the player's record. The settings
     * button and startProcess treat a visible spinner as "not ready" and refuse to continue while
     * it shows.
     */
    ProgressBar pb;
    TextView gcount;

    AlertDialog ad;

    /**
     * Holds the email of the match creator the player picked. joinProcess fills it from
     * on_list_emails, finit prefills it from the last_mail preference, and joinGame resolves its
     * text through gamers_short, so an empty field means no match was chosen.
     */
    EditText uem;
    /**
     * Parallel lists: index i of on_list is a match's display text and index i of on_list_emails
     * is that match creator's email. Both are cleared and refilled together from a TreeMap on each
     * gamers_online change, which keeps them aligned and sorted; joinProcess relies on that
     * alignment when it is handed the tapped position.
     */
    ArrayList<String> on_list = new ArrayList<>();
    ArrayList<String> on_list_emails = new ArrayList<>();
    ArrayAdapter oladapt;

    /**
     * Holds the pin the joiner typed in the join dialog, or an empty string. joinGame compares its
     * text with the room's pass field, so an empty pin only matches a room whose pass is also
     * empty.
     */
    EditText pin;

    /**
     * False until the available-games adapter has been created once. Later gamers_online updates
     * only call notifyDataSetChanged on the same adapter; onBackPressed resets it when the game is
     * closed.
     */
    private boolean ft;
    /**
     * versionName of the installed package, set only inside the vrs listener. It feeds the header
     * label, the free-time label and the last_log entry written by initData.
     */
    private String version;
    ServerSocket sc;
    Socket cli;
    /**
     * Drawable id sent as the fifth field of every chat message this player writes. It starts at
     * z_solo and is replaced by a clan badge once initData has read the clan's kata value, so
     * messages sent before that read carry the default.
     */
    int msg_icon = R.drawable.z_solo;
    /**
     * Kept as a field so the OK button inside its own custom view can dismiss it before asking for
     * the storage permission.
     */
    private AlertDialog per;
    ProgressDialog pd;
    /**
     * Shared gates checked before most actions: msg_block stops sending chat, block_user stops
     * menu actions and hides the join dialog, prob is raised when the stored id appears under
     * block_users, and cantplay is checked before sending, recording and the imei-checked menu
     * actions.
     */
    static boolean msg_block, prob, block_user, cantplay;

    /**
     * Sound ids returned by SoundPool.load in onCreate; every button handler plays BtnSound
     * through the shared GlobalDetails.soundPool only when GlobalDetails.btn_sounds is on, and
     * msg_in is played by the chat listener when open_msg_tone is on.
     */
    int BtnSound;
    int msg_in;
    DatabaseReference open_msgs;
    /**
     * Listener on the player's own random-chat room. It is kept as a field so a successful match
     * or the cancel button can remove it, and searchProcess removes any earlier one before
     * attaching a new one so only one watcher runs.
     */
    ValueEventListener finding;
    /**
     * The background presence loop started by finit. It is kept so a later finit call or onDestroy
     * can cancel it; cancel(true) interrupts the 30-second sleep, the catch swallows the
     * interruption and the while check then sees isCancelled and ends the loop.
     */
    AsyncTask presence;

    /**
     * Attaches the listeners that do not depend on the player record. It needs gcount, gmsg, pb
     * and uem already bound, which is why onCreate calls it after the findViewById calls for them,
     * and it ends by showing pb, which initData hides again once the player record has been read.
     */
    public void finit() {
        LocalStore.getSPreference(GameMenu.this).getString("muoff", "no").equals("yes");
        // A true value means only free rounds count when checking whether a player may create or
        // join a match: each check is (rnd >= N && !with_free) || (tot_free_round - free_rnd >=
        // N). With with_free true and no free rounds left, paid rounds alone never pass.
        GlobalDetails.with_free =LocalStore.getSPreference(this).getBoolean("with_free",true);


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the body of the open-chat dialog
        // later; the ListView l and the header mtoall are looked up inside this detached view, not
        // in the activity layout.
        cus_cht = inflater.inflate(R.layout.custom_open_msg, null);

        l = cus_cht.findViewById(R.id.msg_list);
        mtoall = cus_cht.findViewById(R.id.msg_to_all);

        // A TextView set to marquee scrolls only while it is selected, so selecting the header and
        // the three warning lines lets long text in them scroll without focus.
        mtoall.setSelected(true);

        cus_cht.findViewById(R.id.warning).setSelected(true);
        cus_cht.findViewById(R.id.warning2).setSelected(true);
        cus_cht.findViewById(R.id.warning4).setSelected(true);


        mtoall = cus_cht.findViewById(R.id.msg_to_all);
        // Live listener: every change of admin_open_msg replaces the text of gmsg, which onCreate
        // binds before finit runs. A missing node leaves the previous text in place.
        ServerSide.dbRef.child(GlobalDetails.server).child("admin_open_msg").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    gmsg.setText(dataSnapshot.getValue().toString())

                    ;


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Total free rounds each player may use; round checks take tot_free_round - free_rnd as
        // what is left. For example a total of 20 with 14 used leaves 6, so a 6-round match passes
        // the free check and a 10-round match does not.
        ServerSide.dbRef.child(GlobalDetails.server).child("tot_free_round").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    GlobalDetails.tot_free_round = Integer.parseInt(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Upper limit on matches with the same other player. joinProcess compares each seated
        // player's count in the duos table against it, refusing at count >= max_duo.
        ServerSide.dbRef.child(GlobalDetails.server).child("max_duo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    GlobalDetails.max_duo = Integer.parseInt(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Only the presence of free_time matters, not its value. While it exists every round check
        // for creating and joining is skipped, and the header label gains a red tint; removing the
        // node restores the plain label and the checks.
        ServerSide.dbRef.child(GlobalDetails.server).child("free_time").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                  GlobalDetails.free_time=true;
                  if (gcount != null) {

                      // The colors are ARGB hex strings, so the leading byte sets the label's
                      // transparency over the header.
                      gcount.setText("Version " + version + "v / Free Time");
                      gcount.setBackgroundColor(Color.parseColor("#8FFF0000"));


                  }

                }else{
                    GlobalDetails.free_time=false;
                    if (gcount != null) {

                        gcount.setText("Version " + version + "v");
                        gcount.setBackgroundColor(Color.parseColor("#C6000000"));


                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Read once into GlobalDetails.pz_data as the raw map from the server; this class does not
        // read it again.
        ServerSide.dbRef.child(GlobalDetails.server).child("pzzules").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    GlobalDetails.pz_data = (HashMap) dataSnapshot.getValue();


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // One-time read of the session value into GlobalDetails.sess; a missing node sets it to an
        // empty string rather than leaving an earlier value behind.
        ServerSide.dbRef.child(GlobalDetails.server).child("session").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    GlobalDetails.sess = dataSnapshot.getValue().toString();


                } else {
                    GlobalDetails.sess = "";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // One-time read of the server's version string. If it exists, the installed versionName is
        // shown on gcount and compared with it; gcount also becomes a tap target that reruns finit
        // and initData.
        ServerSide.dbRef.child(GlobalDetails.server).child("vrs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        PackageInfo pInfo = null;
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                        if (version != null) {
                            gcount.setText("Version " + version + "v");
                            // Tapping the version label repeats both setup steps, re-reading the
                            // player record and re-attaching the server listeners.
                            gcount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finit();
                                    initData();
                                }
                            });


                            // An exact string comparison, so any difference from the server value,
                            // including a local build that is newer, shows the non-cancelable
                            // update dialog. Download opens the store page through an ACTION_VIEW
                            // intent and Later just closes it.
                            if (!version.equals(dataSnapshot.getValue().toString())) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(GameMenu.this);
                                adb.setTitle("New update");
                                adb.setMessage("PLease get the latest update from play store");
                                adb.setCancelable(false);
                                adb.setPositiveButton("download", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralretec.omimultiplay"));
                                        startActivity(browserIntent);
                                    }
                                });
                                adb.setNegativeButton("Later", null);
                                adb.show();

                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Every 30 seconds, until finit runs again or the screen is destroyed, report the online state; clears the online lists at fixed times
        if (presence != null) presence.cancel(true);
        // Runs on the thread-pool executor so the 30-second sleep never blocks the main thread.
        // Each pass writes this player's current_online1 entry as made_name plus a state suffix
        // that the online-list adapter parses, and then performs the timed clean-ups.
        presence = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                boolean checked = false;
                // "mm" gives the two-digit minute (00 to 59) and "h" the 12-hour hour without
                // padding (1 to 12), both in the device's local time.
                SimpleDateFormat df = new SimpleDateFormat("mm");
                SimpleDateFormat d2 = new SimpleDateFormat("h");

                boolean cleaned = false;
                boolean clc = false;

                while (!isCancelled()) {
                    try {
                        Thread.sleep(30000);

                        // The presence write is skipped while any of the three names is still null
                        // or while the account is restricted, so such players never appear in
                        // current_online1 from this loop.
                        if (GlobalDetails.ufirename != null && GlobalDetails.user_name != null && GlobalDetails.made_name != null && !GlobalDetails.restrict) {
                            try {
                                // The suffix order decides the shown state when several flags are
                                // set: in_game wins over in_paint, which wins over in_maze; with
                                // none set only the bare name is written, which the list shows as
                                // free.
                                if (GlobalDetails.inRoom) {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name + "@@@@in_game");
                                } else if (GlobalDetails.inpaint) {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name + "@@@@in_paint");

                                } else if (GlobalDetails.in_maze) {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name + "@@@@in_maze");

                                } else {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name);
                                }
                            } catch (Exception ex) {

                            }
                        }
                        // The minute check clears the whole current_online1 node whenever the
                        // minute ends in 0, so entries of clients that stopped writing disappear
                        // within ten minutes while running clients rewrite theirs within 30
                        // seconds.
                        String m = df.format(new Date());


                        // clc latches the removal to once per matching minute. With two passes per
                        // minute, checks at 12:30:05 and 12:30:35 both see "30"; the first removes
                        // the node, the second is skipped, and the pass at 12:31:05 resets the
                        // latch.
                        if (m.endsWith("0")) {
                            if (!clc) {
                                clc = true;
                                ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").removeValue();

                            }
                        } else {
                            clc = false;
                        }


                        // Because "h" only yields 1 to 12, startsWith("7") is true only during the
                        // seventh hour, morning and evening, and the cleaned latch limits the
                        // removal of gamers_online to once per such hour for this running loop.
                        String h = d2.format(new Date());
                        if (h.startsWith("7")) {
                            if (!cleaned) {
                                cleaned = true;
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").removeValue();

                            }
                        } else {
                            cleaned = false;
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (!checked) {
                            checked = true;
                        }
                    }

                }
                return null;

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // The whole chat lives in one list node. Senders append to the shared msgs list and write
        // it back entirely, and this listener rebuilds the view from the full list each time it
        // changes.
        open_msgs = ServerSide.dbRef.child(GlobalDetails.server).child("open_msgs_s5");
        // The chat adapter converts a short message's first UTF-16 character to its decimal code
        // and looks the resulting string up in this list; only a match switches the row to the
        // large emoji layout.
        String[] ss = "55357,56861,56832,56459,55357,56833,55357,10084,56398,56397,56905,56489,56834,55357,56904,56906,56845,56838,55357,56841,55357,56842,55357,56855,55357,56857,55357,56858,55357,56848,55357,56849,55357,56886,55358,56611,55357,56835,55357,56843,55357,56846,9786,55357,56898,55357,56900,55357,56847,55357,56867,55358,56599,55357,56836,55357,56837,55357,56856,55358,56596,55357,56869,55357,56878,55358,56595,55357,56859,55358,56592,55357,56852,55357,56853,55357,56862,55357,56854,55357,56863,55357,56899,55357,56860,55357,56879,55357,56874,55358,56593,55358,56593,55357,56868,55357,56866,55357,56882,55358,56612,55357,56875,55357,56884,55357,56850,55357,56850,55357,56877,55357,56897,55357,56851,55357,56851,55357,56844,55357,56871,55357,56872,55357,56873,55357,56876,55357,56880,55357,56881,55357,56883,55358,56613,55358,56609,55358,56608,55357,56839,55357,56885,55357,56864,55357,56865,55357,56887,55358,56594,55358,56597,55357,56447,55357,56442,55357,56441,55357,56448,55358,56615,55358,56615,9760,9787,55357,56443,55357,56840,55357,56445".split(",");

        // char codes of emojis that are shown in the large emoji layout
        final Vector<String> emjlist = new Vector<>();
        for (String sa : ss
        ) {
            emjlist.add(sa.trim());
        }

        // Each change of the chat list re-reads the broadcast line, plays the incoming tone if
        // enabled, rebuilds the three parallel lists, and installs a fresh adapter both here and
        // in room_in_list when that list exists.
        open_msgs.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {



                    // The broadcast line is read again on every chat change instead of through its
                    // own listener, so an edit to msg_to_all shows only after the next chat
                    // message arrives.
                    ServerSide.dbRef.child(GlobalDetails.server).child("msg_to_all").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                mtoall.setText(dataSnapshot.getValue().toString())

                                ;




                                if (s_mtoall != null) {
                                    s_mtoall.setText(dataSnapshot.getValue().toString());
                                    s_mtoall.setTextSize(12);
                                }

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // Tone playback follows the msound preference loaded by initSettings; it also
                    // sounds for this player's own messages, since their write fires the same
                    // listener.
                    if (GlobalDetails.open_msg_tone) {
                        GlobalDetails.soundPool.play(msg_in, 1, 1, 0, 0, 1);
                    }
                    // msgs is the static list the send button appends to, so refreshing it from
                    // the server before anyone sends keeps the new message on top of the latest
                    // list rather than an old copy.
                    msgs = (ArrayList<String>) dataSnapshot.getValue();
                    final ArrayList<String> nlist = new ArrayList<>();
                    final ArrayList<String> vips = new ArrayList<>();
                    final ArrayList<String> emset = new ArrayList<>();


                    // Converts each stored message into three lists with the same index: nlist for
                    // display text, vips for the VIP flag and emset for the sender id. Any
                    // exception, such as a null mblo or too few fields, drops just that one
                    // message.
                    for (String m : msgs
                    ) {
                        try {
                            // Fields are name, text with date, sender id, VIP flag and icon id.
                            // For example "p1@@-@@-@@hi(03:04 - 10:15
                            // AM)@@-@@-@@id1@@-@@-@@false@@-@@-@@123" becomes "p1 : hi(03:04 -
                            // 10:15 AM)^^^^^123" with vips "false" and emset "id1", unless id1 is
                            // a key in mblo, which drops it.
                            if (m.contains("@@-@@-@@")) {
                                String[] ss = m.split("@@-@@-@@");
                                Log.w("bbbbbbbbbbbb",GlobalDetails.mblo+" "+ss[2]);
                                if (!GlobalDetails.mblo.containsKey(ss[2])) {
                                    String ms = ss[0] + " : " + ss[1];
                                    // Messages without a fifth field fall back to the z_solo
                                    // drawable id; the id is stored as text after "^^^^^" and
                                    // parsed back by the VIP and normal rows.
                                    ms += "^^^^^" + (((ss.length > 4) ? ss[4] : R.drawable.z_solo));
                                    nlist.add(ms);
                                    if (ss.length > 3) {
                                        vips.add(ss[3]);
                                    } else {
                                        vips.add("false");
                                    }


                                    // emset keeps the sender id per row so a tap can open that
                                    // sender's PlayerProfile and the adapter can pick the staff
                                    // layout.
                                    emset.add(ss[2]);
                                }
                            } else {
                                if (GlobalDetails.mblo.containsKey(m)) {
                                    nlist.add(m);
                                    emset.add(m);
                                }

                            }
                        } catch (Exception e) {
                        }

                    }





                    // Picks one of three row layouts by sender: three fixed staff ids, VIP
                    // senders, and everyone else, each with an emoji variant for one-symbol
                    // messages. It never reuses convertView and inflates a fresh row for every
                    // position.
                    class myAdapt extends ArrayAdapter {
                        public myAdapt() {
                            super(GameMenu.this, R.layout.custome_item_1, nlist);
                        }





                        @Override
                        public View getView(final int position, View convertView, ViewGroup lview) {

                            // emoji stays null unless the emoji layout is chosen; the text branch
                            // below uses that null to decide whether the message goes into txt or
                            // the name and symbol are split across two views.
                            View view = null;
                            TextView txt = null;
                            TextView emoji = null;
                            // Rows from the three fixed staff ids use custom_ooms, which has no
                            // badge image, so no icon id is parsed for them.
                            if (emset.get(position).toString().equalsIgnoreCase("Owner Account+owner@mail*example") || emset.get(position).toString().equalsIgnoreCase("Studio Account+studio@mail*example") || emset.get(position).toString().equalsIgnoreCase("Support Account+support@mail*example")) {
                                view = inflater.inflate(R.layout.custom_ooms, null);


                                txt = view.findViewById(R.id.msg);

                                if (nlist.get(position) != null) {
                                    String s = nlist.get(position).toString();


                                    // un is everything before the first colon. msg is the text
                                    // between the first and second colon cut at the first '('; the
                                    // date suffix starts with '(' and contains colons, so "p1 :
                                    // hi(03:04 - 10:15 AM)" gives "hi", and a message that itself
                                    // contains a colon is cut there.
                                    String un = s.split(":")[0];

                                    String msg = s.split(":")[1].split(Pattern.quote("("))[0].trim();
                                    // A message of one or two chars counts as a single symbol when
                                    // its first char code is in emjlist; two chars allow a
                                    // surrogate pair. Such rows switch to the emoji layout, with
                                    // the name in txt and the symbol in emoji.
                                    if ((msg.length() == 2 || msg.length() == 1) && emjlist.contains((int) msg.charAt(0) + "")) {
                                        view = inflater.inflate(R.layout.custom_ooms_emoji, null);
                                        txt = view.findViewById(R.id.msg);
                                        emoji = view.findViewById(R.id.emoji);
                                    } else {
                                        emoji = null;
                                    }


                                    // Staff rows only open the sender's profile on tap when the
                                    // current player is one of the same three staff ids; for other
                                    // viewers staff rows have no click action.
                                    if ((GlobalDetails.ufirename.equals("Support Account+support@mail*example"))||GlobalDetails.ufirename.equals("Owner Account+owner@mail*example")||GlobalDetails.ufirename.equals("Studio Account+studio@mail*example")) {
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(GameMenu.this, PlayerProfile.class).putExtra("un", emset.get(position).toString()));
                                            }
                                        });
                                    }
                                    // A row containing "$@#@$" is a voice message: the split gives
                                    // [text before, audio URI, text after]. The row shows the
                                    // outer parts joined by a fixed symbol, and its click listener
                                    // replaces any earlier profile listener, because a view holds
                                    // one click listener.
                                    if (s.contains("$@#@$")) {
                                        String[] split = s.split(Pattern.quote("$@#@$"));
                                        txt.setText(split[0] + " "+"\uD83D\uDCE2\uD83D\uDCE2\uD83D\uDCE2 " + split[2]);
                                        // Each tap builds a new MediaPlayer for the URI and
                                        // prepares it synchronously before playing; failures show
                                        // an "Error" toast.
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Uri u = Uri.parse(split[1]);
                                                MediaPlayer mp = new MediaPlayer();
                                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                                try {
                                                    mp.setDataSource(GameMenu.this.getApplicationContext(), u);

                                                    mp.prepare();
                                                    mp.start();
                                                    // The completion listener releases the player after
                                                    // playback, so each tap's player frees its resources
                                                    // once the clip ends.
                                                    mp.setOnCompletionListener(m -> m.release());
                                                } catch (Exception ex) {
                                                    Toast.makeText(GameMenu.this, "Error", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        if (emoji == null) {
                                            txt.setText(nlist.get(position).split(Pattern.quote("^^^^^"))[0]);
                                        } else {
                                            txt.setText(un);
                                            emoji.setText(msg);
                                        }
                                    }

                                } else {
                                    txt.setText(nlist.get(position));
                                }


                            } else {
                                // VIP rows are those whose fourth field was exactly "true", which
                                // is GlobalDetails.ver at the time the sender wrote the message.
                                if (vips.get(position).equals("true")) {
                                    view = inflater.inflate(R.layout.custom_ovms, null);


                                    txt = view.findViewById(R.id.msg);
                                    ImageView pic = view.findViewById(R.id.clan_badge);

                                    if (nlist.get(position) != null) {
                                        String s = nlist.get(position).toString();
                                        Log.w("aaaaaabbc", s.split(Pattern.quote("^^^^^")).length + " " + s);
                                        String un = s.split(":")[0];
                                        try {
                                            // The badge is the drawable id stored after "^^^^^". A
                                            // missing or non-numeric value throws and falls back
                                            // to user_prof, so "p1 : hi^^^^^abc" shows the default
                                            // badge.
                                            pic.setBackgroundResource(Integer.parseInt(s.split(Pattern.quote("^^^^^"))[1]));
                                        } catch (Exception ex) {
                                            pic.setBackgroundResource(R.drawable.user_prof);
                                        }
                                        String msg = s.split(":")[1].split(Pattern.quote("("))[0].trim();
                                        if ((msg.length() == 2 || msg.length() == 1) && emjlist.contains((int) msg.charAt(0) + "")) {
                                            view = inflater.inflate(R.layout.custom_ovms_emoji, null);
                                            txt = view.findViewById(R.id.msg);

                                            emoji = view.findViewById(R.id.emoji);
                                        }
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(GameMenu.this, PlayerProfile.class).putExtra("un", emset.get(position).toString()));
                                            }
                                        });
                                        if (s.contains("$@#@$")) {
                                            String[] split = s.split(Pattern.quote("$@#@$"));
                                            txt.setText(split[0] + " "+"\uD83D\uDCE2\uD83D\uDCE2\uD83D\uDCE2 " + split[2]);
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Uri u = Uri.parse(split[1]);
                                                    MediaPlayer mp = new MediaPlayer();
                                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                                    try {
                                                        mp.setDataSource(GameMenu.this.getApplicationContext(), u);

                                                        mp.prepare();
                                                        mp.start();
                                                        mp.setOnCompletionListener(m -> m.release());
                                                    } catch (Exception ex) {
                                                        Toast.makeText(GameMenu.this, "Error", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (emoji == null) {
                                                txt.setText(nlist.get(position).split(Pattern.quote("^^^^^"))[0]);
                                            } else {
                                                txt.setText(un);
                                                emoji.setText(msg);
                                            }
                                        }
                                    } else {
                                        txt.setText(nlist.get(position));
                                    }




                                } else {
                                    // Normal rows, and VIP rows, open the sender's profile on tap
                                    // unless the voice branch replaces the listener.
                                    view = inflater.inflate(R.layout.custom_oom, null);
                                    txt = view.findViewById(R.id.msg);
                                    ImageView pic = view.findViewById(R.id.clan_badge);

                                    if (nlist.get(position) != null) {
                                        String s = nlist.get(position).toString();
                                        Log.w("aaaaaabbc", s.split(Pattern.quote("^^^^^")).length + " " + s);
                                        String un = s.split(":")[0];
                                        try {
                                            pic.setBackgroundResource(Integer.parseInt(s.split(Pattern.quote("^^^^^"))[1]));
                                        } catch (Exception ex) {
                                            pic.setBackgroundResource(R.drawable.user_prof);
                                        }
                                        String msg = s.split(":")[1].split(Pattern.quote("("))[0].trim();
                                        Log.w("wwwwwwwsssss", msg);
                                        if ((msg.length() == 2 || msg.length() == 1) && emjlist.contains((int) msg.charAt(0) + "")) {
                                            view = inflater.inflate(R.layout.custom_oom_emoji, null);
                                            txt = view.findViewById(R.id.msg);

                                            emoji = view.findViewById(R.id.emoji);
                                        } else {
                                            emoji = null;
                                        }
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(GameMenu.this, PlayerProfile.class).putExtra("un", emset.get(position).toString()));
                                            }
                                        });
                                        if (s.contains("$@#@$")) {
                                            final String[] split = s.split(Pattern.quote("$@#@$"));
                                            txt.setText(split[0] + " "+"\uD83D\uDCE2\uD83D\uDCE2\uD83D\uDCE2 " + split[2]);
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        Uri u = Uri.parse(split[1]);
                                                        MediaPlayer mp = new MediaPlayer();
                                                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                        mp.setDataSource(GameMenu.this.getApplicationContext(), u);

                                                        mp.prepare();
                                                        mp.start();
                                                        mp.setOnCompletionListener(m -> m.release());
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        Toast.makeText(GameMenu.this, "Error", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (emoji == null) {
                                                txt.setText(nlist.get(position).split(Pattern.quote("^^^^^"))[0]);
                                            } else {
                                                txt.setText(un);
                                                emoji.setText(msg);
                                            }
                                        }
                                    } else {
                                        txt.setText(nlist.get(position));
                                    }
                                }

                            }

                            return view;
                        }
                    }

                    // A new adapter is set on every change instead of notifying an existing one,
                    // because nlist, vips and emset are new lists each time.
                    GameMenu.this.l.setAdapter(new myAdapt());
                    // Posting the scroll waits until the list has laid out with the new adapter,
                    // so getCount is final and the newest message, the last item, becomes visible.
                    l.post(new Runnable() {
                        @Override
                        public void run() {
                            l.setSelection(l.getCount() - 1);
                        }
                    });
                    // room_in_list is a static ListView of another screen; when it is non-null the
                    // same rows are mirrored there and scrolled to the end.
                    if (room_in_list != null) {
                        room_in_list.setAdapter(new myAdapt());
                        room_in_list.setAdapter(new myAdapt());
                        room_in_list.post(new Runnable() {
                            @Override
                            public void run() {
                                room_in_list.setSelection(room_in_list.getCount() - 1);
                            }
                        });

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Available games list
        final ListView olist = findViewById(R.id.tharanga);
        // Lists only entries that start with "in@@@" and whose third field contains "Match". The
        // "(free)" entry written by initData and the "out" value written by joinGame never show.
        final TextView ocount = findViewById(R.id.game_count);

        // Values look like "in@@@p1@-@-@mail1@-@-@6 rounds Match.(open match)", producing the row
        // "p1 - has started a 6 rounds Match.(open match)" with mail1 stored as the email at the
        // same index.
        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A node that is not a map is ignored entirely, leaving the previous list and
                    // count on screen.
                    if (dataSnapshot.getValue() instanceof HashMap) {
                        Collection<Object> list = ((HashMap<String, Object>) dataSnapshot.getValue()).values();
                        ArrayList<Object> al = new ArrayList<>(list);
                        TreeMap<String,String> data = new TreeMap<>();
                        on_list.clear();
                        on_list_emails.clear();
                        for (int i = 0; i < al.size(); i++) {
                            // Each value is split first on "@@@" and then on "@-@-@", giving the
                            // creator's name, email and match description in that order.
                            if (al.get(i).toString().startsWith("in@@@")) {
                                {
                                    String[] data_box = al.get(i).toString().split("@@@")[1].split("@-@-@");

                                    // The player's own listing is skipped by comparing its email
                                    // field with GlobalDetails.email; before the email is known
                                    // every match is listed.
                                    if (data_box[2].contains("Match")) {
                                        if (GlobalDetails.email != null) {
                                            if (!GlobalDetails.email.equals(data_box[1])) {
                                                // The TreeMap sorts rows by display text, and two
                                                // listings with identical text collapse into one,
                                                // keeping the email of the last one put.
                                                data.put(data_box[0]+" - has started a " + data_box[2],data_box[1]);

                                            }
                                        } else {
                                            data.put(data_box[0]+" - has started a "  + data_box[2],data_box[1]);

                                        }
                                    }
                                }

                            }
                        }
                        

                        // Both lists are rebuilt in the TreeMap's key order, so on_list and
                        // on_list_emails stay aligned by index.
                        for (String name:data.keySet()) {
                            on_list.add(name);
                            on_list_emails.add(data.get(name));

                        }
                        // oladapt is bound to the on_list object itself, so after the clear and
                        // refill notifyDataSetChanged is enough to show the new rows.
                        if (!ft) {
                            ft = true;
                            oladapt = new ArrayAdapter(GameMenu.this, R.layout.simple_list_highlight_purple, on_list) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v;

                                    // Listings whose text contains "Bet" get the yellow layout;
                                    // every other listing uses the purple one.
                                    if (on_list.get(position).contains("Bet")) {
                                        v = getLayoutInflater().inflate(R.layout.simple_list_highlight_yellow, null);
                                    } else {
                                        v = getLayoutInflater().inflate(R.layout.simple_list_highlight_purple, null);
                                    }


                                    ((TextView) v.findViewById(android.R.id.text1)).setText(on_list.get(position));

                                    return v;
                                }
                            };
                            olist.setAdapter(oladapt);
                        } else {
                            oladapt.notifyDataSetChanged();
                        }
                        ocount.setText("Available games - " + on_list.size());
                        // Joining goes through four gates in order: tscore above -10, paid
                        // accounts straight in, free time straight in, otherwise enough rounds for
                        // the match length found in the listing text.
                        olist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                                if (GlobalDetails.ufirename != null) ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("errr").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            throw new NullPointerException("errrrrrrrr");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });


                                // A total score of -10 or lower blocks joining; the same threshold
                                // blocks creating in startProcess.
                                if (GlobalDetails.tscore > -10) {
                                    if (!GlobalDetails.paid) {
                                        if (GlobalDetails.ufirename != null) {
                                            // ufirename null means the player record was never
                                            // loaded, so the player is asked to restart instead of
                                            // being checked.
                                            if (!GlobalDetails.free_time) {
                                                // Precedence makes each test (paid rounds enough and
                                                // with_free off) or (free rounds left enough). With
                                                // rnd 5, with_free false, tot_free_round 20 and
                                                // free_rnd 18, a 6-round match fails both and a
                                                // 4-round match passes on paid rounds.
                                                if (on_list.get(i).contains("10 rounds") && (GlobalDetails.rnd >= 10 && !GlobalDetails.with_free || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 10)) {
                                                    joinProcess(i);
                                                } else if (on_list.get(i).contains("6 rounds") && (GlobalDetails.rnd >= 6 && !GlobalDetails.with_free || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 6)) {
                                                    joinProcess(i);
                                                } else if (on_list.get(i).contains("4 rounds") && (GlobalDetails.rnd >= 4 && !GlobalDetails.with_free || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 4)) {
                                                    joinProcess(i);
                                                } else if (on_list.get(i).contains("2 rounds") && (GlobalDetails.rnd >= 2 && !GlobalDetails.with_free || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 2)) {
                                                    joinProcess(i);
                                                } else {
                                                    // Falling through every length sends the player to
                                                    // MakeMoney with a "Not enough rounds" toast.
                                                    startActivity(new Intent(GameMenu.this, MakeMoney.class));
                                                    Toast.makeText(GameMenu.this, "Not enough rounds", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                joinProcess(i);
                                            }
                                        } else {
                                            Toast.makeText(GameMenu.this, "Please! Restart the game.", Toast.LENGTH_SHORT).show();

                                        }
                                    } else {
                                        joinProcess(i);
                                    }
                                } else {
                                    Toast.makeText(GameMenu.this, "You have already abandoned some matches. try tomorrow", Toast.LENGTH_LONG).show();
                                }


                            }

                        });

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Online players list
        final ListView ons = findViewById(R.id.online_list);
        final TextView onc = findViewById(R.id.on_count);

        // Each value is a name, optionally with "@@@@in_game", "@@@@in_paint" or "@@@@in_maze" as
        // written by the presence loop; the count shown is the number of entries in the node.
        ServerSide.dbRef.child(GlobalDetails.server).child("current_online1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        // Any exception in this block, such as a value that is not a map of
                        // strings, is swallowed and the previous list stays.
                        HashMap<String, String> online = ((HashMap<String, String>) dataSnapshot.getValue());
                        final ArrayList<String> al = new ArrayList<>();
                        for (String un :
                                online.values()) {

                            al.add(un);
                        }
                        class CAdapt extends ArrayAdapter {
                            CAdapt() {
                                super(GameMenu.this, R.layout.custome_item_1, al);
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View ll = inflater.inflate(R.layout.custome_item_1, null);
                                View nx = inflater.inflate(R.layout.custom_list_highlit, null);
                                TextView high_light = nx.findViewById(R.id.highlt_text);
                                TextView txt = ll.findViewById(R.id.text1);
                                String s = al.get(position).toString();


                                    if (s != null) {
                                        // Busy players are drawn with the highlight layout and a
                                        // state-specific background and label, and are returned
                                        // before the plain row is used.
                                        if (s.contains("@@@@in_game")) {
                                            high_light.setBackgroundColor(Color.parseColor("#601e8fff"));
                                            high_light.setText(s.split("@@@@")[0] + " (in game)");
                                            return nx;
                                        } else if (s.contains("@@@@in_paint")) {
                                            high_light.setBackgroundColor(getResources().getColor(R.color.rose_red));


                                            high_light.setText(s.split("@@@@")[0] + " (in paint room)");

                                            return nx;


                                        } else if (s.contains("@@@@in_maze")) {
                                            high_light.setBackgroundColor(getResources().getColor(R.color.light_green));


                                            high_light.setText(s.split("@@@@")[0] + " (in maze battle)");

                                            return nx;


                                        } else {

                                            // Entries with no state suffix are shown as free,
                                            // using the plain row layout.
                                            txt.setText(s + " (free)");
                                        }

                                    } else {
                                        txt.setText("no_name" + " (free)");
                                    }


                                return ll;


                            }
                        }
                        ons.setAdapter(new CAdapt());


                        // The count uses the map size, so it matches the number of rows the
                        // adapter shows.
                        onc.setText("online - " + online.size());


                    } catch (Exception c) {

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Shows the spinner that blocks the settings and create buttons until initData hides it
        // after reading the player record.
        pb.setVisibility(View.VISIBLE);


        // Prefills uem with the creator email last used to join, stored by joinGame under
        // last_mail.
        if (!LocalStore.getSPreference(GameMenu.this).getString("last_mail", "").equals("")) {
            uem.setText(LocalStore.getSPreference(GameMenu.this).getString("last_mail", "no"));

        }

    }
    /**
     * One shared spinner dialog, created on first use by progstart and reused by every later join
     * lookup.
     */
    ProgressDialog pbr;

    /**
     * Resolves the tapped listing to its room in two reads: gamers_short maps the creator's email
     * key to their player id, and gamers_rooms under that id holds the room. A room with a
     * left_user field, or no room at all, gets its listing removed.
     */
    private void joinProcess(final int i) {
        progstart();
        final DatabaseReference child = ServerSide.dbRef.child(GlobalDetails.server);
        // The bounds check guards against the list shrinking between the tap and this call; an
        // index out of range just reports no valid games.
        if (i<on_list_emails.size()) {
            final String emailKey = on_list_emails.get(i).replace(".", "*");
            // A missing gamers_short entry means the creator's login never completed, so the join
            // stops with "No valid games".
            child.child("gamers_short").child(emailKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {


                        // n, e and s live on this inner listener so the join button's callbacks
                        // can read the seated players' emails later.
                        child.child("gamers_rooms").child(dataSnapshot.getValue().toString()).addListenerForSingleValueEvent(new ValueEventListener() {

                            // Emails of the north, east and south occupants, in '*' form as their
                            // seats store them; an empty string marks a free seat and skips that
                            // seat's duo check.
                            String n="",e="",s="";

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();
                                    // A room that still has left_user is treated as broken: its
                                    // listing is removed from gamers_online and the join stops.
                                    if(value.get("left_user")!=null){
                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(emailKey).removeValue();
                                        Toast.makeText(GameMenu.this, "Match error", Toast.LENGTH_SHORT).show();
                                        progClose();


                                    }else{
                                        try {


                                            progClose();
                                            Log.w("sttttttttttttt", "okk-2");
                                            uem.setText(on_list_emails.get(i));
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GameMenu.this);
                                            builder.setTitle("Join to match");
                                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                            View v = inflater.inflate(R.layout.custome_enter_one, null);
                                            builder.setView(v);
                                            final EditText editText = v.findViewById(R.id.pin_id);
                                            Log.w("sttttttttttttt", "okk-1");
                                            // The pin field only appears when the room has a
                                            // non-empty pass, so open rooms join with an empty
                                            // pin.
                                            if (value.get("pass").toString().isEmpty()) {
                                                editText.setVisibility(View.GONE);
                                            } else {
                                                editText.setVisibility(View.VISIBLE);
                                            }
                                            editText.setHint("pin no");
                                            builder.setIcon(R.drawable.icn);


                                            String msg = "";
                                            int m = 0;
                                            // m counts occupied seats among north, east and south
                                            // only, and msg lists their names; with north and east
                                            // taken the dialog says "2 Friends joined" followed by
                                            // both names.
                                            if (value.get("north") != null) {
                                                msg += ((HashMap<String, String>) value.get("north")).get("made_name") + " , ";

                                                n = ((HashMap<String, String>) value.get("north")).get("email").toString();
                                                m++;

                                            }
                                            if (value.get("east") != null) {
                                                m++;

                                                msg += " " + ((HashMap<String, String>) value.get("east")).get("made_name") + " , ";
                                                e = ((HashMap<String, String>) value.get("east")).get("email").toString();

                                            }

                                            if (value.get("south") != null) {
                                                m++;
                                                msg += " " + ((HashMap<String, String>) value.get("south")).get("made_name") + " , ";
                                                s = ((HashMap<String, String>) value.get("south")).get("email").toString();

                                            }
                                            // A missing bet field leaves bet at 0, and the message
                                            // then omits the bet sentence.
                                            int bet = 0;
                                            if (value.get("bet") != null) {
                                                bet = Integer.parseInt(value.get("bet").toString());
                                            }
                                            Log.w("sttttttttttttt", "okk0");
                                            // The message is the optional bet sentence, then the
                                            // seat count, then the member names, in that order.
                                            builder.setMessage(((bet != 0) ? "This is a " + bet + " Points bet. " : "") + " " + m + " Friends joined in the match. these are the members : " + msg + "\n Join from here");
                                            builder.setPositiveButton("Join now", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    // The typed pin is copied into the activity's pin
                                                    // field because joinGame compares that field, not
                                                    // this dialog's, with the room's pass.
                                                    if (editText.getText().toString().isEmpty()) {
                                                        pin.setText("");
                                                    } else {
                                                        pin.setText(editText.getText().toString());
                                                    }

                                                    // bfrom holds the players who banned this one,
                                                    // loaded from blo_users; if the room's north email
                                                    // is a key there, joining is refused before any
                                                    // database work.
                                                    if (GlobalDetails.bfrom.containsKey(n)) {
                                                        Toast.makeText(GameMenu.this, "You were banned by the match maker from that game", Toast.LENGTH_SHORT).show();

                                                    } else {
                                                        Toast.makeText(GameMenu.this, "Checking...", Toast.LENGTH_SHORT).show();
                                                        // duos under this player's email key maps other
                                                        // players' email keys to match counts. Any seated
                                                        // player whose count is at or above max_duo stops
                                                        // the join; with max_duo 5 and a count of 5 for the
                                                        // north player, the "first player" message appears.
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("duos").child(GlobalDetails.email.replaceAll(Pattern.quote("."), "*")).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.exists()) {
                                                                    HashMap<String, Long> duo_table = (HashMap<String, Long>) dataSnapshot.getValue();
                                                                    Log.w("duo_countsssss", duo_table + "");

                                                                    // Seats are checked north, east, south; the first
                                                                    // seat that reached the limit decides which message
                                                                    // appears and the rest are not checked.
                                                                    if (!n.equals("") && duo_table.containsKey(n) && duo_table.get(n) >= GlobalDetails.max_duo) {
                                                                        Toast.makeText(GameMenu.this, "You have played maximum " + GlobalDetails.max_duo + " matches with the first player", Toast.LENGTH_LONG).show();

                                                                    } else if (!e.equals("") && duo_table.containsKey(e) && duo_table.get(e) >= GlobalDetails.max_duo) {
                                                                        Toast.makeText(GameMenu.this, "You have played maximum " + GlobalDetails.max_duo + " matches with the second player", Toast.LENGTH_LONG).show();

                                                                    } else if (!s.equals("") && duo_table.containsKey(s) && duo_table.get(s) >= GlobalDetails.max_duo) {
                                                                        Toast.makeText(GameMenu.this, "You have played maximum " + GlobalDetails.max_duo + " matches with the third player", Toast.LENGTH_LONG).show();

                                                                    } else {

                                                                        joinGame();
                                                                    }
                                                                } else {
                                                                    // No duos record at all means no limits have been
                                                                    // reached, so joinGame runs directly.
                                                                    joinGame();
                                                                }

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // For two fixed account emails the dialog also offers
                                            // Remove, which deletes the listing under the
                                            // creator's email key without touching the room
                                            // itself.
                                            if(GlobalDetails.email.equals("owner@mail.example")||GlobalDetails.email.equals("support@mail.example")){
                                                builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(emailKey).removeValue();
                                                    }
                                                });
                                            }

                                            Log.w("sttttttttttttt", "okk1");

                                            // The dialog is only shown when neither prob nor
                                            // block_user is set; otherwise the tap ends silently
                                            // after the spinner closes.
                                            if(!GameMenu.prob){
                                                Log.w("sttttttttttttt", "okk2");

                                                if(!GameMenu.block_user){
                                                    Log.w("sttttttttttttt", "okk3");
                                                    builder.show();
                                                }
                                            }
                                            progClose();
                                        }catch (Exception k){k.printStackTrace();}
                                    }
                                } else {
                                    // A listing without a room is stale, so it is removed from
                                    // gamers_online before reporting the error.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(emailKey).removeValue();
                                    progClose();
                                    Toast.makeText(GameMenu.this, "Error match", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    } else {
                        // No gamers_short entry for the creator's email key; the listing cannot be
                        // resolved to a room.
                        Toast.makeText(GameMenu.this, "No valid games", Toast.LENGTH_SHORT).show();
                        progClose();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }else{
            progClose();
            Toast.makeText(this, "No valid games", Toast.LENGTH_SHORT).show();

        }



    }

    /**
     * Live count of notifications under user_notifics for this player whose saw field is "no"; the
     * badge shows the count and hides itself at zero.
     */
    public void readNotf() {
        if (GlobalDetails.user_name != null) {
            ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        HashMap<String, HashMap<String,String>> ht = (HashMap<String, HashMap<String,String>>) dataSnapshot.getValue();
                        Set<String> set =  ht.keySet();
                        // Counts unread entries by reading each notification's saw field; only the
                        // exact value "no" counts.
                        int i = 0; for(String key : set) {
                            if(ht.get(key).get("saw").equals("no")){
                                i++;
                            }
                        }
                        TextView txt = findViewById(R.id.notifi_count);
                        txt.setText(i+"");
                        // INVISIBLE rather than GONE keeps the badge's space in the layout when
                        // there is nothing to show.
                        if(i==0){
                            txt.setVisibility(View.INVISIBLE);


                        }else{
                            txt.setVisibility(View.VISIBLE);


                        }


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Restores the session from the id stored under firename. A found record fills GlobalDetails
     * and attaches the per-player listeners; a missing record forgets the id and shows the login
     * and permission dialogs, as does having no stored id.
     */
    public void initData() {


        // wins and tots are zeroed first so the chat gate uses no counts from a previous session
        // until the listeners below deliver fresh values.
        GlobalDetails.wins = 0;
        GlobalDetails.tots = 0;

        // An empty firename means this device never completed login, so the else branch shows the
        // login dialogs instead of reading the database.
        if (!LocalStore.getSPreference(GameMenu.this).getString("firename", "").equals("")) {
            // Storage permissions are requested here because voice recording writes its file to
            // external storage.
            ActivityCompat.requestPermissions(GameMenu.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);


            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(LocalStore.getSPreference(GameMenu.this).getString("firename", "")).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        InternalProcess.specialOcc(true, "", GameMenu.this);


                        // The record's key is the player id built at login, so ufirename becomes
                        // the key used by every per-player path below.
                        GlobalDetails.ufirename = dataSnapshot.getKey();
                        HashMap<String, String> ht = (HashMap<String, String>) dataSnapshot.getValue();
                        GlobalDetails.email = ht.get("email").toString();


                        GlobalDetails.img = ht.get("img").toString();
                        TextView ahl=(TextView)findViewById(R.id.app_headline);


                        // The headline label depends on the vip map being loaded: two fixed owner
                        // emails get the owner label, and emails whose '*' form is a vip key get
                        // the VIP label.
                        if (GlobalDetails.vip != null) {
                            if (GlobalDetails.email != null) {
                                if (GlobalDetails.email.equals("owner@mail.example") || GlobalDetails.email.equals("studio@mail.example")) {
                                    ahl.setText("Omi online\n{Game owner}");
                                } else {
                                    if (GlobalDetails.vip.containsKey(GlobalDetails.email.replace(".", "*"))) {

                                        ahl.setText("Omi online\n{VIP}");
                                    }
                                }


                            }


                        }

                        // entry_msg, un and email are read with toString, so the record must
                        // contain them for the rest of this method to run.
                        GlobalDetails.entryMessage = ht.get("entry_msg").toString();
                        GlobalDetails.user_name = ht.get("un").toString();
                        // With a clan id, the clan's kata value picks the badge later sent with
                        // chat messages.
                        if (ht.get("clan_id") != null) {
                            GlobalDetails.clan_id = ht.get("clan_id").toString();
                            ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(GlobalDetails.clan_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        HashMap<String, String> clanData = (HashMap<String, String>) dataSnapshot.getValue();
                                        // Thresholds use strict greater-than, so a kata of exactly
                                        // 5000 gets second_l and 5001 gets first_l; 100 or less
                                        // gets seventh_l.
                                        Integer k = Integer.parseInt(clanData.get("kata").toString());

                                        // The chain is tested from the largest threshold down, so
                                        // the first match is the highest tier the value exceeds.
                                        if (k>100000){
                                            msg_icon = R.drawable.clan_pos_100k;

                                        }else if (k>50000){
                                            msg_icon = R.drawable.clan_pos_1;

                                        }else if (k>20000){
                                            msg_icon = R.drawable.clan_pos_2;

                                        }else if (k>10000){
                                            msg_icon = R.drawable.clan_pos_3;

                                        }else if (k>5000){
                                            msg_icon = R.drawable.first_l;

                                        }else if (k>2500){
                                            msg_icon = R.drawable.second_l;

                                        }else if (k>1000){
                                            msg_icon = R.drawable.third_l;


                                        }else if (k>500){
                                            msg_icon = R.drawable.fourth_l;

                                        }else if (k>250){
                                            msg_icon = R.drawable.fifth_l;

                                        }else if (k>100){
                                            msg_icon = R.drawable.sixth_l;

                                        }else{
                                            msg_icon = R.drawable.seventh_l;

                                        }

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // m_clan_id is filled from clan_id only when it is missing, so an
                            // existing value is never overwritten here.
                            if (ht.get("m_clan_id") == null) {
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("m_clan_id").setValue(GlobalDetails.clan_id);
                            }


                        }
                        // The mere presence of rs restricts the account: the presence loop skips
                        // it and createAGame unticks the pin box.
                        GlobalDetails.restrict = ht.get("rs") != null;
                        // A record without maid_name gets "payer" written back, so later sessions
                        // read a name.
                        if (ht.get("maid_name") != null) {
                            GlobalDetails.made_name = ht.get("maid_name").toString();
                        } else {
                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("maid_name").setValue("payer");
                            GlobalDetails.made_name = "payer";
                        }
                        // Any paid field marks the account paid, which skips all round checks;
                        // unpaid accounts get a black header instead.
                        if (ht.get("paid") != null) {
                            GlobalDetails.paid = true;
                        } else {
                            ((LinearLayout) findViewById(R.id.omi_header)).setBackgroundColor(getResources().getColor(R.color.black));
                        }
                        // Verified players get ver, shown in the headline and sent as the fourth
                        // field of chat messages, only while the vip_msg preference is "yes", its
                        // default.
                        ServerSide.dbRef.child(GlobalDetails.server).child("verified_users").child(GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    if(LocalStore.getSPreference(GameMenu.this).getString("vip_msg","yes").equals("yes")){
                                        GlobalDetails.ver = true;
                                        ahl.setText("Omi online\n{VIP}");
                                    }else {
                                        GlobalDetails.ver = false;

                                    }


                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // Records this session's start time in 12-hour form with AM/PM, followed
                        // by the app's versionName.
                        String dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa").format(new Date());
                        ServerSide.dbRef.child(GlobalDetails.server).child("last_log").child(GlobalDetails.ufirename).setValue(dt + " " + version);
                        // A name that is empty after trimming is stored as "empty_name" in the sn
                        // index.
                        ServerSide.dbRef.child(GlobalDetails.server).child("sn").child(GlobalDetails.ufirename).setValue((GlobalDetails.made_name.trim().length() == 0) ? "empty_name" : GlobalDetails.made_name);

                        // The value named imei is the id that block_users entries are matched
                        // against. An existing value is indexed under imei_of_users; otherwise a
                        // timestamp in yyyyMMddhhmmss form is created, saved locally and written
                        // to the record.
                        if (ht.get("imei") != null) {
                            GlobalDetails.imei = ht.get("imei").toString();
                            ServerSide.dbRef.child(GlobalDetails.server).child("imei_of_users").child(GlobalDetails.imei).child(GlobalDetails.ufirename).setValue(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));


                        } else {
                            // The generated id is a 12-hour timestamp without AM/PM, so 2:05 in
                            // the morning and 2:05 in the afternoon of the same day produce the
                            // same string.
                            String am = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                            GlobalDetails.imei = am;
                            SharedPreferences.Editor ed = LocalStore.getSEditor(GameMenu.this);
                            ed.putString("imei", GlobalDetails.imei);
                            ed.apply();

                            // prob is cleared only after the new id reaches the server.
                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").setValue(am).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    prob = false;


                                }
                            });

                        }
                        // Unread notifications are counted only after ufirename is set, since
                        // readNotf reads from that player path.
                        readNotf();


                        // remove_ads sets both the noads flag and the rem_ads preference from
                        // whether the node exists, so removing it turns ads back on after the next
                        // load.
                        ServerSide.dbRef.child(GlobalDetails.server).child("remove_ads").child(GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    LocalStore.getSEditor(GameMenu.this).putString("rem_ads", "yes").apply();
                                    GlobalDetails.noads = true;
                                } else {
                                    LocalStore.getSEditor(GameMenu.this).putString("rem_ads", "no").apply();
                                    GlobalDetails.noads = false;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });


                        // Hiding pb here marks the player as loaded; the settings and create
                        // buttons stop answering "Not ready yet" after this point.
                        pb.setVisibility(View.INVISIBLE);

                        GlobalDetails.startToCheck = true;

                        GlobalDetails.online = 1;
                        // Live totals: all_rounds feeds tots, and with win_rounds feeding wins
                        // both gate sending chat messages.
                        ServerSide.dbRef.child(GlobalDetails.server).child("mach_winnigs").child(GlobalDetails.ufirename).child("all_rounds").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.tots = Integer.parseInt(dataSnapshot.getValue().toString());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("errr").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    throw new NullPointerException("errrrrrrrr");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // blo_users holds the players who banned this one; joinProcess refuses
                        // rooms whose north player is a key in it.
                        ServerSide.dbRef.child(GlobalDetails.server).child("blo_users").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.bfrom = (HashMap) dataSnapshot.getValue();

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // mblo holds senders this player muted; the chat listener drops their
                        // messages, and a null mblo drops every message through the caught
                        // exception.
                        ServerSide.dbRef.child(GlobalDetails.server).child("mblo").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.mblo = (HashMap) dataSnapshot.getValue();

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        ServerSide.dbRef.child(GlobalDetails.server).child("mach_winnigs").child(GlobalDetails.ufirename).child("win_rounds").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.wins = Integer.parseInt(dataSnapshot.getValue().toString());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // rnd is paid rounds and free_rnd is used free rounds; both fall back to 0
                        // when their nodes are missing.
                        ServerSide.dbRef.child(GlobalDetails.server).child("round_count").child(GlobalDetails.ufirename).child("rnd").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.rnd = Integer.parseInt(dataSnapshot.getValue().toString());
                                } else {
                                    GlobalDetails.rnd = 0;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // Used together with tot_free_round for the free-rounds part of every
                        // round check.
                        ServerSide.dbRef.child(GlobalDetails.server).child("free_round_count").child(GlobalDetails.ufirename).child("rnd").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.free_rnd = Integer.parseInt(dataSnapshot.getValue().toString());
                                } else {
                                    GlobalDetails.free_rnd = 0;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Advertises the player in gamers_online with a "(free)" description. It
                        // overwrites any earlier listing of this player, and without "Match" in it
                        // the entry never appears in the available-games list.
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(GlobalDetails.email.replace(".", "*")).setValue("in@@@" + GlobalDetails.made_name + "@-@-@" + GlobalDetails.email + "@-@-@(free)");


                        // The display name and image are mirrored into scores, t_score and coins
                        // so those nodes carry the current name.
                        ServerSide.dbRef.child(GlobalDetails.server).child("scores").child(GlobalDetails.ufirename).child("user_name").setValue(GlobalDetails.made_name);
                        ServerSide.dbRef.child(GlobalDetails.server).child("t_score").child(GlobalDetails.ufirename).child("user_name").setValue(GlobalDetails.made_name);
                        ServerSide.dbRef.child(GlobalDetails.server).child("t_score").child(GlobalDetails.ufirename).child("img").setValue(GlobalDetails.img);
                        // A score of 50 or more is archived once per load under all_t_sc for the
                        // day named by today_dt: 73 is written, 49 is not, and a missing today_dt
                        // writes nothing.
                        ServerSide.dbRef.child(GlobalDetails.server).child("t_score").child(GlobalDetails.ufirename).child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    final int sco = Integer.parseInt(dataSnapshot.getValue().toString());
                                    ServerSide.dbRef.child(GlobalDetails.server).child("today_dt").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                // sco is final so this nested listener can read it
                                                // after the outer callback has returned.
                                                if (sco >= 50) {
                                                    ServerSide.dbRef.child(GlobalDetails.server).child("all_t_sc").child(GlobalDetails.ufirename).child(dataSnapshot.getValue().toString()).setValue(sco);
                                                }

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // Live copy of t_score for the -10 gates in the join handler and
                        // startProcess.
                        ServerSide.dbRef.child(GlobalDetails.server).child("t_score").child(GlobalDetails.ufirename).child("score").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    GlobalDetails.tscore = Integer.parseInt(dataSnapshot.getValue().toString());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        ServerSide.dbRef.child(GlobalDetails.server).child("coins").child(GlobalDetails.ufirename).child("un").setValue(GlobalDetails.made_name);

                        // Live record watch: valid equal to "block" sets block_user and msg_block
                        // equal to "block" sets msg_block; any other value or a missing field
                        // clears them. The block_users listener writes the same statics, so
                        // whichever fires last decides.
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    HashMap<String, String> data_box = (HashMap<String, String>) dataSnapshot.getValue();
                                    if (data_box.get("valid") != null) {

                                        // Only the exact text "block" counts; any other value
                                        // clears the flag.
                                        if (data_box.get("valid").toString().equals("block")) {
                                            block_user = true;

                                        } else {
                                            block_user = false;

                                        }
                                    } else {
                                        block_user = false;

                                    }
                                    if (data_box.get("msg_block") != null) {

                                        if (data_box.get("msg_block").toString().equals("block")) {
                                            msg_block = true;

                                        } else {
                                            msg_block = false;

                                        }
                                    } else {
                                        msg_block = false;

                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // First-run terms dialog. It is not cancelable, and the agree button only
                        // closes it when all four boxes are ticked, so the player cannot skip it.
                        if (LocalStore.getSPreference(GameMenu.this).getString("read_terms", "no").equals("no")) {
                            android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                            ad.setCancelable(false);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View x = inflater.inflate(R.layout.custom_terms_conds, null);
                            final CheckBox cb1 = x.findViewById(R.id.term_1);
                            final CheckBox cb2 = x.findViewById(R.id.term_2);
                            final CheckBox cb3 = x.findViewById(R.id.term_3);
                            final CheckBox cb4 = x.findViewById(R.id.term_4);

                            Button approve = x.findViewById(R.id.agree);
                            approve.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // On agreement the flag is saved, a welcome notification is
                                    // written, and the badge is set to 1 by hand so it shows
                                    // before readNotf's listener fires.
                                    if (cb1.isChecked() && cb2.isChecked() && cb3.isChecked() && cb4.isChecked()) {
                                        LocalStore.getSEditor(GameMenu.this).putString("read_terms", "yes").apply();
                                        Toast.makeText(GameMenu.this, "All sets", Toast.LENGTH_SHORT).show();
                                        // The key "nt" plus the current milliseconds keeps each
                                        // notification unique under the player's node.
                                        DatabaseReference rt = ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics").child(GlobalDetails.ufirename).child("nt" + new Date().getTime());
                                        HashMap<String, String> from_system = new HashMap<>();
                                        from_system.put("n_type", "omi_msg");
                                        from_system.put("sby", "Omi online(Team)");
                                        from_system.put("msg", "Welcome to omi game... Check out the help page before you play ! .");
                                        from_system.put("saw", "no");

                                        rt.setValue(from_system);
                                        TextView txt = findViewById(R.id.notifi_count);
                                        txt.setText("1");
                                        txt.setVisibility(View.VISIBLE);

                                        GameMenu.this.ad.dismiss();

                                    } else {
                                        Toast.makeText(GameMenu.this, "You must agree to all the conditions", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                            ad.setView(x);

                            // The shown dialog is stored in the field ad so the agree button,
                            // built before show returns, can dismiss it.
                            GameMenu.this.ad = ad.show();


                        }


                    } else {
                        // A stored id with no record is forgotten, so the next start takes the
                        // no-id path and asks for login.
                        LocalStore.getSEditor(GameMenu.this).remove("firename").apply();
                        pb.setVisibility(View.INVISIBLE);

                        android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                        ad.setTitle("Register");
                        ad.setIcon(R.drawable.icn);
                        ad.setCancelable(false);
                        ad.setMessage("You have to login. if you already logged then ignore this.");
                        ad.setPositiveButton("Log", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (GlobalDetails.btn_sounds) {
                                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                }
                                // Request code 999 is the one onActivityResult checks before
                                // handing the result to login.
                                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                                startActivityForResult(signInIntent, 999);
                            }
                        });
                        ad.setNegativeButton("Cancel", null);
                        ad.show();

                        // The permission dialog's own OK button dismisses it through the per field
                        // and then requests read access to storage.
                        android.app.AlertDialog.Builder ad2 = new android.app.AlertDialog.Builder(GameMenu.this);
                        ad2.setTitle("Need permissions");
                        ad2.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View x = inflater.inflate(R.layout.custom_permissons, null);
                        Button ok = x.findViewById(R.id.btn_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                per.dismiss();
                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        });

                        ad2.setView(x);
                        per = ad2.create();
                        per.show();


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // No stored id: hides the spinner and shows the same login and permission dialogs as
            // the missing-record case.
            pb.setVisibility(View.INVISIBLE);

            android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
            ad.setTitle("Register");
            ad.setIcon(R.drawable.icn);
            ad.setCancelable(false);


            ad.setMessage("You have to login. if you already logged then ignore this.");
            ad.setPositiveButton("Log", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if (GlobalDetails.btn_sounds) {
                        GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                    }
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, 999);
                }
            });
            ad.setNegativeButton("Cancel", null);
            ad.show();

            android.app.AlertDialog.Builder ad2 = new android.app.AlertDialog.Builder(GameMenu.this);
            ad2.setTitle("Need permissions");
            ad2.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View x = inflater.inflate(R.layout.custom_permissons, null);
            Button ok = x.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    per.dismiss();
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            });

            ad2.setView(x);
            per = ad2.create();
            per.show();


        }
    }

    /**
     * The login dialog used when an action finds account data missing; its Log button starts
     * Google Sign-In with request code 999.
     */
    public void logBox() {
        android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
        ad.setTitle("Register");
        ad.setIcon(R.drawable.icn);
        ad.setCancelable(false);
        ad.setMessage("You have to login. if you already logged then ignore this.");
        ad.setPositiveButton("Log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (GlobalDetails.btn_sounds) {
                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                }
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, 999);
            }
        });
        ad.setNegativeButton("Cancel", null);
        ad.show();


    }

    /**
     * Cancelling the presence task stops the 30-second writes for this player once the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presence != null) presence.cancel(true);
    }

    /**
     * Confirming deletes the player's own room under gamers_rooms, if an id is known, and
     * finishAffinity closes every activity of the task; ft and ft_in_home are reset so a later
     * start rebuilds from scratch.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Confirm");
        ad.setMessage("Confirm to close the game?");
        ad.setIcon(R.drawable.sad_face);
        ad.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (GlobalDetails.ufirename != null && !GlobalDetails.ufirename.isEmpty()) {
                    // The room key is the player's own id, the same key creatMatchData writes
                    // under, so this removes any match this player created.
                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(GlobalDetails.ufirename).removeValue();

                    finishAffinity();
                    // Cleared so a later instance creates the available-games adapter again
                    // instead of notifying one bound to an old list.
                    ft = false;
                    GlobalDetails.ft_in_home = false;
                } else {
                    finishAffinity();
                }
            }
        });
        ad.setNegativeButton("no", null);
        ad.show();
    }

    /**
     * Skipped while the activity is finishing, since a dialog cannot be shown for a finishing
     * activity's window.
     */
    private void progstart() {
        if (!isFinishing()) {


            if (pbr == null) {
                pbr = new ProgressDialog(this);
                pbr.setMessage("wait");
                pbr.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            pbr.show();
        }
    }

    /**
     * Only dismisses a dialog that progstart created; with pbr still null there is nothing to
     * close.
     */
    private void progClose() {
        if (!isFinishing()) {


            if (pbr != null) {
                pbr.dismiss();
            }
        }
    }

    /**
     * Order matters: gcount, gmsg, uem and pb are bound before finit because its listeners and
     * final steps write to them, and signning runs before initData because the login dialogs need
     * mGoogleApiClient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_menu);


        // gcount and gmsg must be set before finit, whose version and free-time listeners write to
        // them.
        gcount = findViewById(R.id.gamers_count);
        gmsg = findViewById(R.id.home_menu_msg);
        // Initializes the mobile ads library; the completion callback is empty, and the banner
        // loads right after.
        MobileAds.initialize(GameMenu.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdView adView = findViewById(R.id.av);
        adView.loadAd(new AdRequest.Builder().build());
        // Optional one-time startup dialog: if start_up exists, its url, text and link fields fill
        // the image, message and download button.
        ServerSide.dbRef.child(GlobalDetails.server).child("start_up").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HashMap<String, String> startUp = (HashMap<String, String>) dataSnapshot.getValue();
                    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                    View x = getLayoutInflater().inflate(R.layout.custome_latestapp, null);
                    ad.setView(x);
                    ImageView im = x.findViewById(R.id.imageView15);
                    final ProgressBar pb = x.findViewById(R.id.pload);
                    TextView txt = x.findViewById(R.id.textView61);

                    // The image loads asynchronously, cropped to the view; the spinner is hidden
                    // whether loading succeeds or fails.
                    Uri im_uri = Uri.parse(startUp.get("url"));
                    Picasso.get().load(im_uri).fit().centerCrop().into(im, new Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Log.w("iiiiiiiiiiiiiii", e.toString());
                            pb.setVisibility(View.INVISIBLE);

                        }
                    });
                    Log.w("stttttttttt", startUp.toString());
                    txt.setText(startUp.get("text"));
                    ad.setPositiveButton("download", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(startUp.get("link")));
                            startActivity(browserIntent);
                        }
                    });
                    ad.setNegativeButton("later", null);
                    ad.show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The shine image is shown while the animation runs and hidden between runs.
        final ImageView shine = findViewById(R.id.btn_create_im);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shining);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from onAnimationEnd makes the animation loop for as long as the view
                // exists.
                shine.setVisibility(View.INVISIBLE);
                shine.startAnimation(animation);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        shine.startAnimation(animation);


        // Random chat is allowed only with more than 10 paid rounds, so exactly 10 is refused; the
        // wait dialog is handed to searchProcess, which dismisses it on a match or on cancel.
        findViewById(R.id.app_mg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search only starts when ufirename is known, since rooms are keyed by it.
                if(GlobalDetails.rnd>10){
                    final ProgressDialog pd = new ProgressDialog(GameMenu.this);
                    pd.setTitle("Wait");
                    pd.setMessage("Wait");
                    pd.setCancelable(false);
                    pd.show();

                    if (GlobalDetails.ufirename != null) {
                        searchProcess(pd);

                    }
                }else{
                    Toast.makeText(GameMenu.this, "You must have a minimum 10 paid rounds", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ((ImageView)findViewById(R.id.open_my_profile)).setOnClickListener(view -> {
            // Opens the player's own profile only when the account is not flagged or blocked and
            // every name field is present and non-empty; any missing value shows the login dialog
            // instead.
            if (!prob) {
                if (!block_user) {
                    if (GlobalDetails.btn_sounds) {
                        GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                    }
                    if (GlobalDetails.email != null && GlobalDetails.user_name != null && GlobalDetails.made_name != null) {
                        if (!GlobalDetails.email.isEmpty() && !GlobalDetails.user_name.isEmpty() && !GlobalDetails.made_name.isEmpty()) {
                            if (GlobalDetails.ufirename != null) {
                                if (!GlobalDetails.ufirename.isEmpty()) {
                                    startActivity(new Intent(this, PlayerProfile.class).putExtra("un", GlobalDetails.ufirename));

                                } else {
                                    logBox();
                                }
                            } else {
                                logBox();

                            }
                        } else {
                            logBox();

                        }
                    } else {
                        logBox();

                    }
                } else {
                    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
                    ad.setIcon(R.drawable.block);
                    ad.setTitle("Banned");
                    ad.setMessage("You have been banned from the game for breaking the rules.\nContact the game team for more details");
                    ad.setPositiveButton("Ok", null);
                    ad.show();

                }
            }

        });

        ((ImageView)findViewById(R.id.open_notifications)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate order as the profile button, leading to PlayerNotifications for this
                // player's id.
                if (!prob) {
                    if (!block_user) {
                        if (GlobalDetails.btn_sounds) {
                            GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                        }
                        if (GlobalDetails.email != null && GlobalDetails.user_name != null && GlobalDetails.made_name != null) {
                            if (!GlobalDetails.email.isEmpty() && !GlobalDetails.user_name.isEmpty() && !GlobalDetails.made_name.isEmpty()) {
                                if (GlobalDetails.ufirename != null) {
                                    if (!GlobalDetails.ufirename.isEmpty()) {
                                        startActivity(new Intent(GameMenu.this, PlayerNotifications.class).putExtra("un", GlobalDetails.ufirename));

                                    } else {
                                        logBox();
                                    }
                                } else {
                                    logBox();

                                }
                            } else {
                                logBox();

                            }
                        } else {
                            logBox();

                        }
                    } else {
                        android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                        ad.setIcon(R.drawable.block);
                        ad.setTitle("Banned");
                        ad.setMessage("You have been banned from the game for breaking the rules.\nContact the game team for more details");
                        ad.setPositiveButton("Ok", null);
                        ad.show();
                    }
                }
            }

        });


        // The cast requires gmsg's background to be an AnimationDrawable; it cycles with
        // one-second fades.
        AnimationDrawable animationDrawable = (AnimationDrawable) gmsg.getBackground();
        animationDrawable.setEnterFadeDuration(1000);
        animationDrawable.setExitFadeDuration(1000);
        animationDrawable.start();

        uem = findViewById(R.id.server_mail);
        pin = findViewById(R.id.server_pin);

        // The SoundPool is shared through GlobalDetails and created only once, with up to 10
        // simultaneous streams on the music stream.
        if (GlobalDetails.soundPool == null) {
            GlobalDetails.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // Loading again on each onCreate gives new ids into the same shared pool.
        BtnSound = GlobalDetails.soundPool.load(this, R.raw.metal_btn, 1);
        msg_in = GlobalDetails.soundPool.load(this, R.raw.msg_in, 1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Opens the open-chat dialog unless the account is flagged, blocked or message-blocked;
        // message-blocked players see the ban dialog.
        ImageView btn_open_msgs = findViewById(R.id.open_msgs);
        btn_open_msgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prob) {
                    if (!block_user) {
                        if (!msg_block) {
                            // Write permission is requested before every open because the voice
                            // button in the dialog records to external storage.
                            ActivityCompat.requestPermissions(GameMenu.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                            if (GlobalDetails.btn_sounds) {
                                GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                            }
                            showOpenMsgs();
                        } else {
                            android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                            ad.setIcon(R.drawable.block);
                            ad.setTitle("Banned");
                            ad.setMessage("You have been banned from the game for breaking the rules.\nContact the game team for more details");
                            ad.setPositiveButton("Ok", null);
                            ad.show();
                        }
                    }
                }

        }

        });


        ImageView share = findViewById(R.id.invite_to_friends);
        // The invite button is hidden unconditionally.
        share.setVisibility(View.GONE);


        getSupportActionBar().hide();
        // signning must run before finit and initData, whose login dialogs start sign-in through
        // mGoogleApiClient.
        signning();


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pb = findViewById(R.id.connect_user);
        pb.setVisibility(View.INVISIBLE);


        // finit attaches the shared listeners and shows pb; initData then loads the player and
        // hides pb again, so this order must hold.
        finit();
        initData();

        final GameMenu gn = this;

        // Optional one-time notice: if new_in_game exists its text is shown, with each '@' turned
        // into a line break, and Help opens HowToPlay.
        ServerSide.dbRef.child(GlobalDetails.server).child("new_in_game").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(gn);
                    ad.setTitle("Check this");
                    ad.setIcon(R.drawable.how_to_play);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View x = inflater.inflate(R.layout.custom_start, null);
                    TextView msg = x.findViewById(R.id.startup_msg);
                    // '@' is the line separator in the stored notice text.
                    msg.setText(dataSnapshot.getValue().toString().replace("@", "\n"));
                    ad.setView(x);
                    ad.setPositiveButton("Help", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            startActivity(new Intent(gn, HowToPlay.class));
                        }
                    });
                    ad.setNegativeButton("ok", null);
                    ad.show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Applied here so the chat tone and button sound flags are set before any sound plays.
        initSettings();

        // Live ban list keyed by the stored id. A match sets block_user, msg_block and prob
        // together; nothing in this listener clears them.
        ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HashMap<String, String> blo = (HashMap<String, String>) dataSnapshot.getValue();
                    for (String un :
                            blo.keySet()) {
                        // Before GlobalDetails.imei is known no key can equal it, so the flags
                        // stay unset until a later change re-runs this listener.
                        if (un.equals(GlobalDetails.imei)) {
                            block_user = true;
                            msg_block = true;
                            prob = true;


                        }

                    }
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    // Random chat: joins a free room if one exists, otherwise opens one and waits for a partner
    private void searchProcess(final ProgressDialog pd) {
        // Rooms live under r_chat_room keyed by their creator's id, each with c for the creator,
        // connect as "free" or "connected", and j for the joiner.
        final DatabaseReference chatRooms = ServerSide.dbRef.child(GlobalDetails.server).child("r_chat_room");
        // Removing any earlier room of this player first keeps the search below from matching the
        // player with their own stale free room.
        chatRooms.child(GlobalDetails.ufirename).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The query returns at most one room whose connect field equals "free".
                chatRooms.orderByChild("connect").equalTo("free").limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The query result is a map of one room key to its data, so the first
                            // value is the room to join.
                            HashMap<String, Object> rooms = (HashMap<String, Object>) dataSnapshot.getValue();
                            HashMap<String, Object> room = (HashMap<String, Object>) rooms.get(rooms.keySet().iterator().next());
                            room.put("connect", "connected");
                            room.put("j", GlobalDetails.ufirename);
                            // Writing connect "connected" and j is what the creator's finding
                            // listener waits for; RandChat is then opened with p as the creator's
                            // id and ut "c".
                            chatRooms.child(room.get("c").toString()).updateChildren(room);
                            pd.dismiss();
                            startActivity(new Intent(GameMenu.this, RandChat.class).putExtra("p", room.get("c").toString()).putExtra("ut", "c"));
                        } else {
                            // No free room: this player opens one keyed by their own id and waits
                            // for someone to join it.
                            HashMap<String, Object> room = new HashMap<>();
                            room.put("c", GlobalDetails.ufirename);
                            room.put("connect", "free");
                            chatRooms.child(GlobalDetails.ufirename).setValue(room).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    AlertDialog.Builder ad = new AlertDialog.Builder(GameMenu.this);
                                    ad.setTitle("Searching...");
                                    ad.setIcon(R.drawable.icn);
                                    ad.setCancelable(false);
                                    ad.setMessage("Searching someone to chat");
                                    // Cancel deletes the waiting room and removes the watcher, so
                                    // no later joiner is matched.
                                    ad.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            chatRooms.child(GlobalDetails.ufirename).removeValue();
                                            pd.dismiss();
                                            if (finding != null) {
                                                chatRooms.child(GlobalDetails.ufirename).removeEventListener(finding);
                                            }
                                        }
                                    });
                                    final AlertDialog searching = ad.show();
                                    // An older watcher from an earlier search is removed first so
                                    // only one listener reacts to the room.
                                    if (finding != null) {
                                        chatRooms.child(GlobalDetails.ufirename).removeEventListener(finding);
                                    }
                                    // Fires on every change of the room; once connect is
                                    // "connected" it removes itself, closes both dialogs and opens
                                    // RandChat with p as the joiner id from j and ut "j".
                                    finding = new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                HashMap<String, Object> myRoom = (HashMap<String, Object>) dataSnapshot.getValue();
                                                // The cast assumes connect is a string, which both
                                                // branches of this search write.
                                                if (((String) myRoom.get("connect")).equals("connected")) {
                                                    chatRooms.child(GlobalDetails.ufirename).removeEventListener(finding);
                                                    pd.dismiss();
                                                    searching.dismiss();
                                                    startActivity(new Intent(GameMenu.this, RandChat.class).putExtra("p", (String) myRoom.get("j")).putExtra("ut", "j"));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    };
                                    chatRooms.child(GlobalDetails.ufirename).addValueEventListener(finding);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * Each preference defaults to "ok", which enables the matching sound; any other stored value
     * disables it.
     */
    public void initSettings() {



        String ms = (LocalStore.getSPreference(this).getString("msound", "ok"));
        String btn = (LocalStore.getSPreference(this).getString("btnsound", "ok"));
        String game = (LocalStore.getSPreference(this).getString("gamesound", "ok"));
        // These three flags are read by the chat listener, the button handlers and other screens
        // through GlobalDetails.
        GlobalDetails.open_msg_tone = ms.equals("ok");
        GlobalDetails.btn_sounds = btn.equals("ok");
        GlobalDetails.game_room_sound = game.equals("ok");




    }

    /**
     * The animated home message, bound in onCreate before finit so the admin_open_msg listener can
     * write to it.
     */
    TextView gmsg;

    /**
     * The immersive flags are reapplied each time the window gains focus, so the bars hide again
     * after a dialog closes or the player returns from another screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    /**
     * The open-chat dialog, created once from ll and shown again on every later call.
     */
    AlertDialog al;
    /**
     * Shared chat list: the open_msgs listener replaces it with the server copy and the send
     * button appends to it and writes it back.
     */
    static ArrayList<String> msgs;

    /**
     * Static list of another screen; when non-null the chat listener mirrors every message into
     * it.
     */
    static ListView room_in_list;

    /**
     * Builds the chat dialog once around cus_cht and shows it; cus_cht must already be inflated by
     * finit, otherwise nothing is built and nothing shows.
     */
    public void showOpenMsgs() {
        // The send and record handlers are attached only here, on the first build, and only if
        // GlobalDetails.imei is already set at that moment; later calls reuse al as it was built.
        if (ll == null) {
            if (cus_cht != null) {
                ll = new AlertDialog.Builder(this);
                ll.setView(cus_cht);

                final EditText msg = cus_cht.findViewById(R.id.msg_text);
                final Button btn = cus_cht.findViewById(R.id.send_msg);
                TextView mb = cus_cht.findViewById(R.id.om_back);
                TextView omt = cus_cht.findViewById(R.id.om_t);

               // Switches the chat panel between dark and light backgrounds, turning the title,
               // switch, hint and input text white or dark to match.
               final Switch nmode =cus_cht.findViewById(R.id.nmode);
                nmode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         if (isChecked){
                             mb.setBackgroundResource(R.color.black_alpha);
                             omt.setTextColor(getResources().getColor(R.color.white));
                             nmode.setTextColor(getResources().getColor(R.color.white));
                             msg.setHintTextColor(getResources().getColor(R.color.white));
                             msg.setTextColor(getResources().getColor(R.color.white));
                         }else{

                             mb.setBackgroundResource(R.color.white_dr);
                             omt.setTextColor(getResources().getColor(R.color.black_alpha));
                             nmode.setTextColor(getResources().getColor(R.color.black_alpha));
                             msg.setHintTextColor(getResources().getColor(R.color.black_alpha));
                             msg.setTextColor(getResources().getColor(R.color.black_alpha));
                         }

                     }
                 }
                );


                final Button send_audio = cus_cht.findViewById(R.id.send_voice);
                // The send and voice handlers are attached only when an id is already known.
                if (GlobalDetails.imei != null) {


                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sending checks, in order: cantplay, prob, a non-empty email,
                            // non-empty text, a non-empty name and msg_block; each failure shows
                            // its own toast, and empty text does nothing.
                            if (!cantplay) {
                                if (!prob) {
                                    if (GlobalDetails.email != null) {
                                        if (!GlobalDetails.email.isEmpty()) {
                                            if (!msg.getText().toString().isEmpty()) {
                                                if (GlobalDetails.made_name != null) {
                                                    if (!GlobalDetails.made_name.isEmpty()) {
                                                        if (!msg_block) {
                                                            // msgs is null until the chat listener has delivered
                                                            // a list, so the first sender may start a new one.
                                                            if (msgs == null) {
                                                                msgs = new ArrayList<>();
                                                            }
                                                                // Keeps the shared list at 20 entries: at exactly 20
                                                                // the oldest is removed before appending, so 20
                                                                // becomes 19 and then 20 again.
                                                                if (msgs.size() == 20) {
                                                                    msgs.remove(0);


                                                                }
                                                                // Removes a fixed set of substrings,
                                                                // case-sensitively and in the given order, from the
                                                                // text that goes into the chat; the archived copy
                                                                // below keeps the raw text.
                                                                String ms = msg.getText().toString().replaceAll("fuck", "").replaceAll("paka", "").replaceAll("pak", "").replaceAll("hutta", "").replaceAll("huth", "").replaceAll("pona", "").replaceAll("hutto", "").replaceAll("kari", "").replaceAll("ponn", "").replaceAll("huk","").replaceAll("huth","").replaceAll("හුත්","").replaceAll("කැරි","").replaceAll("පොන්න","").replaceAll("wesa","");
                                                                // The date in parentheses contains colons, which is
                                                                // why the reader cuts the message at the first '('
                                                                // after splitting on ':'.
                                                                String dt = new SimpleDateFormat("MM:dd - hh:mm aa").format(new Date());
                                                                // Sending needs more than 50 won rounds and more
                                                                // than 75 played rounds; 51 and 76 pass, 50 wins is
                                                                // refused with the current counts in the toast.
                                                                if ((GlobalDetails.wins > 50 && GlobalDetails.tots > 75)) {
                                                                    // The raw text plus the sender's name is pushed
                                                                    // under amsg for this player before the list is
                                                                    // written.
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("amsg").child("game_menu").child(GlobalDetails.ufirename).push().setValue(msg.getText().toString() + " " + GlobalDetails.made_name);
                                                                    // Field order is name, filtered text with date,
                                                                    // sender id, the ver flag and msg_icon, matching the
                                                                    // indexes the chat listener reads.
                                                                    msgs.add(GlobalDetails.made_name + "@@-@@-@@" + ms + "(" + dt + ")" + "@@-@@-@@" + GlobalDetails.ufirename + "@@-@@-@@" + GlobalDetails.ver+"@@-@@-@@"+msg_icon);

                                                                    // The whole list is written back, and the open_msgs
                                                                    // listener then rebuilds every view from the server
                                                                    // copy.
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("open_msgs_s5").setValue(msgs);


                                                                } else {
                                                                    Toast.makeText(GameMenu.this, "Must have at least 50 winning rounds and 75 played rounds to message in the game (" + GlobalDetails.wins + "," + GlobalDetails.tots + ")", Toast.LENGTH_LONG).show();
                                                                }
                                                                // The input is cleared whether or not the message
                                                                // was allowed.
                                                                msg.setText("");



                                                        } else {
                                                            Toast.makeText(GameMenu.this, "Your messaging feature is restricted", Toast.LENGTH_SHORT).show();

                                                        }
                                                    } else {
                                                        Toast.makeText(GameMenu.this, "Account error. error code (empty_user_name)", Toast.LENGTH_SHORT).show();

                                                    }
                                                } else {
                                                    Toast.makeText(GameMenu.this, "Account error. error code (no_user_name)", Toast.LENGTH_SHORT).show();

                                                }
                                            }
                                        } else {
                                            Toast.makeText(GameMenu.this, "Register first", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(GameMenu.this, "Register first", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(GameMenu.this, "Account error. error code (Prob)", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(GameMenu.this, "Please get the newest update...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Push-to-talk: pressing starts a recording if the account is not flagged and
                    // has an email, and releasing or cancelling stops it only when a recorder
                    // exists.
                    send_audio.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Returning false leaves the event unconsumed, so the button still
                            // gets its normal touch handling.
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                if (!cantplay) {
                                    if (!prob) {
                                        if (GlobalDetails.email != null) {
                                            if (!GlobalDetails.email.isEmpty()) {

                                                Toast.makeText(GameMenu.this, "Recording", Toast.LENGTH_SHORT).show();
                                                send_audio.setBackgroundResource(R.drawable.recording);
                                                startRecording();


                                            }
                                        }
                                    }
                                }
                            } else if (mRecorder != null && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
                                // mRecorder being non-null is what tells this branch a recording
                                // is running.
                                stopRecording();
                            }
                            // false is returned for every action, including the start and stop
                            // cases.
                            return false;
                        }
                    });
                }
                al = ll.create();

            }
        }
        if (al != null) {
            al.show();

        }
    }

    /**
     * Records microphone audio to a fixed file on external storage; any failure, including a
     * missing permission, leaves a toast.
     */
    private void startRecording() {

        try {
            // The same path is used on every call, so a new recording replaces the previous file.
            mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileName += "/omionline_voice_cut.3gp";
            mRecorder = new MediaRecorder();

            // MediaRecorder requires this order: audio source, then output format, output file and
            // encoder, then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                // A failed prepare is only logged; the start call that follows then throws and
                // lands in the outer catch.
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e("", "prepare() failed");
            }

            // If start throws, mRecorder stays non-null, so the next release of the button still
            // calls stopRecording, whose catch releases it.
            mRecorder.start();
        } catch (Exception ge) {
            Toast.makeText(GameMenu.this, "Need permissions", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stops and releases the recorder; on any failure it still releases and clears it, then asks
     * for a longer press.
     */
    private void stopRecording() {
        try {
            // stop throws when no audio was captured, as with a very short press, which is what
            // the catch's message refers to.
            mRecorder.stop();

            mRecorder.release();
            mRecorder = null;

        } catch (Exception ge) {
            // Releasing and clearing here as well keeps the recorder from being reused after a
            // failed stop.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(GameMenu.this, "To record press the record button for some time", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Builds the sign-in client once per activity, requesting the account email.
     */
    public void signning() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle; the failure
        // and connection callbacks are empty.
        mGoogleApiClient = new GoogleApiClient.Builder(GameMenu.this)
                .enableAutoManage(GameMenu.this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * The create-match dialog, stored so creatMatchData can dismiss it once the room is written.
     */
    AlertDialog start_match;

    /**
     * Creates a room keyed by this player's id with them as north. It first requires a
     * gamers_short entry for their email, written at login, and deletes any old room before
     * writing, waiting for that delete to finish so the new fields are not removed with it.
     */
    public void creatMatchData(final EditText pin_txt, final RadioButton ten, final RadioButton six, final RadioButton four, final boolean beton) {
        final GameMenu gn = this;
        // A missing gamers_short entry means login never finished, so the player is asked to log
        // in again.
        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_short").child(GlobalDetails.email.replace(".", "*")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {


                    // The delete must complete first; writing the new fields before it could lose
                    // them to the pending remove.
                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(GlobalDetails.ufirename).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // ufirename is checked again because the room key and every seat value
                            // depend on it.
                            if (GlobalDetails.ufirename != null && !GlobalDetails.ufirename.isEmpty()) {
                                DatabaseReference rt = ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(GlobalDetails.ufirename);
                                if (pin_txt.getText().toString().isEmpty()) {
                                    // The listing text carries the round count that joiners'
                                    // checks look for and "Match", which puts it in the available
                                    // list; "Bet " is added only to private matches when beton is
                                    // set.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(GlobalDetails.email.replace(".", "*")).setValue("in@@@" + GlobalDetails.made_name + "@-@-@" + GlobalDetails.email + "@-@-@" + ((ten.isChecked()) ? "10 rounds " : (six.isChecked()) ? "6 rounds " : (four.isChecked()) ? "4 rounds " : "2 rounds ") + "Match.(open match)");
                                } else {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(GlobalDetails.email.replace(".", "*")).setValue("in@@@" + GlobalDetails.made_name + "@-@-@" + GlobalDetails.email + "@-@-@" + ((ten.isChecked()) ? "10 rounds " : (six.isChecked()) ? "6 rounds " : (four.isChecked()) ? "4 rounds " : "2 rounds ") + ((beton) ? "Bet " : "") + "Match.(private match)");
                                }
                                // pass is the typed pin or an empty string; joinGame compares it
                                // with the joiner's pin, and joinProcess hides the pin field when
                                // it is empty.
                                rt.child("pass").setValue(pin_txt.getText().toString());
                                rt.child("pl_count").setValue("1");
                                rt.child("stat").setValue("live");
                                // rid is the creation time in milliseconds, stored as text.
                                rt.child("rid").setValue(new Date().getTime() + "");
                                rt.child("shuffle").setValue("north");
                                rt.child("all_in").setValue("no");
                                rt.child("game_set").setValue("1");
                                // game_rounds defaults to "2" when none of ten, six or four is
                                // checked.
                                if (ten.isChecked()) {
                                    rt.child("game_rounds").setValue("10");
                                } else if (six.isChecked()) {
                                    rt.child("game_rounds").setValue("6");


                                } else if (four.isChecked()) {
                                    rt.child("game_rounds").setValue("4");
                                } else {
                                    rt.child("game_rounds").setValue("2");
                                }
                                rt.child("sit").setValue("1");

                                GlobalDetails.room_name = GlobalDetails.ufirename;
                                // An empty or missing entry message becomes "Let's play" before it
                                // is written as north's message.
                                if (GlobalDetails.entryMessage == null) {
                                    GlobalDetails.entryMessage = "Let's play";
                                } else if (GlobalDetails.entryMessage.isEmpty()) {
                                    GlobalDetails.entryMessage = "Let's play";
                                }
                                rt.child("north").child("message_1").setValue(GlobalDetails.entryMessage);


                                rt.child("north").child("gamer_id").setValue(GlobalDetails.ufirename);
                                rt.child("north").child("made_name").setValue(GlobalDetails.made_name + "");
                                // The north email is stored with '*' for '.', the same form
                                // joinProcess checks against bfrom and the duos table.
                                rt.child("north").child("email").setValue(GlobalDetails.email.replaceAll(Pattern.quote("."), "*"));
                                rt.child("east").removeValue();
                                rt.child("south").removeValue();
                                rt.child("west").removeValue();

                                // room_name and myside are set before GameRoom starts; the creator
                                // always takes north.
                                GlobalDetails.myside = "north";
                                start_match.dismiss();
                                // Any spectator entry under this player's id is removed when a new
                                // room starts.
                                ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(GlobalDetails.ufirename).removeValue();

                                startActivity(new Intent(gn, GameRoom.class));

                            } else {
                                Toast.makeText(GameMenu.this, "Account error. error code (3)", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(GameMenu.this, "Account error. please log again", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the create-match dialog with a pin option, round-length buttons and a start button;
     * the round checks decide whether creatMatchData runs or the player is sent to MakeMoney.
     */
    public void createAGame() {


        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("errr").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    throw new NullPointerException("errrrrrrrr");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        final GameMenu gn = this;
        AlertDialog.Builder ad = new AlertDialog.Builder(GameMenu.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View x = inflater.inflate(R.layout.custom_create_match, null);
        ad.setView(x);


        final EditText pin_txt = x.findViewById(R.id.pin_id);
        final CheckBox cb = x.findViewById(R.id.enable_pin);

        // Restricted accounts cannot make private matches: the pin box is unticked as soon as it
        // is tapped.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unticked the pin field stays in whatever state it was, so for
                // restricted accounts it is never shown by this handler.
                if (GlobalDetails.restrict) {
                    cb.setChecked(false);
                } else {
                    if (cb.isChecked()) {
                        pin_txt.setVisibility(View.VISIBLE);

                    } else {
                        pin_txt.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The six-round option is the radio button with id five_rounds.
        final RadioButton ten = (RadioButton) x.findViewById(R.id.ten_rounds);
        final RadioButton six = (RadioButton) x.findViewById(R.id.five_rounds);
        final RadioButton four = (RadioButton) x.findViewById(R.id.four_rounds);
        final RadioButton two = (RadioButton) x.findViewById(R.id.two_rounds);
        final Button start_omi = x.findViewById(R.id.start_omi);
        // beton is passed through to creatMatchData, which adds "Bet " to private listings only
        // when it is true.
        start_omi.setOnClickListener(new View.OnClickListener() {
            boolean beton = false;

            @Override
            public void onClick(View view) {
                // The button is disabled and greyed on the first tap so a double tap cannot start
                // two room writes.
                start_omi.setEnabled(false);
                start_omi.setBackgroundColor(Color.GRAY);
                if (GlobalDetails.btn_sounds) {
                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                }
                // Same gates as joining: paid accounts and free time skip the round checks,
                // otherwise the chosen length needs paid rounds with with_free off or enough free
                // rounds left.
                if (!GlobalDetails.paid) {
                    if(!GlobalDetails.free_time) {
                        // The checks run from ten down to two; with no length checked every test
                        // fails and the player goes to MakeMoney.
                        if (ten.isChecked() && ((GlobalDetails.rnd >= 10&&!GlobalDetails.with_free) || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 10)) {
                            creatMatchData(pin_txt, ten, six, four, beton);
                        } else if (six.isChecked() && (( GlobalDetails.rnd >= 6&&!GlobalDetails.with_free) || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 6)) {
                            creatMatchData(pin_txt, ten, six, four, beton);
                        } else if (four.isChecked() && (( GlobalDetails.rnd >= 4&&!GlobalDetails.with_free) || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 4)) {
                            creatMatchData(pin_txt, ten, six, four, beton);

                        } else if (two.isChecked() && (( GlobalDetails.rnd >= 2&&!GlobalDetails.with_free) || GlobalDetails.tot_free_round - GlobalDetails.free_rnd >= 2)) {
                            creatMatchData(pin_txt, ten, six, four, beton);

                        } else {
                            startActivity(new Intent(gn, MakeMoney.class));
                            Toast.makeText(GameMenu.this, "Not enough rounds", Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        creatMatchData(pin_txt, ten, six, four, beton);

                    }
                }else{
                    creatMatchData(pin_txt, ten, six, four, beton);
                }
            }
        });
        // The dialog is not shown while the activity is finishing, since a finishing window cannot
        // host it.
        if (!isFinishing()) {
            start_match = ad.show();
        }

    }

    /**
     * Dispatches taps by the tapped view's id. Every tap first reads block_users once, and if that
     * node is missing it only shows "No blocks" and does nothing else.
     */
    public void clicks(final View v) {
        // A single read, unlike the live block_users listener in onCreate; its content is not
        // inspected here, only whether it exists.
        ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A missing id or a blocked account skips the menu and shows the login dialog.
                    if (GlobalDetails.ufirename != null && !block_user) {

                        // Create and rules act at once; the other ids wait for the imei check
                        // below.
                        switch (v.getId()) {
                            case R.id.btn_create_im:

                                if (GlobalDetails.btn_sounds) {
                                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                }
                                startProcess();
                                break;

                            case R.id.btn_rules:
                                if (GlobalDetails.btn_sounds) {
                                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                }
                                // Rules opens GameSelectPanel only when neither block flag is set.
                                if (!block_user&&!msg_block) {
                                    startActivity(new Intent(GameMenu.this, GameSelectPanel.class));
                                    overridePendingTransition(R.anim.scene_trans_out, R.anim.scene_trans_in);
                                } else {
                                    Toast.makeText(GameMenu.this, "You are not allowed to enter", Toast.LENGTH_SHORT).show();

                                }
                                break;
                        }

                        // Every id except create, including rules, goes through this check; rules
                        // has no case inside it, so for rules only the failure dialogs can appear.
                        if (v.getId() != R.id.btn_create_im) {


                            // A record without imei counts as not logged in and shows the login
                            // dialog.
                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        // The checks run cantplay, block_user, prob, then the
                                        // names and id; a blocked account still sees HowToPlay,
                                        // followed by the ban dialog.
                                        if (!cantplay) {
                                            if (!block_user) {
                                                if (!prob) {
                                                    if (GlobalDetails.email != null && GlobalDetails.user_name != null && GlobalDetails.made_name != null) {
                                                        if (!GlobalDetails.email.isEmpty() && !GlobalDetails.user_name.isEmpty() && !GlobalDetails.made_name.isEmpty()) {
                                                            if (GlobalDetails.ufirename != null) {
                                                                if (!GlobalDetails.ufirename.isEmpty()) {
                                                                    switch (v.getId()) {
                                                                        case R.id.btn_cns:
                                                                            if (GlobalDetails.btn_sounds) {
                                                                                GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                                            }
                                                                            startActivity(new Intent(GameMenu.this, HowToPlay.class));

                                                                            break;
                                                                        case R.id.btn_settings:
                                                                            if (GlobalDetails.btn_sounds) {
                                                                                GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                                            }
                                                                            // Settings stay closed while pb shows, because the
                                                                            // player record is not loaded yet.
                                                                            if (!(pb.getVisibility() == View.VISIBLE)) {
                                                                                startActivity(new Intent(GameMenu.this, GameSettings.class));
                                                                                overridePendingTransition(R.anim.scene_trans_out, R.anim.scene_trans_in);
                                                                            } else {
                                                                                Toast.makeText(GameMenu.this, "Not ready yet", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                            break;

                                                                    }


                                                                } else {
                                                                    if (GlobalDetails.btn_sounds) {
                                                                        GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                                    }
                                                                    logBox();
                                                                }
                                                            } else {
                                                                if (GlobalDetails.btn_sounds) {
                                                                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                                }
                                                                logBox();

                                                            }
                                                        } else {
                                                            if (GlobalDetails.btn_sounds) {
                                                                GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                            }
                                                            logBox();


                                                        }
                                                    } else {
                                                        if (GlobalDetails.btn_sounds) {
                                                            GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                        }
                                                        logBox();

                                                    }
                                                }
                                            } else {
                                                // Opens HowToPlay and then stacks the ban dialog, so
                                                // the dialog is what shows first.
                                                if (GlobalDetails.btn_sounds) {
                                                    GlobalDetails.soundPool.play(BtnSound, 1, 1, 0, 0, 1);
                                                }
                                                startActivity(new Intent(GameMenu.this, HowToPlay.class));

                                                AlertDialog.Builder ad = new AlertDialog.Builder(GameMenu.this);
                                                ad.setIcon(R.drawable.block);
                                                ad.setTitle("Banned");
                                                ad.setMessage("You have been banned from the game for breaking the rules.\nContact us via studio@mail.example for more details");
                                                ad.setPositiveButton("Ok", null);
                                                ad.show();
                                            }
                                        } else {
                                            Toast.makeText(GameMenu.this, "Please get the latest update...", Toast.LENGTH_SHORT).show();

                                        }


                                    } else {
                                        logBox();


                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });


                        }


                    } else {
                        logBox();

                    }
                } else {
                    // Shown whenever block_users is missing; no menu action runs in that case.
                    Toast.makeText(GameMenu.this, "No blocks", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Before creating a match: a total score of -10 or lower refuses, then a cached Google sign-in
     * or the saved login flag decides whether to create the match or start sign-in.
     */
    private void startProcess() {
        if (GlobalDetails.tscore > -10) {
            // silentSignIn returns a result that is done at once when a cached sign-in is
            // available, and a pending one otherwise.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);


            SharedPreferences sp = LocalStore.getSPreference(GameMenu.this);


            // When the silent result is not ready, the saved "login" preference written by login
            // stands in for it.
            if (!opr.isDone()) {

                // Without the saved flag, a full sign-in starts with request code 999, which
                // onActivityResult hands to login.
                if (!sp.getString("login", "no").equals("ok")) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, 999);

                } else {
                    // Even when signed in, creating waits until pb is hidden, meaning the player
                    // record has loaded.
                    if (!(pb.getVisibility() == View.VISIBLE)) {
                        createAGame();
                    } else {
                        Toast.makeText(GameMenu.this, "Not ready yet", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (!(pb.getVisibility() == View.VISIBLE)) {
                    createAGame();
                } else {
                    Toast.makeText(GameMenu.this, "Not ready yet", Toast.LENGTH_SHORT).show();
                }


            }

        } else {
            Toast.makeText(this, "you have abandoned a few matches today. play tomorrow", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the first free seat, east then south then west, in the room of the creator whose email
     * is in uem. It checks the pin against the room's pass first and cleans up listings whose room
     * is broken.
     */
    public void joinGame() {

        // An empty uem means no match was chosen; a null getText also falls through to the email
        // checks.
        if (uem.getText() != null && uem.getText().toString().isEmpty()) {


            Toast.makeText(this, "Please choose a match from list !", Toast.LENGTH_SHORT).show();
        } else {
            if (GlobalDetails.email == null) {
                Toast.makeText(GameMenu.this, "Register first!", Toast.LENGTH_SHORT).show();
            } else {
                if (GlobalDetails.email.isEmpty()) {
                    Toast.makeText(GameMenu.this, "Register first!", Toast.LENGTH_SHORT).show();
                } else {
                    final ProgressDialog pd = new ProgressDialog(GameMenu.this);
                    pd.setTitle("wait");
                    pd.setMessage("Room status checking...");
                    final GameMenu gn = this;
                    pd.setIcon(R.drawable.icn);
                    if (!isFinishing()) {


                        pd.show();
                    }

                    // The creator's email is turned into its key form to find their player id,
                    // which is also the room key.
                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_short").child(uem.getText().toString().replace(".", "*")).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                final String maker_name = dataSnapshot.getValue().toString();
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(maker_name).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            HashMap<String, String> data = (HashMap<String, String>) dataSnapshot.getValue();
                                            // A room without north or without pass is treated as
                                            // broken below: its listing is set to "out" and the
                                            // room is deleted.
                                            if (data.get("north") != null && (data.get("pass") != null)) {
                                                // Exact string comparison, so a room with an empty
                                                // pass accepts only an empty pin.
                                                if (((HashMap<String, String>) dataSnapshot.getValue()).get("pass").toString().equals(pin.getText().toString())) {
                                                    final DatabaseReference rt = ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(maker_name);
                                                    // Each seat is read once and taken only if missing;
                                                    // the next seat is read only when this one is taken.
                                                    rt.child("east").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if (!dataSnapshot.exists()) {
                                                                // The creator's email is remembered so finit can
                                                                // prefill uem on the next start.
                                                                LocalStore.getSEditor(gn).putString("last_mail", uem.getText().toString()).apply();

                                                                pd.setMessage("Second seat is available...");
                                                                if (GlobalDetails.ufirename != null && !GlobalDetails.ufirename.isEmpty()) {
                                                                    // gamer_id is written first and the other seat
                                                                    // fields after it completes; room_name and myside
                                                                    // are set just before GameRoom opens.
                                                                    rt.child("east").child("gamer_id").setValue(GlobalDetails.ufirename).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            // The seat fields mirror what creatMatchData writes
                                                                            // for north, with the email stored in its '*' form.
                                                                            rt.child("east").child("message_1").setValue(GlobalDetails.entryMessage);
                                                                            rt.child("east").child("made_name").setValue(GlobalDetails.made_name + "");
                                                                            rt.child("east").child("email").setValue(GlobalDetails.email.replaceAll(Pattern.quote("."), "*"));
                                                                            pd.dismiss();
                                                                            GlobalDetails.room_name = maker_name;
                                                                            GlobalDetails.myside = "east";


                                                                            startActivity(new Intent(gn, GameRoom.class));
                                                                        }
                                                                    });
                                                                } else {
                                                                    Toast.makeText(GameMenu.this, "Check again", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                pd.setMessage("Second seat is reserved");
                                                                // East is taken, so south is tried next with the
                                                                // same pattern.
                                                                rt.child("south").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                                        if (!dataSnapshot.exists()) {
                                                                            LocalStore.getSEditor(gn).putString("last_mail", uem.getText().toString()).apply();

                                                                            pd.setMessage("Third seat is available...");
                                                                            if (GlobalDetails.ufirename != null && !GlobalDetails.ufirename.isEmpty()) {
                                                                                rt.child("south").child("gamer_id").setValue(GlobalDetails.ufirename).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        rt.child("south").child("message_1").setValue(GlobalDetails.entryMessage);
                                                                                        rt.child("south").child("made_name").setValue(GlobalDetails.made_name + "");
                                                                                        rt.child("south").child("email").setValue(GlobalDetails.email.replaceAll(Pattern.quote("."), "*"));
                                                                                        pd.dismiss();
                                                                                        GlobalDetails.room_name = maker_name;
                                                                                        GlobalDetails.myside = "south";

                                                                                        startActivity(new Intent(gn, GameRoom.class));
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                Toast.makeText(GameMenu.this, "check again", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        } else {
                                                                            pd.setMessage("Third seat is reserved");
                                                                            // South is taken as well; west is the last seat, and
                                                                            // a taken west means the room is full.
                                                                            rt.child("west").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                    if (!dataSnapshot.exists()) {
                                                                                        LocalStore.getSEditor(gn).putString("last_mail", uem.getText().toString()).apply();

                                                                                        pd.setMessage("Last seat is available");
                                                                                        // Taking the last seat also rewrites the creator's
                                                                                        // listing with a description that lacks "Match", so
                                                                                        // the full room drops out of everyone's available
                                                                                        // list.
                                                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(maker_name).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                            @Override
                                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                if (dataSnapshot.exists()) {
                                                                                                    HashMap<String, String> data = (HashMap<String, String>) dataSnapshot.getValue();
                                                                                                    // The creator's maid_name and email are read from
                                                                                                    // their record to rebuild the listing in the same
                                                                                                    // "in@@@" format.
                                                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(uem.getText().toString().replace(".", "*")).setValue("in@@@" + data.get("maid_name").toString() + "@-@-@" + data.get("email").toString() + "@-@-@(පිරිලා මේකේ)");

                                                                                                    if (GlobalDetails.entryMessage == null) {
                                                                                                        GlobalDetails.entryMessage = "Let's play";
                                                                                                    } else if (GlobalDetails.entryMessage.isEmpty()) {
                                                                                                        GlobalDetails.entryMessage = "Let's play";
                                                                                                    }
                                                                                                    if (GlobalDetails.ufirename != null && !GlobalDetails.ufirename.isEmpty()) {
                                                                                                        rt.child("west").child("gamer_id").setValue(GlobalDetails.ufirename).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                            @Override
                                                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                                                pd.dismiss();
                                                                                                                rt.child("west").child("message_1").setValue(GlobalDetails.entryMessage);
                                                                                                                rt.child("west").child("made_name").setValue(GlobalDetails.made_name + "");
                                                                                                                rt.child("west").child("email").setValue(GlobalDetails.email.replaceAll(Pattern.quote("."), "*"));
                                                                                                                GlobalDetails.room_name = maker_name;
                                                                                                                GlobalDetails.myside = "west";


                                                                                                                startActivity(new Intent(gn, GameRoom.class));
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        LocalStore.getSEditor(gn).putString("last_mail", uem.getText().toString()).apply();

                                                                                        // The email is remembered even when the room is
                                                                                        // full.
                                                                                        Toast.makeText(GameMenu.this, "Room is full", Toast.LENGTH_SHORT).show();
                                                                                        pd.dismiss();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(DatabaseError databaseError) {

                                                                                }
                                                                            });
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(DatabaseError databaseError) {

                                                                    }
                                                                });
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                                } else {
                                                    pd.dismiss();
                                                    Toast.makeText(GameMenu.this, "Wrong password", Toast.LENGTH_SHORT).show();
                                                }

                                            } else {
                                                // "out" fails the "in@@@" prefix test, so the
                                                // listing disappears from the available list while
                                                // the key remains.
                                                if (!uem.getText().toString().isEmpty()) {
                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(uem.getText().toString().replace(".", "*")).setValue("out");
                                                }
                                                if (maker_name != null) {
                                                    if (!maker_name.isEmpty()) {
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(maker_name).removeValue();
                                                    }
                                                }
                                                pd.dismiss();
                                                Toast.makeText(GameMenu.this, "Error match", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {


                                            if (!uem.getText().toString().isEmpty()) {
                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers_online").child(uem.getText().toString().replace(".", "*")).setValue("out");
                                            }

                                            if (maker_name != null) {
                                                if (!maker_name.isEmpty()) {
                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(maker_name).removeValue();
                                                }
                                            }
                                            pd.dismiss();
                                            Toast.makeText(GameMenu.this, "Error match", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            } else {
                                // The dismiss is skipped while finishing, since the dialog's
                                // window is going away with the activity.
                                if (!isFinishing()) {
                                    pd.dismiss();
                                }

                                Toast.makeText(GameMenu.this, "Wrong email", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

            }
        }


    }

    /**
     * Only request code 999, the sign-in request, is handled; any exception while reading the
     * result is logged and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // login receives the parsed sign-in result from the returned intent.
        if (requestCode == 999) {
            try {
                GoogleSignInResult result = null;
                result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                login(result);
            } catch (Exception h) {
                Log.e("a11", "aaaaa  " + h);
            }
        }
    }

    /**
     * Turns a successful Google sign-in into a player record: builds the player id, writes default
     * profile fields, registers the email under gamers_short and, once that write completes, saves
     * the session locally and attaches the per-player listeners.
     */
    private void login(GoogleSignInResult result) {
        // Storage permissions are requested again here, as initData does, before the record is
        // built.
        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        Log.w("Game menuuuu", (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) + "");


        // A failed sign-in forgets any stored id and opens MainActivity.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct.getDisplayName() != null) {
                // Dots are removed from the display name because it becomes part of a database
                // key.
                GlobalDetails.user_name = acct.getDisplayName().replace(".", "");
                // A display name containing '@' is refused the same way as a failed sign-in.
                if (GlobalDetails.user_name.contains("@")) {
                    LocalStore.getSEditor(this).remove("firename").apply();
                    startActivity(new Intent(this, MainActivity.class));

                } else {

                        // Every login assigns a fresh random "player" name, and the writes below
                        // overwrite the record's names with it.
                        GlobalDetails.made_name = "player" + InternalProcess.getRand(1000, 2000);
                        if (acct.getPhotoUrl() != null) {
                            GlobalDetails.img = acct.getPhotoUrl().toString();
                        } else {
                            GlobalDetails.img = "https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/uimg.png?alt=media&token=YOUR_TOKEN";

                        }


                        GlobalDetails.email = acct.getEmail();

                        // The id joins the dot-free display name and the email with '.' turned
                        // into '*' using '+', so a display name "P.Q" gives "PQ+" followed by the
                        // email key.
                        GlobalDetails.ufirename = GlobalDetails.user_name.replace(".", "") + "+" + GlobalDetails.email.replace(".", "*");
                        if (GlobalDetails.email != null) {
                            if (!GlobalDetails.email.isEmpty()) {

                                // The timestamp becomes the stored id that block_users entries are
                                // matched against.
                                String am = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                                // Each login is logged under alogs for the email key and the day
                                // named by today_dt, with the time and the stored id.
                                ServerSide.dbRef.child(GlobalDetails.server).child("today_dt").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            ServerSide.dbRef.child(GlobalDetails.server).child("alogs").child(GlobalDetails.email.replace(".", "*")).child(dataSnapshot.getValue().toString()).push().setValue(new SimpleDateFormat("yyyy MM dd hh mm ss").format(new Date()) + " " + GlobalDetails.imei);


                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // The record's un, img, email, maid_name and online fields are set
                                // on every login, replacing earlier values.
                                DatabaseReference gamers_table = ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename);
                                gamers_table.child("un").setValue(GlobalDetails.made_name);
                                gamers_table.child("img").setValue(GlobalDetails.img);
                                gamers_table.child("email").setValue(GlobalDetails.email);
                                gamers_table.child("maid_name").setValue(GlobalDetails.made_name);
                                gamers_table.child("online").setValue("yes");
                                // GlobalDetails.imei is set before the ban listener below is
                                // attached, so its first callback can already match.
                                GlobalDetails.imei = am;

                                // Same ban check as in onCreate, with a toast and a break once the
                                // id is found.
                                ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            HashMap<String, Object> blo = (HashMap<String, Object>) dataSnapshot.getValue();
                                            for (String un : blo.keySet()) {
                                                if (un.equals(GlobalDetails.imei)) {
                                                    block_user = true;
                                                    msg_block = true;
                                                    prob = true;
                                                    Toast.makeText(GameMenu.this, "Banned from the game", Toast.LENGTH_SHORT).show();
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // The id is stored on the record and appended to all_imeis with a
                                // readable timestamp, keeping a history of ids per player.
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").setValue(am);
                                // all_imeis is keyed by the id, so each login adds one entry
                                // rather than replacing the last.
                                gamers_table.child("all_imeis").child(am).setValue(new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()));
                                gamers_table.child("entry_msg").setValue("Let's play");
                                gamers_table.child("nick_name").setValue("player");
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(LocalStore.getSPreference(this).getString("firename", ""));

                                if (!GlobalDetails.email.replace(".", "*").isEmpty()) {
                                    // gamers_short maps the email key to the player id;
                                    // joinProcess, joinGame and creatMatchData depend on it, so
                                    // the local session is saved only after this write completes.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_short").child(GlobalDetails.email.replace(".", "*")).setValue(GlobalDetails.ufirename).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Saving firename is what lets initData restore this
                                            // player on the next start, and "login" set to "ok" is
                                            // the flag startProcess falls back on.
                                            SharedPreferences.Editor ed = LocalStore.getSEditor(GameMenu.this);
                                            ed.putString("email", GlobalDetails.email);
                                            ed.putString("uname", GlobalDetails.made_name);
                                            ed.putString("img_url", GlobalDetails.img);
                                            ed.putString("imei", GlobalDetails.imei);

                                            ed.putString("login", "ok");
                                            // firename is the key initData uses to load this
                                            // record.
                                            ed.putString("firename", GlobalDetails.ufirename);
                                            ed.apply();
                                            Toast.makeText(GameMenu.this, "Successfully logged in", Toast.LENGTH_SHORT).show();
                                            // Same terms dialog as in initData, but agreeing here
                                            // only sets the badge to 1 and writes no notification.
                                            if (LocalStore.getSPreference(GameMenu.this).getString("read_terms", "no").equals("no")) {
                                                android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(GameMenu.this);
                                                ad.setCancelable(false);
                                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                                View x = inflater.inflate(R.layout.custom_terms_conds, null);
                                                final CheckBox cb1 = x.findViewById(R.id.term_1);
                                                final CheckBox cb2 = x.findViewById(R.id.term_2);
                                                final CheckBox cb3 = x.findViewById(R.id.term_3);
                                                final CheckBox cb4 = x.findViewById(R.id.term_4);
                                                Button approve = x.findViewById(R.id.agree);
                                                approve.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (cb1.isChecked() && cb2.isChecked() && cb3.isChecked() && cb4.isChecked()) {
                                                            LocalStore.getSEditor(GameMenu.this).putString("read_terms", "yes").apply();
                                                            Toast.makeText(GameMenu.this, "All sets", Toast.LENGTH_SHORT).show();
                                                            TextView txt = findViewById(R.id.notifi_count);
                                                            txt.setText("1");
                                                            txt.setVisibility(View.VISIBLE);
                                                            GameMenu.this.ad.dismiss();

                                                        } else {
                                                            Toast.makeText(GameMenu.this, "must agree to all the conditions", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });


                                                ad.setView(x);

                                                GameMenu.this.ad = ad.show();


                                            }
                                            // The same per-player listeners as initData, attached
                                            // here because initData did not find this player when
                                            // the activity started.
                                            ServerSide.dbRef.child(GlobalDetails.server).child("mach_winnigs").child(GlobalDetails.ufirename).child("all_rounds").addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.tots = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                            ServerSide.dbRef.child(GlobalDetails.server).child("mach_winnigs").child(GlobalDetails.ufirename).child("win_rounds").addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.wins = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                            ServerSide.dbRef.child(GlobalDetails.server).child("blo_users").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.bfrom = (HashMap) dataSnapshot.getValue();

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                            ServerSide.dbRef.child(GlobalDetails.server).child("mblo").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.mblo = (HashMap) dataSnapshot.getValue();

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });


                                            // A missing record at any time writes a welcome
                                            // notification instead of changing the block flags,
                                            // and it does so on every callback where the record is
                                            // absent.
                                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        HashMap<String, String> data_box = (HashMap<String, String>) dataSnapshot.getValue();
                                                        if (data_box.get("valid") != null) {

                                                            if (data_box.get("valid").toString().equals("block")) {
                                                                block_user = true;

                                                            } else {
                                                                block_user = false;

                                                            }
                                                        } else {
                                                            block_user = false;

                                                        }
                                                        if (data_box.get("msg_block") != null) {

                                                            if (data_box.get("msg_block").toString().equals("block")) {
                                                                msg_block = true;

                                                            } else {
                                                                msg_block = false;

                                                            }
                                                        } else {
                                                            msg_block = false;

                                                        }

                                                    } else {
                                                        // The "nt" plus milliseconds key keeps each written
                                                        // notification separate.
                                                        DatabaseReference rt = ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics").child(GlobalDetails.ufirename).child("nt" + new Date().getTime());
                                                        HashMap<String, String> from_system = new HashMap<>();
                                                        from_system.put("n_type", "omi_msg");
                                                        from_system.put("sby", "Omi online(Team)");
                                                        from_system.put("msg", "Welcome to omi game... Watch how to play the omi game");
                                                        from_system.put("saw", "no");

                                                        rt.setValue(from_system);
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                            ServerSide.dbRef.child(GlobalDetails.server).child("round_count").child(GlobalDetails.ufirename).child("rnd").addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.rnd = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    } else {
                                                        GlobalDetails.rnd = 0;
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                            ServerSide.dbRef.child(GlobalDetails.server).child("free_round_count").child(GlobalDetails.ufirename).child("rnd").addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        GlobalDetails.free_rnd = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    } else {
                                                        GlobalDetails.free_rnd = 0;
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                        }
                                    });
                                } else {
                                    Toast.makeText(this, "Error logging 1", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Error logging 2", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Error logging 3", Toast.LENGTH_SHORT).show();
                        }


                }
            } else {
                LocalStore.getSEditor(this).remove("firename").apply();
                startActivity(new Intent(this, MainActivity.class));

            }


        }
    }

    public void checkDuos(String n1, String n2, String n3) {

    }
}
