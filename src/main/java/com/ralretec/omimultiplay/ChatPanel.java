/*
 * Runs a two-person chat screen over a Firebase realtime database. onCreate finds or creates the
 * room node for the current user and the partner passed in the intent, then hands it to
 * startToChat, which wires the send button and a listener on the partner's message slot. Each side
 * owns one slot: it writes its latest text there and listens on the other side's slot. Sent and
 * received lines are appended to the shared msglist. The inner adapter renders them as bubbles and
 * enlarges messages made only of chars found in list.
 */
package com.ralretec.omimultiplay;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ChatPanel extends AppCompatActivity {
    /**
     * Room node chosen in onCreate; the send handler in startToChat writes through this field, not
     * through its reference parameter.
     */
    DatabaseReference roomRef;

    DatabaseReference dbRef;
    ListView chatList;
    /**
     * Shared with the adapter, which reads entries by position; this class only ever appends to
     * it.
     */
    static ArrayList<ChtObj> msglist;
    ChtListAdapter chAd;
    String partner_id;
    EditText et;
    Button btn;
    SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load, played for incoming (in) and outgoing (out) messages.
     */
    int in;
    int out;
    DatabaseReference msgRef;
    ValueEventListener msgListener;

    /**
     * Text sizes in sp for messages made only of chars in list: shortTextSize for up to two chars,
     * longTextSize for longer ones.
     */
    int shortTextSize;
    int longTextSize;
    int defaultOnTextSize;

    /**
     * Holds each code unit as a decimal string, so the adapter tests a char by converting it with
     * (int) j + "".
     */
    HashSet list;

    /**
     * View cache keyed by list position: the adapter builds each row once and returns the same
     * View afterwards.
     */
    static HashMap<Integer, View> all_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_panel);

        et = findViewById(R.id.send_msg);
        btn = findViewById(R.id.send_btn);
        chatList = findViewById(R.id.cht_panel);

        defaultOnTextSize = 20;
        shortTextSize = 100;
        longTextSize = 60;

        list = new HashSet();

        // UTF-16 code units of the emoji characters that get the enlarged display
        String j = "55357,56861,56832,56459,55357," +
                "56833,55357,10084,56398,56397,56905,56489,56834,55357," +
                "56904,56906,56845,56838,55357,56841,55357,56842,55357," +
                "56855,55357,56857,55357,56858,55357,56848,55357,56849,55357," +
                "56886,55358,56611,55357,56835,55357,56843,55357,56846,9786,55357," +
                "56898,55357,56900,55357,56847,55357,56867,55358,56599,55357,56836,55357," +
                "56837,55357,56856,55358,56596,55357,56869,55357,56878,55358,56595,55357," +
                "56859,55358,56592,55357,56852,55357,56853,55357,56862,55357,56854," +
                "55357,56863,55357,56899,55357,56860,55357,56879,55357,56874,55358,56593,55358," +
                "56593,55357,56868,55357,56866,55357,56882,55358,56612,55357,56875,55357,56884,55357,56850,55357,56850," +
                "55357,56877,55357,56897,55357,56851,55357,56851,55357,56844,55357,56871,55357,56872,55357,56873," +
                "55357,56876,55357,56880,55357,56881,55357,56883,55358,56613,55358,56609,55358,56608,55357,56839,55357,56885,55357," +
                "56864,55357,56865,55357,56887,55358,56594,55358,56597,55357,56447,55357,56442,55357,56441,55357,56448,55358,56615," +
                "55358,56615,9760,9787,55357,56443,55357,56840,55357,56445";

        // Each entry is trimmed, and repeated values collapse into one set element.
        for(String u:j.split(",")){

            list.add(u.trim());

        }


        // Partner's user id; together with GlobalDetails.ufirename it forms the room key, in
        // either order.
        partner_id = getIntent().getStringExtra("p");

        // Until a room is found, tapping send does nothing; startToChat replaces this listener.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        dbRef = ServerSide.dbRef.child(GlobalDetails.server);

        // Up to 10 sounds can play at once; a srcQuality of 0 is the default.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // Reassigned for each screen, so cached rows from an earlier chat are not reused here.
        all_msg = new HashMap<>();

        in = soundPool.load(this, R.raw.facebook_chat_sound, 1);
        out = soundPool.load(this, R.raw.msn_messenger_chat, 1);

        // The adapter keeps this instance, so the list must exist before chAd is built.
        msglist = new ArrayList<>();
        chAd = new ChtListAdapter(this, msglist);

        ActionBar ac = getSupportActionBar();
        ac.setTitle("Chat room");
        chatList.setDivider(null);

        chatList.setAdapter(chAd);

        Log.w("iddddddd", GlobalDetails.ufirename + "+++" + partner_id);
        Log.w("iddddddd22", partner_id + "+++" + GlobalDetails.ufirename);


        // Room lookup tries the key "me+++partner" first, then "partner+++me", and creates
        // "me+++partner" if neither exists. Example: A opens a chat with B first, so A creates
        // A+++B and takes ofSender true. When B opens it, B+++A is missing and A+++B is found, so
        // B takes ofSender false, and the two devices use opposite slots.
        dbRef.child("cht_rooms").child(GlobalDetails.ufirename + "+++" + partner_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    roomRef = dbRef.child("cht_rooms").child(GlobalDetails.ufirename + "+++" + partner_id);
                    // Stores the server's time under date_time each time the room is opened; in
                    // the last branch below, this write is what first creates the node.
                    roomRef.child("date_time").setValue(ServerValue.TIMESTAMP);


                    // true because the room key starts with this user's id, so this side writes to
                    // sender and reads receiver.
                    startToChat(roomRef, true);

                } else {

                    dbRef.child("cht_rooms").child(partner_id + "+++" + GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if (snapshot.exists()) {

                                roomRef = dbRef.child("cht_rooms").child(partner_id + "+++" + GlobalDetails.ufirename);
                                roomRef.child("date_time").setValue(ServerValue.TIMESTAMP);

                                // false because the partner's id leads the key, so this side
                                // writes to receiver and reads sender.
                                startToChat(roomRef, false);

                            } else {


                                roomRef = dbRef.child("cht_rooms").child(GlobalDetails.ufirename + "+++" + partner_id);
                                roomRef.child("date_time").setValue(ServerValue.TIMESTAMP);

                                startToChat(roomRef, true);


                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });


                }


            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // After a 200 ms pause on a worker thread, posts a scroll to the last row on the UI
        // thread. Returning false leaves the touch to the EditText, so it still takes focus and
        // places the cursor.
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Thread.sleep(200);

                        } catch (InterruptedException e) {

                            e.printStackTrace();

                        }


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Posted to the ListView so the selection runs after any pending
                                // layout pass.
                                chatList.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        chatList.setSelection(chatList.getCount() - 1);

                                    }
                                });

                            }
                        });


                    }
                }).start();

                return false;
            }
        });

    }

    /**
     * Binds sending and receiving to one side of the room. ofSender picks the slots: true writes
     * sender/msg and listens to receiver/msg, false does the reverse. It must run after roomRef is
     * set, since the send handler writes through that field.
     */
    public void startToChat(DatabaseReference reference, boolean ofSender) {


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both branches show the text locally and then push it; they differ only in the
                // slot they write.
                if (ofSender) {

                    // Empty text is ignored, but whitespace-only text passes, since only isEmpty
                    // is checked.
                    if (!et.getText().toString().isEmpty()) {


                        ChtObj x = new ChtObj();
                        x.chtter = "my";
                        x.msg = et.getText().toString();

                        // Read before the field is cleared below.
                        String outgoingMsg = et.getText().toString();

                        msglist.add(x);
                        soundPool.play(out, 1, 1, 0, 0, 1);


                        chAd.notifyDataSetChanged();
                        et.setText("");

                        // The scroll is posted so that it runs after notifyDataSetChanged has laid
                        // out the new bottom row.
                        chatList.post(new Runnable() {
                            @Override
                            public void run() {

                                chatList.setSelection(chatList.getCount() - 1);

                            }
                        });


                        // Cleared first, so that the same text twice is still a change that the partner hears.
                        roomRef.child("sender").child("msg").removeValue();
                        roomRef.child("sender").child("msg").setValue(outgoingMsg);


                    }


                } else {

                    if (!et.getText().toString().isEmpty()) {


                        ChtObj x = new ChtObj();
                        x.chtter = "my";
                        x.msg = et.getText().toString();

                        String outgoingMsg = et.getText().toString();

                        msglist.add(x);
                        soundPool.play(out, 1, 1, 0, 0, 1);


                        chAd.notifyDataSetChanged();
                        et.setText("");

                        chatList.post(new Runnable() {
                            @Override
                            public void run() {

                                chatList.setSelection(chatList.getCount() - 1);

                            }
                        });


                        roomRef.child("receiver").child("msg").removeValue();
                        roomRef.child("receiver").child("msg").setValue(outgoingMsg);


                    }


                }

            }
        });


        if (ofSender) {


            // Listens to the partner's slot. Firebase reports the current value when a listener is
            // attached, so a message already stored there shows up as received when the screen
            // opens.
            msgRef = roomRef.child("receiver").child("msg");
            msgListener = msgRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // Each removeValue before a partner write fires an event with no data; this
                    // check skips it, so each text shows once.
                    if (snapshot.exists()) {

                        ChtObj x = new ChtObj();
                        x.chtter = "chatter";
                        // Whatever type is stored, it is shown through toString.
                        x.msg = snapshot.getValue().toString();

                        msglist.add(x);

                        soundPool.play(in, 1, 1, 0, 0, 1);

                        chAd.notifyDataSetChanged();


                        chatList.post(new Runnable() {
                            @Override
                            public void run() {

                                chatList.setSelection(chatList.getCount() - 1);

                            }
                        });


                    }


                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });


        } else {


            msgRef = roomRef.child("sender").child("msg");
            msgListener = msgRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    if (snapshot.exists()) {

                        ChtObj x = new ChtObj();
                        x.chtter = "chatter";
                        x.msg = snapshot.getValue().toString();

                        msglist.add(x);

                        soundPool.play(in, 1, 1, 0, 0, 1);

                        chAd.notifyDataSetChanged();


                        chatList.post(new Runnable() {
                            @Override
                            public void run() {

                                chatList.setSelection(chatList.getCount() - 1);

                            }
                        });


                    }


                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });


        }

    }

    // The lists are static, so the partner's node is heard only while this screen lives.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // msgRef is still null if the room lookup never finished, and then there is no listener to
        // remove.
        if (msgRef != null) msgRef.removeEventListener(msgListener);
        // Frees the loaded samples; the pool cannot play after this.
        soundPool.release();
    }

    /**
     * Builds each row once from msglist by position and caches it in all_msg. convertView is never
     * used, so each row keeps its own View with its text already set.
     */
    class ChtListAdapter extends ArrayAdapter<ChtObj> {

        public ChtListAdapter(Context ac, ArrayList<ChtObj> objs) {

            super(ac, R.layout.custom_my, objs);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View chtView;

            // A cached row is returned as is, so its pop-up animation runs only when the row is
            // first built.
            if (all_msg.get(position) == null) {

                ChtObj ch = msglist.get(position);


                LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                // Rows whose chtter is "my" use custom_my; every other value uses custom_chatter.
                if (ch.chtter.equals("my")) {


                    chtView = inf.inflate(R.layout.custom_my, null);

                    TextView tv = chtView.findViewById(R.id.cht_text);

                    tv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_popup));

                    // x stays true only if every UTF-16 char of the message is in list; the first
                    // char outside it ends the loop. An empty message leaves x true.
                    boolean x = true;

                    for (char j : ch.msg.toCharArray()) {

                        if (list.contains((int) j + "")) {


                        } else {

                            x = false;

                            break;

                        }

                    }

                    if (x) {

                        // Counts chars, not symbols. Two set chars, such as one high-low surrogate
                        // pair, get shortTextSize 100 and no bubble background. Three or more set
                        // chars get 60 and keep the background.
                        if (ch.msg.toCharArray().length <= 2) {

                            tv.setTextSize(shortTextSize);

                            tv.setBackgroundColor(Color.TRANSPARENT);

                        } else {

                            tv.setTextSize(longTextSize);

                        }

                    }

                    tv.setText(ch.msg);


                } else {

                    chtView = inf.inflate(R.layout.custom_chatter, null);

                    TextView tv = chtView.findViewById(R.id.cht_text);
                    tv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_popup));

                    boolean x = true;

                    for (char j : ch.msg.toCharArray()) {

                        if (list.contains((int) j + "")) {


                        } else {

                            x = false;

                            break;

                        }

                    }

                    if (x) {

                        if (ch.msg.toCharArray().length <= 2) {

                            tv.setTextSize(shortTextSize);

                            tv.setBackgroundColor(Color.TRANSPARENT);

                        } else {

                            tv.setTextSize(longTextSize);

                        }

                    }

                    tv.setText(ch.msg);


                }


                // Cached under its position, which stays valid because rows are only appended to
                // msglist.
                all_msg.put(position, chtView);

            } else {

                chtView = all_msg.get(position);

            }


            return chtView;

        }
    }

    /**
     * One chat line: chtter is "my" for messages sent from this device and "chatter" for received
     * ones, and msg is the text.
     */
    class ChtObj {
        String chtter;
        String msg;
    }

}
