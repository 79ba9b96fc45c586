/*
 * Runs a two-person text chat through one Firebase room node. Each side writes its outgoing text
 * to its own slot and listens to the other side's slot. onCreate picks the role from the "ut"
 * extra, builds the room reference and calls startToChat, which wires the send button and attaches
 * the listener. Sending and receiving both append a ChtObj to the static msgList, play a sound,
 * refresh the adapter and scroll to the last row. The adapter builds each row once, caches it in
 * allMsgViews, and enlarges messages made only of listed characters; onDestroy detaches the
 * listener and frees the sounds.
 */
package com.ralretec.omimultiplay;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class RandChat extends AppCompatActivity {

    EditText msgInput;
    Button sendButton;
    ListView listView;
    ChtListAdapter adapter;
    DatabaseReference room,chatRoot,msgRef;
    ValueEventListener msgListener;
    /**
     * Static so the inner adapter can read it as RandChat.msgList; onCreate replaces it with a new
     * empty list each time the screen is built.
     */
    static ArrayList<ChtObj> msgList;
    /**
     * Row views keyed by list position; this mapping stays right only because rows are appended
     * and never removed or reordered.
     */
    static HashMap<Integer,View> allMsgViews;
    /**
     * Holds decimal strings of char values; a message is enlarged only when every one of its chars
     * has its value in this set.
     */
    HashSet emojiCodes ;
    SoundPool soundPool;
    int inSoundId;
    int outSoundId;
    int defaultTextSize;
    /**
     * Size 100 goes to listed-only messages of at most two chars, while shortTextSize (60) goes to
     * longer listed-only messages.
     */
    int longTextSize;
    int shortTextSize;
    String chatRoomId;
    /**
     * Partner id from the "p" extra; in the joining role it also names the room.
     */
    String partner_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rand_chat);

        msgInput = findViewById(R.id.send_msg);
        sendButton = findViewById(R.id.send_btn);
        listView = findViewById(R.id.cht_panel);
        defaultTextSize = 20;
        longTextSize = 100;
        shortTextSize = 60;
        emojiCodes = new HashSet();
        // Comma-separated decimal values, trimmed and stored as strings, so getView must look them
        // up as decimal strings too.
        String emoRaw = "55357,56861,56832,56459,55357,56833,55357,10084,56398,56397,56905" +
                ",56489,56834,55357,56904,56906,56845,56838,55357,56841,55357,56842,55357,56855,55357,56857,55357,56858,55357,56848,55357,56849,55357,56886,55358,56611,55357,56835," +
                "55357,56843,55357,56846,9786,55357,56898,55357,56900,55357,56847,55357,56867,55358,56599,55357,56836,55357,56837,55357,56856,55358,56596,55357,56869,55357,56878," +
                "55358,56595,55357,56859,55358,56592,55357,56852,55357,56853,55357,56862,55357,56854,55357,56863,55357,56899,55357,56860,55357,56879,55357,56874,55358,56593," +
                "55358,56593,55357,56868,55357,56866,55357,56882,55358,56612,55357,56875,55357,56884,55357,56850,55357,56850,55357,56877,55357,56897,55357,56851,55357,56851,55357," +
                "56844,55357,56871,55357,56872,55357,56873,55357,56876,55357,56880,55357,56881,55357,56883,55358,56613,55358,56609,55358,56608,55357,56839,55357,56885,55357,56864," +
                "55357,56865,55357,56887,55358,56594,55358,56597,55357,56447,55357,56442,55357,56441,55357,56448,55358,56615,55358,56615,9760,9787,55357,56443,55357,56840,55357,56445";

        for(String emoCode : emoRaw.split(",")){
            emojiCodes.add(emoCode.trim());
        }


        chatRoot = ServerSide.dbRef.child(GlobalDetails.server);
        partner_id = getIntent().getStringExtra("p");

        // The "ut" extra must be present. "c" means this device joins the partner's room as
        // receiver; any other value makes it the sender in a room named after its own id.
        if(getIntent().getStringExtra("ut").equals("c")) {
            chatRoomId = partner_id;
            // Logs the join under this user's id, keyed by time of day to the second plus the
            // AM/PM marker, so a second join within the same second replaces the first entry.
            ServerSide.dbRef.child(GlobalDetails.server).child("r_chat_record").child(GlobalDetails.ufirename).child(new SimpleDateFormat("HH:mm:ss:aaa").format(new Date())).setValue(partner_id);
            room = chatRoot.child("r_chat_room").child(chatRoomId);
            startToChat(false);
        }else{
            chatRoomId = GlobalDetails.ufirename;
            room = chatRoot.child("r_chat_room").child(chatRoomId);
            startToChat(true);
        }

        // Up to 10 sounds can play at once on the music stream; the last argument is the sample
        // quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        allMsgViews = new HashMap<>();
        // load returns the ids that the play calls use later.
        inSoundId = soundPool.load(this,R.raw.facebook_chat_sound,1);
        outSoundId = soundPool.load(this,R.raw.msn_messenger_chat,1);
        // These are built after startToChat has attached the listener. Firebase delivers its
        // callbacks on the main thread, so no callback runs before onCreate returns and they
        // exist.
        msgList = new ArrayList<ChtObj>();
        adapter =  new ChtListAdapter(this,msgList);

        getSupportActionBar().setTitle("Chat room");
        // Drops the line between rows so the chat bubbles stand alone.
        listView.setDivider(null);
        listView.setAdapter(adapter);
        msgInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // when user click to type the msg automatically show last msg
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits 200 ms off the UI thread before scrolling, then returns to the
                            // UI thread, since views may only be changed there.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        RandChat.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(listView.getCount() - 1);
                                    }
                                });
                            }
                        });
                    }
                })).start();
                // Returning false lets the EditText still handle the touch itself (focus, cursor,
                // keyboard). Each touch event, move included, starts its own thread.
                return false;
            }
        });
    }
    /**
     * isSender picks the slots: true writes room/sender/msg and listens to room/receiver/msg,
     * false does the reverse. The send path and the receive path both add rows to the same
     * msgList.
     */
    public void startToChat(final boolean isSender){

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSender){
                    // Empty input is ignored; whitespace-only text is still sent.
                    if(!msgInput.getText().toString().isEmpty()){
                        ChtObj cht = new ChtObj();
                        cht.chtter = "my";
                        cht.msg = msgInput.getText().toString();
                        // The text is captured here because the input is cleared before the
                        // database write.
                        final String valueToChange = msgInput.getText().toString();
                        msgList.add(cht);
                        // Full volume on both channels, priority 0, no loop, normal rate.
                        soundPool.play(outSoundId, 1, 1, 0, 0, 1);
                        adapter.notifyDataSetChanged();
                        msgInput.setText("");
                        // Posted so the selection is applied after the list has laid out the new
                        // row.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(listView.getCount() - 1);
                            }
                        });
                        // Cleared first, so that the same text twice is still a change that the partner hears.
                        room.child("sender").child("msg").removeValue();
                        room.child("sender").child("msg").setValue(valueToChange);
                    }
                }else{
                    if(!msgInput.getText().toString().isEmpty()){

                        ChtObj cht = new ChtObj();
                        cht.chtter = "my";
                        cht.msg = msgInput.getText().toString();
                        final String valueToChange = msgInput.getText().toString();
                        msgList.add(cht);
                        soundPool.play(outSoundId, 1, 1, 0, 0, 1);
                        adapter.notifyDataSetChanged();
                        msgInput.setText("");
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(listView.getCount() - 1);
                            }
                        });
                        // Same clear-then-set write as the sender branch, into the receiver slot.
                        room.child("receiver").child("msg").removeValue();
                        room.child("receiver").child("msg").setValue(valueToChange);
                    }
                }
            }
        });

        if(isSender){
            msgRef = room.child("receiver").child("msg");
            // A value listener fires once with the slot's current value when attached, so a
            // message already waiting there shows as incoming on open, and then fires again on
            // every change.
            msgListener = msgRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each send first removes the slot, which arrives here as a snapshot that does
                    // not exist; skipping it means only the newly set text becomes a row.
                    if(dataSnapshot.exists()){
                        ChtObj cht = new ChtObj();
                        cht.chtter = "chatter";
                        cht.msg = dataSnapshot.getValue().toString();
                        msgList.add(cht);
                        soundPool.play(inSoundId, 1, 1, 0, 0, 1);
                        adapter.notifyDataSetChanged();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(listView.getCount() - 1);
                            }
                        });
                    }
                }

                // Read errors are ignored, so no row or sound follows a failed read.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }else{
            msgRef = room.child("sender").child("msg");
            msgListener = msgRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ChtObj cht = new ChtObj();
                        cht.chtter = "chatter";
                        cht.msg = dataSnapshot.getValue().toString();
                        msgList.add(cht);
                        soundPool.play(inSoundId, 1, 1, 0, 0, 1);
                        adapter.notifyDataSetChanged();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(listView.getCount() - 1);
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
    // The lists are static, so the partner's slot is heard only while this screen lives.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached before the pool is released, so no later incoming message tries
        // to play a sound on a freed pool.
        msgRef.removeEventListener(msgListener);
        soundPool.release();
    }
    /**
     * chtter is "my" for local messages and "chatter" for received ones; getView chooses the
     * layout only by equals("my").
     */
    class ChtObj {
        String chtter;//my or chatter
        String msg;
    }
    class ChtListAdapter extends ArrayAdapter<ChtObj>{

        public ChtListAdapter(@NonNull Context context, ArrayList<ChtObj> cht_list) {
            // The layout passed here is not used for rows, because getView inflates its own.
            super(context, R.layout.custom_my,cht_list);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // convertView is never reused; each position is inflated once and then served from
            // allMsgViews, so the popup animation plays only when a row is first built.
            View custom_view = null;

            if(allMsgViews.get(position)==null) {
                ChtObj chtobj = RandChat.msgList.get(position);
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (chtobj.chtter.equals("my")) {
                    custom_view = li.inflate(R.layout.custom_my, null);

                    final TextView tv = custom_view.findViewById(R.id.cht_text);

                    tv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_popup));

                    // Example: a message counts as listed-only only if each char's decimal value
                    // is in emojiCodes. An empty message passes as well, since the loop never
                    // runs, and with length 0 it gets size 100.
                    boolean all_emoji = true;

                    for (char code : chtobj.msg.toCharArray()) {
                        int codeUnit = code;

                        if (!emojiCodes.contains(codeUnit + "")) {
                            all_emoji = false;
                            break;
                        }
                    }

                    if (all_emoji) {

                        // Counts char units, not visible symbols, so the limit is two chars.
                        if (chtobj.msg.toCharArray().length <= 2) {
                            tv.setTextSize(longTextSize);
                            tv.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            tv.setTextSize(shortTextSize);
                        }
                    }

                    tv.setText(chtobj.msg);
                } else {
                    // Same steps as the branch above, with the partner's bubble layout.
                    custom_view = li.inflate(R.layout.custom_chatter, null);

                    final TextView tv = custom_view.findViewById(R.id.cht_text);

                    tv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.chat_popup));

                    boolean all_emoji = true;

                    for (char code : chtobj.msg.toCharArray()) {
                        int codeUnit = code;

                        if (!emojiCodes.contains(codeUnit + "")) {
                            all_emoji = false;
                            break;
                        }
                    }

                    if (all_emoji) {
                        if (chtobj.msg.toCharArray().length <= 2) {
                            tv.setTextSize(longTextSize);
                            tv.setBackgroundColor(Color.TRANSPARENT);
                        }else{
                            tv.setTextSize(shortTextSize);
                        }
                    }
                    tv.setText(chtobj.msg);
                }
                // Cached so later calls for this position return the same view without inflating
                // or animating again.
                allMsgViews.put(position,custom_view);
            }else{
                custom_view = allMsgViews.get(position);
            }
            return custom_view;
        }


    }
}
