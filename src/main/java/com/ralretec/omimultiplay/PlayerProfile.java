/*
 * Shows one player's profile screen, built from one-shot reads of the realtime database tree under
 * GlobalDetails.server for the player key passed in the "un" extra. onCreate binds views and, when
 * a user is signed in, calls setProfile, setCards and cardImgs; their read callbacks later fill
 * labels, badges, card rows and lists. Viewing your own profile enables editing of the quote,
 * picture, wall color, character, one-time id, packs and free/paid rounds, while viewing someone
 * else offers friend requests, messages, block and unfriend. Admin accounts get extra moderation
 * controls. State shared between the many listeners lives in fields, chiefly profileValues, which
 * stays null until the "gamers" read returns, and nomedals, which suitBadge counts up.
 */
package com.ralretec.omimultiplay;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.InternalProcess;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.techClasses.CircleTransform;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

/**
 * Most state is kept in fields rather than locals because the anonymous listeners created in
 * onCreate and setProfile read and change it long after those methods return, when database reads
 * complete or the user taps something.
 */
public class PlayerProfile extends AppCompatActivity {

    /**
     * The screen-wide loading dialog. It is shown in onCreate and dismissed there right away, and
     * dismissed again by the friend-list and "gamers" read callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * th_label, hf_label, h_label and f_label show how many all_t_sc entries fall in the bands 200
     * and up, 150 to 199, 100 to 149 and 50 to 99. setProfile computes these counts.
     */
    TextView cname,uname,cscore,wins,frcount,nickname,myQuote,h_label
            ,th_label,hf_label,f_label;
    /**
     * Receives one "suffix : score" row for every key starting with "score" in scores/<userName>.
     * It is filled only when a "session" node exists.
     */
    ListView all_wings;
    ImageView pimg,wimg,climg,char_img,verf,chatPage,winsBadge,matchesBadge,kapothiBadge;
    TextView winsLabel,matchesLabel,kapothiLabel;
    String userName;
    Button mkfriend;
    EditText uid;
    Button save_uid;
    /**
     * Becomes true only inside the frds/<signed-in user> read callback, when that map contains
     * this profile's key or the viewer's email is an admin's. The frcount click handler checks it
     * before fetching the viewed player's own friend map.
     */
    boolean friend;
    /**
     * Cached copy of frds/<userName> for a viewed player. It stays null until the first permitted
     * fetch, and later taps reuse it instead of reading again.
     */
    HashMap friendsOfFriends;
    /**
     * Maps a card key from card_owners, such as "c11", to the ImageView id for that card. cardImgs
     * fills it synchronously and the setCards read callback looks keys up in it.
     */
    HashMap<String,Integer> cimg;
    /**
     * Counts the badge categories (wins, matches, kapothi) in which the player has nothing.
     * suitBadge increments it, and at 3 the whole medal row is hidden.
     */
    int nomedals;
    /**
     * Card rows for levels "1", "2" and "3". setCards only switches a row to VISIBLE when it is
     * currently GONE.
     */
    HorizontalScrollView fcards,scards,tcards;
    TextView freeRoundLabel,paidRoundLabel;
    Switch freeRoundSwitch;
    Button lasButton;
    /**
     * Admin-only moderation buttons. They are made visible and wired only inside the "gamers" read
     * callback.
     */
    Button blockMsgButton,unblockMsgButton,blockButton,unblockButton;

    /**
     * Stores the chosen character key at gamers/<user>/pchar. setCharImage turns the same strings
     * back into drawables, so any key written here, for example "dripply" or "piss_upusa", must
     * match the string compared there exactly.
     */
    private void setChara(String user , String chara){

        ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                .child(user).child("pchar").setValue(chara);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile);

        // Null when the activity starts without an "un" extra. In that case every block guarded by
        // userName != null is skipped and the screen shows only static views.
        userName = getIntent().getStringExtra("un");

        fcards = findViewById(R.id.first);
        freeRoundSwitch = findViewById(R.id.choose_free_rnd);
        freeRoundLabel = findViewById(R.id.frnd);
        paidRoundLabel = findViewById(R.id.prnd);

        cimg = new HashMap<>();

        scards = findViewById(R.id.second);
        tcards = findViewById(R.id.third);

        blockMsgButton = findViewById(R.id.bm);
        unblockMsgButton = findViewById(R.id.ubm);
        blockButton = findViewById(R.id.bu);
        unblockButton = findViewById(R.id.ubu);
        uid = findViewById(R.id.uid);

        lasButton =findViewById(R.id.las);
        save_uid =findViewById(R.id.save_uid);

        // Created here so that setProfile and its callbacks, which run later, always have a dialog
        // to dismiss.
        progressDialog = new ProgressDialog(this);

        // All controls that act on a target player are wired only when there is one. Without it
        // the chat icon gets no listener.
        if(userName != null) {

            // admin-only controls
            if(GlobalDetails.email!=null)
                if(GlobalDetails.email.equals("first.admin@mail.example") || GlobalDetails.email.equals("second.admin@mail.example")) {
                    // The button is only revealed here. Its click handler is attached later in the
                    // "gamers" read callback, so a tap before that read returns does nothing.
                    lasButton.setVisibility(View.VISIBLE);
                    final TextView tt =findViewById(R.id.admin_data);
                    // Toggles the viewed player's "paid" flag. Each tap first reads the node and
                    // then writes the opposite state, so the button always flips whatever is
                    // stored at that moment, not what the label shows.
                    final Button bb =findViewById(R.id.set_pay);
                    bb.setVisibility(View.VISIBLE);
                    bb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServerSide.dbRef.child(GlobalDetails.server)
                                    .child("gamers").child(userName)
                                    .child("paid").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // If "paid" exists it is removed and the button reads "U";
                                    // otherwise "ok" is written and it reads "L". These are the
                                    // same labels the "gamers" callback chooses from the stored
                                    // flag.
                                    if(dataSnapshot.exists()){

                                        ServerSide.dbRef.child(GlobalDetails.server)
                                                .child("gamers").child(userName).child("paid").removeValue();
                                        bb.setText("U");
                                    } else {
                                        ServerSide.dbRef.child(GlobalDetails.server)
                                                .child("gamers").child(userName).child("paid").setValue("ok");
                                        bb.setText("L");
                                    }
                                    Toast.makeText(PlayerProfile.this,"Done",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    });
                    tt.setVisibility(View.VISIBLE);
                    // Fills the admin text with last_log/<userName>, or "Old version" when that
                    // node is missing.
                    ServerSide.dbRef.child(GlobalDetails.server)
                            .child("last_log").child(userName)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists())
                                        tt.setText(dataSnapshot.getValue().toString());
                                    else tt.setText("Old version");
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                    // Shows how many free rounds remain for the viewed player.
                    ServerSide.dbRef.child(GlobalDetails.server)
                            .child("free_round_count").child(userName)
                            .child("rnd").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                // parseInt throws if the stored value is not an integer string,
                                // and the label then stays unset. For example, tot_free_round 10
                                // and a stored "3" give "Free 7", and a missing node gives "Free
                                // 10".
                                int r = Integer.parseInt(dataSnapshot.getValue().toString());
                                freeRoundLabel.setText("Free "+(GlobalDetails.tot_free_round - r) );
                            }else freeRoundLabel.setText("Free "+GlobalDetails.tot_free_round);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    // Paid rounds are shown exactly as stored, and a missing node shows "Paid 0".
                    ServerSide.dbRef.child(GlobalDetails.server)
                            .child("round_count").child(userName)
                            .child("rnd").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                paidRoundLabel.setText("Paid "+dataSnapshot.getValue());
                            }else paidRoundLabel.setText("Paid "+0);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }

            // Tapping the chat icon opens ChatPanel and posts a "cht_with" notification to the
            // target player. It depends on profileValues, so it needs the "gamers" read to have
            // completed.
            chatPage = findViewById(R.id.chat_page);
            chatPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Realtime Database keys may not contain ".", so the email is turned into a
                    // key by replacing every "." with "*", the same form used for blo_users keys
                    // below. The chat only opens when GlobalDetails.bfrom lacks this key.
                    String k = profileValues.get("email").toString().replaceAll(Pattern.quote("."),"*");
                    if (!GlobalDetails.bfrom.containsKey(k)) {

                       // GameMenu.msg_block stops both the chat screen and the notification.
                       if(!GameMenu.msg_block){
                           startActivity(new Intent(PlayerProfile.this,ChatPanel.class)
                                   .putExtra("p",userName));
                           // Each notification is a new child named "nt" plus the current time in
                           // milliseconds, so separate sends never overwrite each other unless two
                           // land in the same millisecond.
                           DatabaseReference uref = ServerSide.dbRef.child(GlobalDetails.server)
                                   .child("user_notifics").child(userName).child("nt" + new Date().getTime());

                           HashMap hhm = new HashMap();
                           hhm.put("n_type", "cht_with");
                           hhm.put("sby", GlobalDetails.ufirename);
                           hhm.put("saw", "no");
                           uref.setValue(hhm);
                       }else Toast.makeText(PlayerProfile.this,
                               "you can't send private messages.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        winsBadge = findViewById(R.id.wins_badge);
        matchesBadge = findViewById(R.id.matches_badgs);
        kapothiBadge = findViewById(R.id.full_badge);

        winsLabel = findViewById(R.id.win_b_label);
        matchesLabel = findViewById(R.id.matches_b_label);
        kapothiLabel = findViewById(R.id.kapothi_b_label);

        // Holds the player's chosen character image. On your own profile it doubles as the button
        // that opens the character picker.
        char_img = findViewById(R.id.ply_charactor);

        progressDialog.setTitle("Wait");
        progressDialog.setMessage("Loading...");
        progressDialog.setIcon(R.drawable.icn);
        progressDialog.show();

        // Hides the app bar for this screen.
        getSupportActionBar().hide();


        // Without a signed-in user nothing is loaded. setCards only registers a read; cardImgs
        // fills cimg straight away. Realtime Database callbacks run on the main thread after
        // onCreate returns, so cimg is complete before setCards' callback reads it.
        if(GlobalDetails.ufirename != null) {
            setProfile();
            setCards();
            cardImgs();
        }

        // The reads started above are asynchronous, so this runs before any of their data arrives.
        // Several callbacks call dismiss again when they finish.
        progressDialog.dismiss();
    }

    /**
     * Reads card_owners/<userName> and reveals the card rows and images for that player. Each
     * child is a map with at least "lvl" and "ty", and a missing field throws inside the callback.
     */
    private void setCards(){

        if(userName!=null) {
            ServerSide.dbRef.child(GlobalDetails.server).child("card_owners").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // Each key is a card id that must already be a key in cimg. An unknown key
                        // makes cimg.get return null, and unboxing that for findViewById throws.
                        HashMap hs = (HashMap) dataSnapshot.getValue();
                        Set<String> keys = hs.keySet();

                        for (String k : keys) {

                            HashMap<String, String> r = (HashMap<String, String>) hs.get(k);

                            // A row becomes visible as soon as any card of its level appears,
                            // whether or not that card is owned.
                            if(r.get("lvl").equals("1") && fcards.getVisibility()==View.GONE)
                                fcards.setVisibility(View.VISIBLE);

                            if(r.get("lvl").equals("2") && scards.getVisibility()==View.GONE)
                                scards.setVisibility(View.VISIBLE);

                            if(r.get("lvl").equals("3") && tcards.getVisibility()==View.GONE)
                                tcards.setVisibility(View.VISIBLE);

                            // Only entries whose "ty" is "owns" reveal their card image. Other
                            // values still count toward showing the row.
                            if(r.get("ty").equals("owns") ) {
                                findViewById(cimg.get(k)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Registers the 59 card keys "c1" to "c59" with their view ids, then loads a fixed drawable
     * into each view. Card visibility is left to setCards.
     */
    private void cardImgs(){

        cimg.put("c1",R.id.c1);
        cimg.put("c11",R.id.c11);
        cimg.put("c21",R.id.c21);
        cimg.put("c31",R.id.c31);
        cimg.put("c41",R.id.c41);
        cimg.put("c51",R.id.c51);

        cimg.put("c2",R.id.c2);
        cimg.put("c12",R.id.c12);
        cimg.put("c22",R.id.c22);
        cimg.put("c32",R.id.c32);
        cimg.put("c42",R.id.c42);
        cimg.put("c52",R.id.c52);

        cimg.put("c3",R.id.c3);
        cimg.put("c13",R.id.c13);
        cimg.put("c23",R.id.c23);
        cimg.put("c33",R.id.c33);
        cimg.put("c43",R.id.c43);
        cimg.put("c53",R.id.c53);

        cimg.put("c4",R.id.c4);
        cimg.put("c14",R.id.c14);
        cimg.put("c24",R.id.c24);
        cimg.put("c34",R.id.c34);
        cimg.put("c44",R.id.c44);
        cimg.put("c54",R.id.c54);

        cimg.put("c5",R.id.c5);
        cimg.put("c15",R.id.c15);
        cimg.put("c25",R.id.c25);
        cimg.put("c35",R.id.c35);
        cimg.put("c45",R.id.c45);
        cimg.put("c55",R.id.c55);

        cimg.put("c6",R.id.c6);
        cimg.put("c16",R.id.c16);
        cimg.put("c26",R.id.c26);
        cimg.put("c36",R.id.c36);
        cimg.put("c46",R.id.c46);
        cimg.put("c56",R.id.c56);

        cimg.put("c7",R.id.c7);
        cimg.put("c17",R.id.c17);
        cimg.put("c27",R.id.c27);
        cimg.put("c37",R.id.c37);
        cimg.put("c47",R.id.c47);
        cimg.put("c57",R.id.c57);

        cimg.put("c8",R.id.c8);
        cimg.put("c18",R.id.c18);
        cimg.put("c28",R.id.c28);
        cimg.put("c38",R.id.c38);
        cimg.put("c48",R.id.c48);
        cimg.put("c58",R.id.c58);


        cimg.put("c9",R.id.c9);
        cimg.put("c19",R.id.c19);
        cimg.put("c29",R.id.c29);
        cimg.put("c39",R.id.c39);
        cimg.put("c49",R.id.c49);
        cimg.put("c59",R.id.c59);

        cimg.put("c10",R.id.c10);
        cimg.put("c20",R.id.c20);
        cimg.put("c30",R.id.c30);
        cimg.put("c40",R.id.c40);
        cimg.put("c50",R.id.c50);


        // HashMap values come back in no fixed order. Each id is matched on its own in the chain
        // below, so the order does not matter.
        Collection<Integer> vals = cimg.values();

        for (Integer i:vals){
            // Every id in cimg is looked up in the activity layout, so each R.id.cN used above
            // must exist there or the load below gets a null target.
            ImageView ii = findViewById(i);

            // The chain compares the view id against each known card and loads that card's
            // drawable. An id with no branch keeps whatever the layout gives it.
            if(i==R.id.c1)
                Picasso.get().load(R.drawable.z_bw_3).into(ii);
            else if(i==R.id.c2)
                Picasso.get().load(R.drawable.z_ca_3).into(ii);
            else if(i==R.id.c3)
                Picasso.get().load(R.drawable.z_sm_3).into(ii);
            else if(i==R.id.c4)
                Picasso.get().load(R.drawable.z_bm_2).into(ii);
            else if(i==R.id.c5)
                Picasso.get().load(R.drawable.z_caim_2).into(ii);
            else if(i==R.id.c6)
                Picasso.get().load(R.drawable.z_cy_2).into(ii);
            else if(i==R.id.c7)
                Picasso.get().load(R.drawable.z_fr_2).into(ii);
            else if(i==R.id.c8)
                Picasso.get().load(R.drawable.z_gl_2).into(ii);
            else if(i==R.id.c9)
                Picasso.get().load(R.drawable.z_iw_2).into(ii);
            else if(i==R.id.c10)
                Picasso.get().load(R.drawable.z_jn_2).into(ii);
            else if(i==R.id.c11)
                Picasso.get().load(R.drawable.z_pu_2).into(ii);
            else if(i==R.id.c12)
                Picasso.get().load(R.drawable.z_sm_2).into(ii);
            else if(i==R.id.c13)
                Picasso.get().load(R.drawable.z_st_2).into(ii);
            else if(i==R.id.c14)
                Picasso.get().load(R.drawable.z_su_2).into(ii);
            else if(i==R.id.c15)
                Picasso.get().load(R.drawable.z_tf_2).into(ii);
            else if(i==R.id.c16)
                Picasso.get().load(R.drawable.z_vs_2).into(ii);
            else if(i==R.id.c17)
                Picasso.get().load(R.drawable.z_ww_2).into(ii);
            else if(i==R.id.c18)
                Picasso.get().load(R.drawable.z_sl_01).into(ii);
            else if(i==R.id.c19)
                Picasso.get().load(R.drawable.z_sl_02).into(ii);
            else if(i==R.id.c20)
                Picasso.get().load(R.drawable.z_sl_03).into(ii);
            else if(i==R.id.c21)
                Picasso.get().load(R.drawable.z_sl_04).into(ii);
            else if(i==R.id.c22)
                Picasso.get().load(R.drawable.z_sl_05).into(ii);
            else if(i==R.id.c23)
                Picasso.get().load(R.drawable.z_sl_06).into(ii);
            else if(i==R.id.c24)
                Picasso.get().load(R.drawable.z_sl_07).into(ii);
            else if(i==R.id.c25)
                Picasso.get().load(R.drawable.z_sl_08).into(ii);
            else if(i==R.id.c26)
                Picasso.get().load(R.drawable.z_sl_09).into(ii);
            else if(i==R.id.c27)
                Picasso.get().load(R.drawable.z_sl_10).into(ii);
            else if(i==R.id.c28)
                Picasso.get().load(R.drawable.z_sl_11).into(ii);
            else if(i==R.id.c29)
                Picasso.get().load(R.drawable.z_sl_12).into(ii);
            else if(i==R.id.c30)
                Picasso.get().load(R.drawable.z_sl_13).into(ii);
            else if(i==R.id.c31)
                Picasso.get().load(R.drawable.z_sl_14).into(ii);
            else if(i==R.id.c32)
                Picasso.get().load(R.drawable.z_sl_15).into(ii);
            else if(i==R.id.c33)
                Picasso.get().load(R.drawable.z_sl_16).into(ii);
            else if(i==R.id.c34)
                Picasso.get().load(R.drawable.z_sl2_02).into(ii);
            else if(i==R.id.c35)
                Picasso.get().load(R.drawable.z_sl2_03).into(ii);
            else if(i==R.id.c36)
                Picasso.get().load(R.drawable.z_sl2_04).into(ii);
            else if(i==R.id.c37)
                Picasso.get().load(R.drawable.z_sl2_05).into(ii);
            else if(i==R.id.c38)
                Picasso.get().load(R.drawable.z_sl2_06).into(ii);
            else if(i==R.id.c39)
                Picasso.get().load(R.drawable.z_sl2_07).into(ii);
            else if(i==R.id.c40)
                Picasso.get().load(R.drawable.z_sl2_08).into(ii);
            else if(i==R.id.c41)
                Picasso.get().load(R.drawable.z_sl2_09).into(ii);
            else if(i==R.id.c42)
                Picasso.get().load(R.drawable.z_sl2_10).into(ii);
            else if(i==R.id.c43)
                Picasso.get().load(R.drawable.z_sl2_11).into(ii);
            else if(i==R.id.c44)
                Picasso.get().load(R.drawable.z_sl2_12).into(ii);
            else if(i==R.id.c45)
                Picasso.get().load(R.drawable.z_sl2_13).into(ii);
            else if(i==R.id.c46)
                Picasso.get().load(R.drawable.z_sl2_14).into(ii);
            else if(i==R.id.c47)
                Picasso.get().load(R.drawable.z_sl2_15).into(ii);
            else if(i==R.id.c48)
                Picasso.get().load(R.drawable.z_sl2_16).into(ii);
            else if(i==R.id.c49)
                Picasso.get().load(R.drawable.z_a1_1).into(ii);
            else if(i==R.id.c50)
                Picasso.get().load(R.drawable.z_a2_1).into(ii);
            else if(i==R.id.c51)
                Picasso.get().load(R.drawable.z_am_1).into(ii);
            else if(i==R.id.c52)
                Picasso.get().load(R.drawable.z_bm_1).into(ii);
            else if(i==R.id.c53)
                Picasso.get().load(R.drawable.z_ca_1).into(ii);
            else if(i==R.id.c54)
                Picasso.get().load(R.drawable.z_j_1).into(ii);
            else if(i==R.id.c55)
                Picasso.get().load(R.drawable.z_ka_1).into(ii);
            else if(i==R.id.c56)
                Picasso.get().load(R.drawable.z_pe_1).into(ii);
            else if(i==R.id.c57)
                Picasso.get().load(R.drawable.z_r_1).into(ii);
            else if(i==R.id.c58)
                Picasso.get().load(R.drawable.z_rf_1).into(ii);
            else if(i==R.id.c59)
                Picasso.get().load(R.drawable.z_sm_1).into(ii);

        }
    }

    /**
     * Raw map of gamers/<userName>, assigned only when that read returns. Click handlers for chat,
     * packs, block and admin login read it, so they need that read to have finished.
     */
    private HashMap profileValues;

    /**
     * Binds profile views and starts every read for the viewed player: today's score, score bands,
     * verification, friend state, the main "gamers" record, clan, season scores and match wins.
     * Which edit or social controls get wired depends on whether userName is the signed-in user.
     */
    private void setProfile() {

        // Hidden by default. Only the verified-users callback shows it, and only on the owner's
        // own profile.
        final Switch vipSwitch =findViewById(R.id.vip);
        vipSwitch.setVisibility(View.GONE);

        th_label = findViewById(R.id.th_label);
        hf_label = findViewById(R.id.hf_label);
        h_label = findViewById(R.id.h_label);
        f_label = findViewById(R.id.f_label);

        if(userName!=null){

            // Root of this server's data. Every read below is relative to it.
            DatabaseReference server = ServerSide.dbRef.child(GlobalDetails.server);

            pimg = findViewById(R.id.img_profpic);
            verf = findViewById(R.id.ply_verify);
            wimg = findViewById(R.id.img_wall);
            frcount = findViewById(R.id.fr_count);
            climg = findViewById(R.id.ply_cln_img);
            cname = findViewById(R.id.ply_clan_name);
            uname  = findViewById(R.id.txt_prof_name);
            final GifImageView vimg = findViewById(R.id.vip_badge);
            mkfriend = findViewById(R.id.btn_make_fr);
            myQuote = findViewById(R.id.txt_my_message);


            // Tapping the today-score label only explains it with a toast. Its text comes from
            // t_score/<userName>/score, or "0" when that node is missing.
            final TextView ts =findViewById(R.id.t_pos);
            ts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(PlayerProfile.this, "Today score",Toast.LENGTH_SHORT).show();
                }
            });
            server.child("t_score")
                    .child(userName).child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        ts.setText(dataSnapshot.getValue().toString());
                    }else{
                        ts.setText("0");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Buckets every value under all_t_sc/<userName> by threshold, highest band first.
            server.child("all_t_sc")
                    .child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){

                        // a, b, c and d count values of at least 200, at least 150, at least 100
                        // and at least 50. Smaller values are ignored. For example, {230, 160,
                        // 120, 40} gives 1, 1, 1 and 0.
                        int a=0,b=0,c=0,d=0;

                        HashMap hh = (HashMap) dataSnapshot.getValue();
                        Collection rr = hh.values();

                        for(Object r : rr){
                            // Each value must parse as an integer, or the callback throws before
                            // any label is set.
                            int t = Integer.parseInt(r.toString());

                            if(t>=200){
                                ++a;
                            }else if(t>=150){
                                ++b;
                            }else if(t>=100){
                                ++c;
                            }else if(t>=50){
                                ++d;
                            }
                        }

                        th_label.setText(""+a);
                        hf_label.setText(""+b);
                        h_label.setText(""+c);
                        f_label.setText(""+d);

                    }else{
                        // With no all_t_sc node all four bands show "0".
                        th_label.setText("0");
                        hf_label.setText("0");
                        h_label.setText("0");
                        f_label.setText("0");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Downloads the whole verified_users map and scans its keys for userName. A match
            // shows the verified tick and the animated VIP badge.
            server.child("verified_users").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        final HashMap k = (HashMap) dataSnapshot.getValue();
                        final Set<String> ks = k.keySet();

                        for (String s:ks){
                            if(s.equals(userName)){
                                verf.setVisibility(View.VISIBLE);
                                vimg.setVisibility(View.VISIBLE);

                                // Only the profile owner gets the VIP switch. It stores "vip_msg"
                                // as "yes" or "no" in local storage and sets GlobalDetails.ver,
                                // which the character picker checks for the last three characters.
                                if(GlobalDetails.ufirename.equals(userName)){
                                    vipSwitch.setVisibility(View.VISIBLE);
                                    vipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                            if(b){
                                                LocalStore.getSEditor(PlayerProfile.this).putString("vip_msg","yes").apply();
                                                GlobalDetails.ver = true;

                                            }else{
                                                LocalStore.getSEditor(PlayerProfile.this).putString("vip_msg","no").apply();
                                                GlobalDetails.ver = false;
                                            }

                                        }
                                    });
                                    // The listener is attached before setChecked, so restoring the
                                    // checked state here also runs it once and rewrites "yes" to
                                    // local storage.
                                    if(GlobalDetails.ver)
                                        vipSwitch.setChecked(true);
                                }
                                // Stops the scan after the first match, because keys are unique.
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // finish only schedules the activity to close. The rest of this method still runs, so
            // the reads below are issued anyway.
            if(GlobalDetails.restrict)
                finish();

            // a flagged account makes the app crash on purpose
            ServerSide.dbRef.child(GlobalDetails.server)
                    .child("gamers").child(GlobalDetails.ufirename)
                    .child("errr").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) throw new NullPointerException("errrrrrrrr");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Own-profile branch. It wires every editing control, and the else branch handles
            // viewing another player.
            if(userName.equals(GlobalDetails.ufirename)){

                // Uses counts already held in GlobalDetails instead of the database. For example,
                // tot_free_round 10 and free_rnd 4 show "Free 6".
                freeRoundLabel.setText("Free "+(GlobalDetails.tot_free_round - GlobalDetails.free_rnd));
                paidRoundLabel.setText("Paid "+GlobalDetails.rnd);

                // The packs button is shown only on your own profile.
                Button b = findViewById(R.id.cpacks);
                b.setVisibility(View.VISIBLE);

                // The checked state is restored before the listener is attached, so loading the
                // screen neither shows the toast nor rewrites the stored preference.
                if(GlobalDetails.with_free) freeRoundSwitch.setChecked(true);

                freeRoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        if(b) {
                            GlobalDetails.with_free =true;
                            Toast.makeText(PlayerProfile.this,
                                    "now you are playing with the free rounds.",Toast.LENGTH_SHORT).show();
                        } else {
                            GlobalDetails.with_free =false;
                            Toast.makeText(PlayerProfile.this,
                                    "now you are playing with the paid rounds.",Toast.LENGTH_SHORT).show();
                        }

                        // Saved as "with_free" in local storage on every toggle, so the choice
                        // survives restarts.
                        LocalStore.getSEditor(PlayerProfile.this).putBoolean("with_free",GlobalDetails.with_free).apply();
                    }
                });

                // Opens the packs dialog. Each pack tile writes a number to gamers/<userName>/cdp,
                // but only when profileValues' "packs" map holds the matching key.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        AlertDialog.Builder ad = new AlertDialog.Builder(PlayerProfile.this);

                        LayoutInflater lin = getLayoutInflater();
                        View vv = lin.inflate(R.layout.custom_packs, null);
                        TextView v2 = vv.findViewById(R.id.pay);
                        // Makes links inside the pay text clickable.
                        v2.setMovementMethod(LinkMovementMethod.getInstance());

                        RelativeLayout ret1 = vv.findViewById(R.id.c1);
                        RelativeLayout ret2 = vv.findViewById(R.id.c2);
                        RelativeLayout ret3 = vv.findViewById(R.id.c3);
                        RelativeLayout ret4 = vv.findViewById(R.id.c4);
                        RelativeLayout ret5 = vv.findViewById(R.id.c5);

                        // Reset removes cdp entirely rather than writing a default number.
                        Button r =vv.findViewById(R.id.reset);

                        r.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                        .child(userName).child("cdp").removeValue();
                                Toast.makeText(PlayerProfile.this, "Reset",Toast.LENGTH_SHORT).show();
                            }
                        });

                        ret1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // "packs" is read from the snapshot loaded when the screen opened,
                                // so a purchase made since then is not seen until the screen is
                                // reloaded.
                                HashMap r = (HashMap) profileValues.get("packs");
                                Log.w("qqqqqqqqqqqqq",r+" "+(r!=null?r.get("p1"):null));
                                // Tiles 1 and 2 also accept GlobalDetails.paid in place of an
                                // owned pack; tiles 3 to 5 require the pack key.
                                if((r!=null && r.get("p1")!=null) || GlobalDetails.paid) {
                                    // Tile 1 writes 1, tile 2 writes 3, tile 3 writes 2, tiles 4
                                    // and 5 write 4 and 5. The stored number is not the tile's
                                    // position.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                            .child(userName).child("cdp").setValue(1);
                                    Toast.makeText(PlayerProfile.this, "choose",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PlayerProfile.this, "You must purchase a pack first.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        ret2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap r = (HashMap) profileValues.get("packs");

                                if((r!=null && r.get("p2")!=null ) || GlobalDetails.paid){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                            .child(userName).child("cdp").setValue(3);
                                    Toast.makeText(PlayerProfile.this, "Picked",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PlayerProfile.this, "You must purchase a pack first.",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        ret3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap r = (HashMap) profileValues.get("packs");

                                if(r!=null && r.get("p3")!=null ){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                            .child(userName).child("cdp").setValue(2);
                                    Toast.makeText(PlayerProfile.this, "Picked",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PlayerProfile.this, "You must purchase a pack first.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        ret4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap r = (HashMap) profileValues.get("packs");
                                if(r!=null && r.get("p4")!=null ){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                            .child(userName).child("cdp").setValue(4);
                                    Toast.makeText(PlayerProfile.this, "Picked",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PlayerProfile.this, "You must purchase a pack first.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        ret5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap r = (HashMap) profileValues.get("packs");

                                if(r!=null && r.get("p5")!=null ){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                            .child(userName).child("cdp").setValue(5);
                                    Toast.makeText(PlayerProfile.this, "Picked",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PlayerProfile.this, "You must purchase a pack first.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        ad.setView(vv);
                        // In this branch userName always equals ufirename, so the dialog is always
                        // shown.
                        if(userName.equals(GlobalDetails.ufirename)) ad.show();
                    }

                });

                // There is no chat entry on your own profile.
                chatPage.setVisibility(View.INVISIBLE);
                // Sets the one-time public id. The flow is: confirm, check that set_id is absent,
                // validate with oktoSave, compare against every existing uids key, then write
                // uids/<id> and set_id.
                save_uid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder ab = new AlertDialog.Builder(PlayerProfile.this);
                        ab.setTitle("Confirm");
                        ab.setMessage("You can change this only one time");

                        ab.setPositiveButton("Change", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // An existing set_id means the one change has been used up, and
                                // the toast below reports it.
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("set_id").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        if(!dataSnapshot.exists()){

                                            if (oktoSave()){
                                                // Downloads the full uids map so it can compare keys
                                                // without regard to case.
                                                ServerSide.dbRef.child(GlobalDetails.server).child("uids").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        if (dataSnapshot.exists()) {
                                                            boolean okUid = true;

                                                            HashMap<String, String> sets = (HashMap<String, String>) dataSnapshot.getValue();

                                                            // The comparison ignores case, so if "Alex12" exists
                                                            // then "alex12" is refused. The new key is still
                                                            // stored exactly as typed.
                                                            for (String st : sets.keySet()) {
                                                                if (st.equalsIgnoreCase(uid.getText().toString())) {
                                                                    okUid = false;
                                                                    break;
                                                                }
                                                            }

                                                            if(okUid){
                                                                // The uids entry links the chosen id back to the
                                                                // signed-in account's key, imei, email and name.
                                                                HashMap nn = new HashMap();
                                                                nn.put("id",GlobalDetails.ufirename);
                                                                nn.put("imei",GlobalDetails.imei);
                                                                nn.put("email",GlobalDetails.email);
                                                                nn.put("name",GlobalDetails.made_name);

                                                                ServerSide.dbRef.child(GlobalDetails.server).child("uids").child(uid.getText().toString()).setValue(nn);
                                                                // set_id is written last. Its presence is what makes
                                                                // later attempts show "You have already changed".
                                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("set_id").setValue(uid.getText().toString());
                                                                Toast.makeText(PlayerProfile.this, "Username is set", Toast.LENGTH_SHORT).show();

                                                            }else{
                                                                Toast.makeText(PlayerProfile.this,"That name has taken",Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else {

                                                            // With no uids node at all, the first id is accepted
                                                            // without any comparison.
                                                            HashMap nn = new HashMap();
                                                            nn.put("id",GlobalDetails.ufirename);
                                                            nn.put("imei",GlobalDetails.imei);
                                                            nn.put("email",GlobalDetails.email);
                                                            nn.put("name",GlobalDetails.made_name);

                                                            ServerSide.dbRef.child(GlobalDetails.server).child("uids").child(uid.getText().toString()).setValue(nn);
                                                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("set_id").setValue(uid.getText().toString());
                                                            Toast.makeText(PlayerProfile.this, "Username is set", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }else Toast.makeText(PlayerProfile.this,"You have already changed",Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                        ab.setNegativeButton("don't",null);
                        ab.setIcon(R.drawable.icn);
                        ab.show();
                    }
                });
                // Final alias so the nested listeners can update the character view.
                final ImageView imgChar = char_img;

                imgChar.setOnClickListener(new View.OnClickListener() {
                    // Kept as a field of this listener so that oo, defined inside onClick, can
                    // dismiss the dialog. It is assigned at create before any button can be
                    // tapped.
                    AlertDialog ad ;
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(PlayerProfile.this);
                        LayoutInflater  inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View vv = inflater.inflate(R.layout.custom_char_list,null);

                        // Reset removes pchar and shows east_man, the same image setCharImage uses
                        // for an empty key.
                        vv.findViewById(R.id.reset_charachter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                                        .child(userName).child("pchar").removeValue();
                                Picasso.get().load(R.drawable.east_man).into(imgChar);

                            }
                        });
                        // One handler for every selector. It maps the tapped view's id to a stored
                        // key and a drawable. Some keys differ from the view id, for example
                        // sel_jc stores "jackie_chan" and sel_dripple stores "dripply", and
                        // setCharImage compares those stored strings.
                        View.OnClickListener oo = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(view.getId() == R.id.sel_asterix){
                                    setChara(userName,"asterix");
                                    Picasso.get().load(R.drawable.asterix).into(imgChar);
                                }else if(view.getId() == R.id.sel_atakatoos){
                                    setChara(userName,"atakatoos");
                                    Picasso.get().load(R.drawable.atakatoos).into(imgChar);
                                }else if(view.getId() == R.id.sel_boralu){
                                    setChara(userName,"boralu");
                                    Picasso.get().load(R.drawable.boralu).into(imgChar);
                                }else if(view.getId() == R.id.sel_captain){
                                    setChara(userName,"captain");
                                    Picasso.get().load(R.drawable.captain_hadock).into(imgChar);
                                }else if(view.getId() == R.id.sel_chawchaw){
                                    setChara(userName,"chawchaw");
                                    Picasso.get().load(R.drawable.chawchaw).into(imgChar);
                                }else if(view.getId() == R.id.sel_doti){
                                    setChara(userName,"doti");
                                    Picasso.get().load(R.drawable.doti).into(imgChar);
                                }else if(view.getId() == R.id.sel_droopy){
                                    setChara(userName,"droopy");
                                    Picasso.get().load(R.drawable.droopy).into(imgChar);
                                }else if(view.getId() == R.id.sel_garfield){
                                    setChara(userName,"garfield");
                                    Picasso.get().load(R.drawable.garfield).into(imgChar);
                                }else if(view.getId() == R.id.sel_jerry){
                                    setChara(userName,"jerry");
                                    Picasso.get().load(R.drawable.jerry).into(imgChar);
                                }else if(view.getId() == R.id.sel_obelix){
                                    setChara(userName,"obelix");
                                    Picasso.get().load(R.drawable.obelix).into(imgChar);
                                }else if(view.getId() == R.id.sel_popeye){
                                    setChara(userName,"popeye");
                                    Picasso.get().load(R.drawable.popeye).into(imgChar);
                                }else if(view.getId() == R.id.sel_scooby){
                                    setChara(userName,"scooby");
                                    Picasso.get().load(R.drawable.scooby).into(imgChar);
                                }else if(view.getId() == R.id.sel_seasour){
                                    setChara(userName,"seasour");
                                    Picasso.get().load(R.drawable.seasour).into(imgChar);
                                }else if(view.getId() == R.id.sel_sponchbob){
                                    setChara(userName,"sponchbob");
                                    Picasso.get().load(R.drawable.sponchbob).into(imgChar);
                                }else if(view.getId() == R.id.sel_tintin){
                                    setChara(userName,"tintin");
                                    Picasso.get().load(R.drawable.tintin).into(imgChar);
                                }else if(view.getId() == R.id.sel_tweety){
                                    setChara(userName,"tweety");
                                    Picasso.get().load(R.drawable.tweety).into(imgChar);
                                }else if(view.getId() == R.id.sel_wild_e_kayote){
                                    setChara(userName,"wild_e_kayote");
                                    Picasso.get().load(R.drawable.wild_e_kayote).into(imgChar);
                                }else if(view.getId() == R.id.sel_wimala){
                                    setChara(userName,"wimala");
                                    Picasso.get().load(R.drawable.wimala).into(imgChar);
                                }else if(view.getId() == R.id.sel_mario){
                                    setChara(userName,"mario");
                                    Picasso.get().load(R.drawable.mario).into(imgChar);
                                }else if(view.getId() == R.id.sel_shaggy){
                                    setChara(userName,"shaggy");
                                    Picasso.get().load(R.drawable.shaggy).into(imgChar);
                                }else if(view.getId() == R.id.sel_dripple){
                                    setChara(userName,"dripply");
                                    Picasso.get().load(R.drawable.dripply).into(imgChar);
                                }else if(view.getId() == R.id.sel_wilma){
                                    setChara(userName,"wilma");
                                    Picasso.get().load(R.drawable.wilma).into(imgChar);
                                }else if(view.getId() == R.id.sel_pissu_pusa){
                                    setChara(userName,"piss_upusa");
                                    Picasso.get().load(R.drawable.pissu_pusa).into(imgChar);
                                }else if(view.getId() == R.id.sel_daphny){
                                    setChara(userName,"daphny");
                                    Picasso.get().load(R.drawable.daphny).into(imgChar);
                                }else if(view.getId() == R.id.sel_bugsbunny){
                                    setChara(userName,"bugsbunny");
                                    Picasso.get().load(R.drawable.bugs_bunny).into(imgChar);
                                }else if(view.getId() == R.id.sel_dangaya){
                                    setChara(userName,"dangaya");
                                    Picasso.get().load(R.drawable.dangaya).into(imgChar);
                                }else if(view.getId() == R.id.sel_galaya){
                                    setChara(userName,"galaya");
                                    Picasso.get().load(R.drawable.galaya).into(imgChar);
                                }else if(view.getId() == R.id.sel_silvester){
                                    setChara(userName,"silvester");
                                    Picasso.get().load(R.drawable.silvester).into(imgChar);
                                }else if(view.getId() == R.id.sel_daffyduck){
                                    setChara(userName,"daffy_duck");
                                    Picasso.get().load(R.drawable.daffy_duck).into(imgChar);
                                }else if(view.getId() == R.id.sel_porky_pig){
                                    setChara(userName,"proky_pig");
                                    Picasso.get().load(R.drawable.porky_pig).into(imgChar);
                                }else if(view.getId() == R.id.sel_rathuasckot){
                                    setChara(userName,"rathuaskot");
                                    Picasso.get().load(R.drawable.rathu_askot).into(imgChar);
                                }else if(view.getId() == R.id.sel_fredi){
                                    setChara(userName,"fredi");
                                    Picasso.get().load(R.drawable.fredi).into(imgChar);
                                }else if(view.getId() == R.id.sel_bruce_lee){
                                    setChara(userName,"bruce_lee");
                                    Picasso.get().load(R.drawable.bruce_lee).into(imgChar);
                                }else if(view.getId() == R.id.sel_jc){
                                    setChara(userName,"jackie_chan");
                                    Picasso.get().load(R.drawable.jc).into(imgChar);
                                }else if(view.getId() == R.id.sel_jet_lee){
                                    setChara(userName,"jet_lee");
                                    Picasso.get().load(R.drawable.jet_lee).into(imgChar);
                                }else if(view.getId() == R.id.sel_rambo){
                                    setChara(userName,"rambo");
                                    Picasso.get().load(R.drawable.rambo).into(imgChar);
                                }else if(view.getId() == R.id.sel_vam_dammne){
                                    setChara(userName,"vam dammne");
                                    Picasso.get().load(R.drawable.van_damme).into(imgChar);
                                }else if(view.getId() == R.id.sel_commando){
                                    setChara(userName,"commando");
                                    Picasso.get().load(R.drawable.commando).into(imgChar);
                                }else if(view.getId() == R.id.sel_mypp){
                                    setChara(userName,"mypp");
                                    Picasso.get().load(R.drawable.funny_one).into(imgChar);
                                }else if(view.getId() == R.id.sel_terminator){
                                    // The last three characters need GlobalDetails.ver, set from
                                    // the VIP switch. Otherwise only a toast is shown and pchar is
                                    // left unchanged.
                                    if(GlobalDetails.ver){
                                        setChara(userName,"terminator");
                                        Picasso.get().load(R.drawable.terminator).into(imgChar);
                                    } else Toast.makeText(PlayerProfile.this,"Vip players only",Toast.LENGTH_LONG).show();
                                }else if(view.getId() == R.id.sel_terminator_skeleton){
                                    if(GlobalDetails.ver){
                                        setChara(userName,"terminator_skeleton");
                                        Picasso.get().load(R.drawable.terminator_skeleton).into(imgChar);
                                    } else Toast.makeText(PlayerProfile.this,"Vip players only",Toast.LENGTH_LONG).show();
                                }else if(view.getId() == R.id.sel_it){
                                    if(GlobalDetails.ver){
                                        setChara(userName,"it");
                                        Picasso.get().load(R.drawable.it_clown).into(imgChar);
                                    } else Toast.makeText(PlayerProfile.this,"Vip players only",Toast.LENGTH_LONG).show();
                                }
                                // These run for every tap, including a refused VIP pick, so the
                                // dialog always closes and always says "Picked...".
                                Toast.makeText(PlayerProfile.this, "Picked...", Toast.LENGTH_SHORT).show();
                                ad.dismiss();
                            }
                        };
                        // Only views wired here respond, so a new selector in custom_char_list
                        // needs both a line here and a branch in oo and in setCharImage.
                        vv.findViewById(R.id.sel_asterix).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_atakatoos).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_boralu).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_captain).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_chawchaw).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_doti).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_droopy).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_garfield).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_jerry).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_obelix).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_popeye).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_scooby).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_seasour).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_sponchbob).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_tintin).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_tweety).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_wild_e_kayote).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_wimala).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_mario).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_shaggy).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_dripple).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_wilma).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_pissu_pusa).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_daphny).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_bugsbunny).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_dangaya).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_galaya).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_silvester).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_daffyduck).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_porky_pig).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_rathuasckot).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_fredi).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_bruce_lee).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_jet_lee).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_jc).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_commando).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_rambo).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_vam_dammne).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_mypp).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_terminator).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_terminator_skeleton).setOnClickListener(oo);
                        vv.findViewById(R.id.sel_it).setOnClickListener(oo);

                        ab.setView(vv);
                        // create must come before show so that ad is set before oo can call
                        // dismiss.
                        ad = ab.create();
                        ad.show();

                    }
                });

                mkfriend.setVisibility(View.INVISIBLE);

                if(GlobalDetails.ufirename!=null){
                    // GlobalDetails.frnd acts as a cache that outlives this screen. It is read
                    // from frds/<signed-in user> only when null, and this screen never refreshes
                    // it afterwards.
                    if(GlobalDetails.frnd==null) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("frds").child(GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    // The label counts map entries, and tapping it opens
                                    // loadFrList over the same map.
                                    GlobalDetails.frnd = (HashMap) dataSnapshot.getValue();
                                    frcount.setText(GlobalDetails.frnd.size() + " friends");
                                    frcount.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadFrList(GlobalDetails.frnd);
                                        }
                                    });
                                } else {
                                    // An absent frds node leaves frnd null, so the next visit
                                    // reads it again.
                                    frcount.setText("No friends yet");
                                }

                                progressDialog.dismiss();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }else{
                        frcount.setText(GlobalDetails.frnd.size() + " friends");
                        frcount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadFrList(GlobalDetails.frnd);
                            }
                        });
                    }

                }

                // Tapping the picture requests storage permission and opens the image picker at
                // the same moment, without waiting for the answer. Request code 1 is what
                // onActivityResult checks.
                pimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ActivityCompat.requestPermissions(PlayerProfile.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        Intent ins = new Intent(Intent.ACTION_PICK);
                        ins.setType("image/*");
                        startActivityForResult(ins,1);

                    }
                });

                // Edits the quote stored at gamers/<signed-in user>/my_quot. Empty text is
                // rejected, and the shown quote only changes when the profile is loaded again.
                myQuote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder ad = new AlertDialog.Builder(PlayerProfile.this);
                        ad.setTitle("Edit");

                        LayoutInflater lin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View vv = lin.inflate(R.layout.custome_enter_one,null);

                        ad.setView(vv);

                        final EditText et = vv.findViewById(R.id.pin_id);
                        et.setHint("You quote...");
                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                        ad.setIcon(R.drawable.icn);
                        ad.setPositiveButton("save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {

                                if(!et.getText().toString().isEmpty()){
                                    if(GlobalDetails.ufirename!=null)
                                        server.child("gamers").child(GlobalDetails.ufirename).child("my_quot")
                                                .setValue(et.getText().toString());
                                }else Toast.makeText(PlayerProfile.this,"Empty message",Toast.LENGTH_SHORT).show();
                            }
                        });
                        ad.setNegativeButton("cancel",null);
                        ad.show();
                    }
                });

                // Tapping the wall opens the RGB picker, which saves wcolor.
                wimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveWallColor();

                    }
                });

            }else{

                // On another player's profile, tapping the picture offers Block, Unblock or Un
                // friend. The index i follows the order of the items array.
                pimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder ad = new AlertDialog.Builder(PlayerProfile.this);
                        ad.setTitle("Choose");
                        ad.setIcon(R.drawable.icn);
                        ad.setItems(new String[]{"Block", "Unblock", "Un friend"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {

                                profileValues.get("email").toString();

                                if(i==0){
                                    // Blocking writes today's date to two places: under
                                    // blo_users/<target> keyed by the viewer's email key, and
                                    // under mblo/<viewer>/<target>. Unblock removes both nodes.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("blo_users").child(userName)
                                            .child(GlobalDetails.email.replaceAll(Pattern.quote("."),"*"))
                                            .setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                    ServerSide.dbRef.child(GlobalDetails.server).child("mblo")
                                            .child(GlobalDetails.ufirename).child(userName)
                                            .setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                    Toast.makeText(PlayerProfile.this,"He/She no longer can join your games",Toast.LENGTH_SHORT).show();
                                }else if(i==1){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("blo_users").child(userName)
                                            .child(GlobalDetails.email.replaceAll(Pattern.quote("."),"*"))
                                            .removeValue();
                                    ServerSide.dbRef.child(GlobalDetails.server).child("mblo")
                                            .child(GlobalDetails.ufirename).child(userName).removeValue();
                                    Toast.makeText(PlayerProfile.this,"He/She can join your games",Toast.LENGTH_SHORT).show();
                                }else if(i==2){
                                    // Unfriending deletes the link in both directions, because
                                    // each player's frds map holds the other's key.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("frds")
                                            .child(GlobalDetails.ufirename).child(userName).removeValue();
                                    ServerSide.dbRef.child(GlobalDetails.server).child("frds")
                                            .child(userName).child(GlobalDetails.ufirename).removeValue();
                                    Toast.makeText(PlayerProfile.this,"you have un friend this player",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ad.show();
                    }
                });

                // Non-admin viewers do not see the round counts or the switch. When
                // GlobalDetails.email is null the condition fails and they stay visible.
                if(GlobalDetails.email!=null && !GlobalDetails.email.equals("first.admin@mail.example")
                        && !GlobalDetails.email.equals("second.admin@mail.example")){
                    freeRoundLabel.setVisibility(View.GONE);
                    paidRoundLabel.setVisibility(View.GONE);
                    freeRoundSwitch.setVisibility(View.GONE);
                }

                // The one-time id belongs to the profile owner and cannot be edited here.
                save_uid.setVisibility(View.INVISIBLE);
                uid.setEnabled(false);

                // Tapping the friend count of another player shows that player's friends. This is
                // only allowed when friend is true or a non-empty list is already cached.
                frcount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String k = profileValues.get("email").toString().replaceAll(Pattern.quote("."),"*");
                        if (!GlobalDetails.bfrom.containsKey(k)) {

                            // friend is set by the read below, so a tap before that read returns
                            // falls to the toast branch.
                            if(friend && friendsOfFriends==null){
                                ServerSide.dbRef.child(GlobalDetails.server).child("frds").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.exists()) {
                                            // After the first fetch the cached map is reused, and
                                            // the label's listener is replaced so later taps open
                                            // the list directly.
                                            friendsOfFriends = (HashMap) dataSnapshot.getValue();
                                            frcount.setText(friendsOfFriends.size() + " friends");
                                            frcount.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    loadFrList(friendsOfFriends);
                                                }
                                            });
                                        } else {
                                            mkfriend.setText("Send friend request");
                                            frcount.setText("No friends yet");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }else if(friendsOfFriends!=null && !friendsOfFriends.isEmpty()){
                                frcount.setText(friendsOfFriends.size() + " friends");
                                frcount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadFrList(friendsOfFriends);
                                    }
                                });
                            }else Toast.makeText(PlayerProfile.this,
                                    "You can see the friends' friends list.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Reads the signed-in user's friends to decide between the "Send message" and
                // "Send friend request" actions for this profile.
                ServerSide.dbRef.child(GlobalDetails.server).child("frds").child(GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            Set<String> keys = ((HashMap) dataSnapshot.getValue()).keySet();

                            // For an admin the first key already matches. That needs at least one
                            // friend node to exist; otherwise the else branch offers a friend
                            // request instead.
                            for (String s : keys) {
                                // admins are treated as friends of everyone
                                if (s.equals(userName) || GlobalDetails.email.equals("first.admin@mail.example")
                                        || GlobalDetails.email.equals("second.admin@mail.example")) {

                                    chatPage.setVisibility(View.VISIBLE);
                                    // Also lets the friend-count handler fetch this player's
                                    // friends.
                                    friend = true;
                                    mkfriend.setText("Send message");
                                    // Sends a short text as a "message" notification to the
                                    // player. Empty text is refused, and GameMenu.msg_block stops
                                    // the dialog from opening.
                                    mkfriend.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            AlertDialog.Builder ad = new AlertDialog.Builder(PlayerProfile.this);
                                            ad.setTitle("Send");

                                            LayoutInflater lin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View vv = lin.inflate(R.layout.custome_enter_one,null);

                                            ad.setView(vv);

                                            final EditText et = vv.findViewById(R.id.pin_id);
                                            et.setHint("Message");
                                            et.setInputType(InputType.TYPE_CLASS_TEXT);
                                            ad.setIcon(R.drawable.cht_icn);
                                            ad.setPositiveButton("send", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface d, int i) {

                                                    if(!et.getText().toString().isEmpty()){
                                                        DatabaseReference uref = ServerSide.dbRef.child(GlobalDetails.server)
                                                                .child("user_notifics").child(userName).child("nt" + new Date().getTime());

                                                        HashMap hhm = new HashMap();
                                                        hhm.put("n_type", "message");
                                                        hhm.put("sby", GlobalDetails.ufirename);
                                                        hhm.put("msg", et.getText().toString());
                                                        hhm.put("saw", "no");
                                                        uref.setValue(hhm);
                                                        Toast.makeText(PlayerProfile.this,"Message is sent",Toast.LENGTH_SHORT).show();
                                                    }else Toast.makeText(PlayerProfile.this,"Empty message",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            ad.setNegativeButton("cancel",null);

                                            if(!GameMenu.msg_block)
                                                ad.show();
                                            else Toast.makeText(PlayerProfile.this,"You can't send messages.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                }
                            }

                            // No key matched, so sending a friend request is the only action.
                            if(!friend){
                                mkfriend.setText("Send friend request");
                                mkfriend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DatabaseReference uref = ServerSide.dbRef.child(GlobalDetails.server)
                                                .child("user_notifics").child(userName).child("nt" + new Date().getTime());

                                        HashMap hhm = new HashMap();
                                        hhm.put("n_type", "friend_req");
                                        hhm.put("sby", GlobalDetails.ufirename);
                                        hhm.put("saw", "no");
                                        uref.setValue(hhm);
                                        Toast.makeText(PlayerProfile.this,"Request is sent",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // With no frds node at all the viewer has no friends, so a request is
                            // the only option.
                            mkfriend.setText("Send friend request");
                            mkfriend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DatabaseReference uref = ServerSide.dbRef.child(GlobalDetails.server)
                                            .child("user_notifics").child(userName).child("nt" + new Date().getTime());

                                    HashMap hhm = new HashMap();
                                    hhm.put("n_type", "friend_req");
                                    hhm.put("sby", GlobalDetails.ufirename);
                                    hhm.put("saw", "no");
                                    uref.setValue(hhm);
                                    Toast.makeText(PlayerProfile.this,"Request is sent",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            cscore = findViewById(R.id.prof_cuurent_score);
            wins = findViewById(R.id.prof_cuurent_winning);
            nickname = findViewById(R.id.txt_prof_nickname);
            all_wings = findViewById(R.id.prof_all_winnings);

            // Main read of gamers/<userName>. It sets profileValues and drives everything else:
            // picture, wall, id, name, paid label, nickname, character, quote, admin tools, clan
            // and season stats.
            server.child("gamers").child(userName)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                profileValues = (HashMap) dataSnapshot.getValue();

                                // Lets an admin copy this player's key, name and email into the
                                // global signed-in identity. The button is shown only to admins in
                                // onCreate.
                                lasButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        GlobalDetails.ufirename = userName;
                                        GlobalDetails.user_name = profileValues.get("maid_name").toString();
                                        GlobalDetails.made_name = profileValues.get("maid_name").toString();
                                        GlobalDetails.email = profileValues.get("email").toString();
                                    }
                                });
                                // Each get(...).toString() throws if the key is missing, and the
                                // catch then skips every later step in this block. So "img",
                                // "maid_name" and "nick_name" must exist for the clan and score
                                // reads to run at all.
                                try {

                                    Picasso.get().load(Uri.parse(profileValues.get("img").toString())).transform(new CircleTransform())
                                            .fit().centerCrop().into(pimg);

                                    // The wall image is optional; the profile picture above is
                                    // not.
                                    if(profileValues.get("wimg") != null)
                                        Picasso.get().load(Uri.parse(profileValues.get("wimg").toString())).transform(new CircleTransform())
                                                .fit().centerCrop().into(wimg);

                                    // A stored set_id locks the id field and hides its save button
                                    // for everyone, including the owner.
                                    if(profileValues.get("set_id")!=null){
                                        uid.setText(profileValues.get("set_id").toString());
                                        uid.setEnabled(false);
                                        save_uid.setVisibility(View.INVISIBLE);
                                    }

                                    uname.setText(profileValues.get("maid_name").toString());

                                    TextView pay =findViewById(R.id.pay);
                                    Button b = findViewById(R.id.set_pay);

                                    // The mere presence of "paid" means unlimited. The same test
                                    // drives the admin toggle's labels "L" and "U".
                                    if(profileValues.get("paid")!=null){
                                        pay.setText("Unlimited matches");
                                        b.setText("L");
                                        pay.setBackgroundColor(getResources().getColor(R.color.blue));
                                    }else {
                                        pay.setText("Limited matches");
                                        b.setText("U");
                                        pay.setBackgroundColor(getResources().getColor(R.color.red));
                                    }

                                    nickname.setText(profileValues.get("nick_name").toString());

                                    // wcolor is a "#rrggbb" string as written by saveWallColor. A
                                    // value that Color.parseColor rejects throws and ends this
                                    // block.
                                    if(profileValues.get("wcolor")!=null)
                                        wimg.setBackgroundColor(Color.parseColor(profileValues.get("wcolor").toString()));
                                    // setCharImage loads east_man for an empty key, and a key it
                                    // does not know leaves the current image unchanged.
                                    setCharImage(InternalProcess.nullCheck(profileValues.get("pchar"),""));

                                    // admin accounts get moderation buttons
                                    if(GlobalDetails.ufirename.equalsIgnoreCase("First Admin+first*admin@mail*example")
                                            || GlobalDetails.ufirename.equalsIgnoreCase("Third Admin+third*admin@mail*example")
                                            || GlobalDetails.ufirename.toString().equalsIgnoreCase("Second Admin+second*admin@mail*example")) {
                                        // For admin accounts the quote line also shows the
                                        // player's key and imei, and the four moderation buttons
                                        // become active.
                                        blockMsgButton.setVisibility(View.VISIBLE);
                                        unblockMsgButton.setVisibility(View.VISIBLE);
                                        blockButton.setVisibility(View.VISIBLE);
                                        unblockButton.setVisibility(View.VISIBLE);
                                        myQuote.setText(userName +" "+ profileValues.get("imei")+" "
                                                + (profileValues.get("my_quot")!=null?profileValues.get("my_quot").toString():"Welcome to my profile"));

                                        // The message block is a single flag,
                                        // gamers/<userName>/msg_block = "block", and removing the
                                        // node lifts it.
                                        blockMsgButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("msg_block").setValue("block");
                                                Toast.makeText(PlayerProfile.this,"message blocked",Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        unblockMsgButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("msg_block").removeValue();
                                                Toast.makeText(PlayerProfile.this,"message unblocked",Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        // Blocking asks for a reason, then reads the player's
                                        // imei. When it exists the reason is stored under
                                        // block_users/<imei>; in every case valid is set to
                                        // "block".
                                        blockButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AlertDialog.Builder ad = new AlertDialog.Builder(PlayerProfile.this);
                                                ad.setTitle("Block");

                                                LayoutInflater lin = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View vv = lin.inflate(R.layout.custome_enter_one,null);

                                                ad.setView(vv);

                                                final EditText et = vv.findViewById(R.id.pin_id);
                                                et.setHint("Reason");
                                                et.setInputType(InputType.TYPE_CLASS_TEXT);
                                                ad.setIcon(R.drawable.block);
                                                ad.setPositiveButton("block", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface d, int i) {

                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                if(dataSnapshot.exists()){
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("block_users").child(dataSnapshot.getValue().toString()).setValue(et.getText().toString());
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("valid").setValue("block");
                                                                }else ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("valid").setValue("block");

                                                                Toast.makeText(PlayerProfile.this,"Blocked",Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                });
                                                ad.setNegativeButton("cancel",null);
                                                ad.show();
                                            }
                                        });

                                        // Unblock clears the same two nodes that blocking sets.
                                        // The toast appears at once, before the imei read has
                                        // finished.
                                        unblockButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if(dataSnapshot.exists()){

                                                            ServerSide.dbRef.child(GlobalDetails.server).child("block_users").child(dataSnapshot.getValue().toString()).removeValue();
                                                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("valid").removeValue();

                                                        }else ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(userName).child("valid").removeValue();
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });

                                                Toast.makeText(PlayerProfile.this,"Unblocked",Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else if(userName.equals(GlobalDetails.ufirename)) {
                                        // On your own profile the quote is prefixed with your key;
                                        // "Welcome to my profile" stands in when no quote is
                                        // stored.
                                        myQuote.setText(userName +"  "
                                                + (profileValues.get("my_quot")!=null?profileValues.get("my_quot").toString():"Welcome to my profile"));
                                    } else myQuote.setText((profileValues.get("my_quot")!=null?profileValues.get("my_quot").toString():"Welcome to my profile"));

                                    // A clan_id leads to clan_dets/<clan_id>, whose "kata" value
                                    // picks the clan rank image and whose "c_name" is shown.
                                    if(profileValues.get("clan_id")!=null) {
                                        server.child("clan_dets")
                                                .child(profileValues.get("clan_id")
                                                        .toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    HashMap gg = (HashMap) dataSnapshot.getValue();

                                                    int kk = Integer.parseInt(gg.get("kata").toString());

                                                    // Thresholds are strict, checked from the top. For
                                                    // example, 7000 gives first_l, exactly 5000 gives
                                                    // second_l, and 100 or less gives seventh_l.
                                                    if (kk > 100000)
                                                        climg.setImageResource(R.drawable.clan_pos_100k);
                                                    else if (kk > 50000)
                                                        climg.setImageResource(R.drawable.clan_pos_1);
                                                    else if (kk > 20000)
                                                        climg.setImageResource(R.drawable.clan_pos_2);
                                                    else if (kk > 10000)
                                                        climg.setImageResource(R.drawable.clan_pos_3);
                                                    else if (kk > 5000)
                                                        climg.setImageResource(R.drawable.first_l);
                                                    else if (kk > 2500)
                                                        climg.setImageResource(R.drawable.second_l);
                                                    else if (kk > 1000)
                                                        climg.setImageResource(R.drawable.third_l);
                                                    else if (kk > 500)
                                                        climg.setImageResource(R.drawable.fourth_l);
                                                    else if (kk > 250)
                                                        climg.setImageResource(R.drawable.fifth_l);
                                                    else if (kk > 100)
                                                        climg.setImageResource(R.drawable.sixth_l);
                                                    else climg.setImageResource(R.drawable.seventh_l);

                                                    cname.setText(gg.get("c_name").toString());
                                                    // Opens ClanDetails with the clan id, not its
                                                    // display name, in the "c_name" extra.
                                                    cname.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent i = new Intent(PlayerProfile.this, ClanDetails.class);
                                                            i.putExtra("c_name", profileValues.get("clan_id").toString());
                                                            startActivity(i);
                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }else {
                                        // Players without a clan get a link to the clan list.
                                        cname.setText("Not in a clan");
                                        cname.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent i = new Intent(PlayerProfile.this,OmiClans.class);
                                                startActivity(i);
                                            }
                                        });
                                    }

                                    // The season score and match stats load only when a "session"
                                    // node exists. Its value is the current season suffix used to
                                    // pick the score key.
                                    server.child("session").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            if(dataSnapshot.exists()) {
                                                final String cses = dataSnapshot.getValue().toString();

                                                server.child("scores").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        if (dataSnapshot.exists()) {
                                                            HashMap gg = (HashMap) dataSnapshot.getValue();

                                                            // The current season's score is stored under "score"
                                                            // plus the session value. For example, session "4"
                                                            // reads key "score4".
                                                            cscore.setText("This season :" + InternalProcess.nullCheck(gg.get("score" + cses),"0"));
                                                            Set<String> hg = gg.keySet();
                                                            ArrayList<String> vals = new ArrayList<>();
                                                            boolean noval = true;

                                                            // Every key starting with "score" becomes a row,
                                                            // with the suffix as its label. "score4" holding 120
                                                            // becomes "4 : 120", and a bare "score" key shows as
                                                            // "Begin". Rows follow HashMap order, not season
                                                            // order.
                                                            for (String sx:hg) {
                                                                if(sx.startsWith("score")){
                                                                    String t = sx.substring("score".length());
                                                                    vals.add((t.length()==0?"Begin":t) +" : "+gg.get(sx));
                                                                    noval =false;
                                                                }
                                                            }

                                                            // If no score keys are present, the list shows a
                                                            // single placeholder row.
                                                            if(noval)
                                                                vals.add("nothing yet");

                                                            ArrayAdapter<String> ay = new ArrayAdapter<>(PlayerProfile.this, R.layout.simple_list_highlight_trans, vals);
                                                            all_wings.setAdapter(ay);
                                                            all_wings.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                                                    // Asks the parent not to intercept the touch, so the
                                                                    // list can scroll inside the scrolling profile.
                                                                    // Returning false leaves the event to the list
                                                                    // itself.
                                                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                                                    return false;
                                                                }
                                                            });
                                                        } else cscore.setText("This season :0");
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });

                                                // Reads round totals and passes them to suitBadge.
                                                // Both fields must be integer strings, or parseInt
                                                // throws and no badges are set.
                                                server.child("mach_winnigs").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        if (dataSnapshot.exists()) {
                                                            HashMap gg = (HashMap) dataSnapshot.getValue();

                                                            // For example, win_rounds 37 and all_rounds 120 show
                                                            // "Round winnings 37/120" and yield the 10+ wins
                                                            // badge and the 100+ matches badge.
                                                            wins.setText("Round winnings " + gg.get("win_rounds") + "/" + gg.get("all_rounds"));
                                                            suitBadge(Integer.parseInt(gg.get("win_rounds").toString())
                                                                    , Integer.parseInt(gg.get("all_rounds").toString()));

                                                        } else {
                                                            // A player with no match record gets suitBadge(0,
                                                            // 0), which hides both the wins and the matches
                                                            // badge.
                                                            wins.setText("Round winnings : 0");
                                                            suitBadge(0, 0);
                                                        }

                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });

                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }catch (Exception e){e.printStackTrace();}

                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Checks the typed id before any database call. It shows a toast and returns false when the
     * length is outside 4 to 10 or when any character is not a letter or digit. For example,
     * "ab12" passes and "ab_12" fails.
     */
    private boolean oktoSave() {

        String s = uid.getText().toString();

        if(s.length()>=4 && s.length()<=10){

            for(char c:s.toCharArray()){

                // Character.isLetter and isDigit accept letters and digits from any script, not
                // only ASCII.
                if(!Character.isLetter(c) && !Character.isDigit(c)){
                    Toast.makeText(PlayerProfile.this,"Only letters and numbers",Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

        }else{
            Toast.makeText(PlayerProfile.this,"Must be 4 - 10 character count",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Maps a stored pchar key to its drawable using the same strings that the picker writes
     * through setChara. An empty key shows east_man, and an unknown key leaves char_img unchanged.
     */
    private void setCharImage(String  s){

        if(s.equals("asterix"))
            Picasso.get().load(R.drawable.asterix).into(char_img);
        else if(s.equals("atakatoos"))
            Picasso.get().load(R.drawable.atakatoos).into(char_img);
        else if(s.equals("boralu"))
            Picasso.get().load(R.drawable.boralu).into(char_img);
        else if(s.equals("captain"))
            Picasso.get().load(R.drawable.captain_hadock).into(char_img);
        else if(s.equals("chawchaw"))
            Picasso.get().load(R.drawable.chawchaw).into(char_img);
        else if(s.equals("doti"))
            Picasso.get().load(R.drawable.doti).into(char_img);
        else if(s.equals("droopy"))
            Picasso.get().load(R.drawable.droopy).into(char_img);
        else if(s.equals("garfield"))
            Picasso.get().load(R.drawable.garfield).into(char_img);
        else if(s.equals("jerry"))
            Picasso.get().load(R.drawable.jerry).into(char_img);
        else if(s.equals("obelix"))
            Picasso.get().load(R.drawable.obelix).into(char_img);
        else if(s.equals("popeye"))
            Picasso.get().load(R.drawable.popeye).into(char_img);
        else if(s.equals("scooby"))
            Picasso.get().load(R.drawable.scooby).into(char_img);
        else if(s.equals("seasour"))
            Picasso.get().load(R.drawable.seasour).into(char_img);
        else if(s.equals("sponchbob"))
            Picasso.get().load(R.drawable.sponchbob).into(char_img);
        else if(s.equals("tintin"))
            Picasso.get().load(R.drawable.tintin).into(char_img);
        else if(s.equals("tweety"))
            Picasso.get().load(R.drawable.tweety).into(char_img);
        else if(s.equals("wild_e_kayote"))
            Picasso.get().load(R.drawable.wild_e_kayote).into(char_img);
        else if(s.equals("wimala"))
            Picasso.get().load(R.drawable.wimala).into(char_img);
        else if(s.equals("mario"))
            Picasso.get().load(R.drawable.mario).into(char_img);
        else if(s.equals("shaggy"))
            Picasso.get().load(R.drawable.shaggy).into(char_img);
        else if(s.equals("dripply"))
            Picasso.get().load(R.drawable.dripply).into(char_img);
        else if(s.equals("wilma"))
            Picasso.get().load(R.drawable.wilma).into(char_img);
        else if(s.equals("piss_upusa"))
            Picasso.get().load(R.drawable.pissu_pusa).into(char_img);
        else if(s.equals("daphny"))
            Picasso.get().load(R.drawable.daphny).into(char_img);
        else if(s.equals("bugsbunny"))
            Picasso.get().load(R.drawable.bugs_bunny).into(char_img);
        else if(s.equals("dangaya"))
            Picasso.get().load(R.drawable.dangaya).into(char_img);
        else if(s.equals("galaya"))
            Picasso.get().load(R.drawable.galaya).into(char_img);
        else if(s.equals("silvester"))
            Picasso.get().load(R.drawable.silvester).into(char_img);
        else if(s.equals("daffy_duck"))
            Picasso.get().load(R.drawable.daffy_duck).into(char_img);
        else if(s.equals("proky_pig"))
            Picasso.get().load(R.drawable.porky_pig).into(char_img);
        else if(s.equals("rathuaskot"))
            Picasso.get().load(R.drawable.rathu_askot).into(char_img);
        else if(s.equals("fredi"))
            Picasso.get().load(R.drawable.fredi).into(char_img);
        else if(s.equals("bruce_lee"))
            Picasso.get().load(R.drawable.bruce_lee).into(char_img);
        else if(s.equals("jackie_chan"))
            Picasso.get().load(R.drawable.jc).into(char_img);
        else if(s.equals("jet_lee"))
            Picasso.get().load(R.drawable.jet_lee).into(char_img);
        else if(s.equals("rambo"))
            Picasso.get().load(R.drawable.rambo).into(char_img);
        else if(s.equals("vam dammne"))
            Picasso.get().load(R.drawable.van_damme).into(char_img);
        else if(s.equals("commando"))
            Picasso.get().load(R.drawable.commando).into(char_img);
        else if(s.equals("terminator"))
            Picasso.get().load(R.drawable.terminator).into(char_img);
        else if(s.equals("terminator_skeleton"))
            Picasso.get().load(R.drawable.terminator_skeleton).into(char_img);
        else if(s.equals("it"))
            Picasso.get().load(R.drawable.it_clown).into(char_img);
        else if(s.equals("mypp"))
            Picasso.get().load(R.drawable.funny_one).into(char_img);
        else if(s.equals(""))
            Picasso.get().load(R.drawable.east_man).into(char_img);
    }

    /**
     * Shows a dialog listing the given friend map. Tapping a name closes this screen and opens a
     * new profile for that friend's full key.
     */
    public void loadFrList(HashMap<String,String> frnd) {

        final AlertDialog.Builder ab =new AlertDialog.Builder(PlayerProfile.this);

        ab.setTitle("Friends");
        ab.setIcon(R.drawable.fr_req);

        // fr holds display names and k holds full keys, filled in the same loop, so index i in the
        // dialog maps back to the right key.
        ArrayList fr =new ArrayList();
        final  ArrayList k =new ArrayList();
        Set<String> lis =frnd.keySet();

        // list shows the name part of each "name+email" key
        for(String s:lis){
            // Pattern.quote is needed because "+" is a regex operator. A key "Player+abc" displays
            // as "Player", and a key with no "+" displays whole.
            fr.add(s.split(Pattern.quote("+"))[0]);
            k.add(s);
        }

        final String items[] =new String [fr.size()];
        for (int i=0;i<fr.size();i++){
            items[i] = fr.get(i).toString();
        }

        ab.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent in =new Intent(PlayerProfile.this, PlayerProfile.class);
                in.putExtra("un", (String) k.get(i));
                // finish runs before startActivity, so each friend opened replaces this screen
                // rather than stacking on it.
                finish();
                startActivity(in);
            }
        });

        ab.show();
    }

    /**
     * Opens an RGB picker for the wall color. The preview updates live, and save writes a
     * "#rrggbb" string to the signed-in user's wcolor and applies it.
     */
    private void saveWallColor() {
        AlertDialog.Builder ad =new AlertDialog.Builder(PlayerProfile.this);
        ad.setTitle("Pick a color");

        LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = lay.inflate(R.layout.custom_color_picker,null);

        ad.setView(vv);

        final ImageView img =vv.findViewById(R.id.color_plate);

        final SeekBar seekBarR =vv.findViewById(R.id.change_r);
        final SeekBar seekBarG =vv.findViewById(R.id.change_g);
        final SeekBar seekBarB =vv.findViewById(R.id.change_b);

        seekBarR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each bar's listener recomputes the color from all three bars, so moving any one
                // of them keeps the preview consistent.
                img.setBackgroundColor(Color.rgb(seekBarR.getProgress(),seekBarG.getProgress(),seekBarB.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                img.setBackgroundColor(Color.rgb(seekBarR.getProgress(),seekBarG.getProgress(),seekBarB.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                img.setBackgroundColor(Color.rgb(seekBarR.getProgress(),seekBarG.getProgress(),seekBarB.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ad.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The hex conversion assumes each bar's maximum is at most 255. Higher values
                // would give three hex digits and an invalid color.
                String r =Integer.toHexString(seekBarR.getProgress());
                String g =Integer.toHexString(seekBarG.getProgress());
                String b =Integer.toHexString(seekBarB.getProgress());

                // Single hex digits are zero-padded, so red 255, green 5, blue 0 becomes "#ff0500"
                // rather than "#ff50".
                String em ="#"+(r.length()<2?"0"+r:r)+(g.length()<2?"0"+g:g)+(b.length()<2?"0"+b:b);

                // Always writes under the signed-in user, because this dialog is only reachable on
                // your own profile.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers")
                        .child(GlobalDetails.ufirename).child("wcolor").setValue(em);

                wimg.setBackgroundColor(Color.parseColor(em));
            }
        });

        ad.setNegativeButton("cancel",null);
        ad.show();

    }

    /**
     * Keeps the resized image so the Save button in the confirm dialog uploads exactly what was
     * previewed.
     */
    private Uri pickedImageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker launched from the profile picture. A cancelled pick
        // does nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {

                // Resizes the picked image with the limits 400 and 300, reduces it, and stores the
                // result as a new Uri before any preview or upload.
                Bitmap b = InternalProcess.resizeBitMapImage1(data.getData(),this,400,300);
                Uri uri = pickedImageUri = InternalProcess.getImageUri(this,InternalProcess.reduceISize(b));
                try {
                    // The new picture is shown right away as a preview, before the user confirms.
                    // Cancelling leaves the preview in place until the screen reloads.
                    Picasso.get().load(uri).transform(new CircleTransform()).fit().centerCrop().into(pimg);

                    AlertDialog.Builder ab = new AlertDialog.Builder(this);
                    ab.setTitle("Confirm");
                    ab.setMessage("You want to save this picture as your profile picture and post it?");
                    ab.setIcon(R.drawable.smile);

                    ab.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Both limits are strict: 101 wins and 201 played rounds is the
                            // minimum that passes.
                            if(GlobalDetails.wins>100 && GlobalDetails.tots>200) {

                                // Every upload goes to the same storage path,
                                // user_prof_imgs/<user>/mypic, so a new picture replaces the
                                // previous file.
                                StorageReference dd = FirebaseStorage.getInstance().getReference().child("user_prof_imgs")
                                        .child(GlobalDetails.ufirename).child("mypic");

                                if (pickedImageUri != null) {

                                    // Only after the upload succeeds is the download URL requested
                                    // and written to gamers/<user>/img. Each of the two failure
                                    // paths shows "Not complete" and closes the dialog.
                                    UploadTask tk = dd.putFile(pickedImageUri);

                                    // A local dialog that hides the field of the same name. It
                                    // cannot be cancelled, so it stays up until one of the
                                    // listeners dismisses it.
                                    final ProgressDialog progressDialog = new ProgressDialog(PlayerProfile.this);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle("Uploading");
                                    progressDialog.setIcon(R.drawable.icn);

                                    progressDialog.show();

                                    tk.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                            dd.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {

                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("img").setValue(uri.toString());
                                                    Toast.makeText(PlayerProfile.this, "It's done", Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(PlayerProfile.this, "Not complete", Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();
                                                }
                                            });

                                        }
                                    });

                                    tk.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(PlayerProfile.this, "Not complete", Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });

                                }
                            }else{
                                Toast.makeText(PlayerProfile.this,
                                        "Must have at least 100 winning rounds and 200 played rounds to change the profile picture"
                                        ,Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                    ab.setNegativeButton("cancel",null);
                    ab.show();

                } catch (Exception e) {
                    // Errors while previewing or building the dialog are shown to the user as
                    // text.
                    Toast.makeText(this,e+"",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the wins and matches badge images from inclusive thresholds, then reads
     * kapothi/<userName> for the third badge. Each category at zero hides its badge and label and
     * adds one to nomedals.
     */
    private void suitBadge(int wins,int matches) {

        // Checked from the highest tier down, so for example 150 wins gives the 100+ badge and
        // exactly 10 gives the 10+ badge.
        if(wins>=2000){
            Picasso.get().load(R.drawable.i2000_plus_wins).into(winsBadge);
        }
        else if(wins>=1000){
            Picasso.get().load(R.drawable.i1000_plus_wins).into(winsBadge);
        }
        else if(wins>=500){
            Picasso.get().load(R.drawable.i500_plus_wins).into(winsBadge);
        }
        else if(wins>=200){
            Picasso.get().load(R.drawable.i200_plus_wins).into(winsBadge);
        }
        else if(wins>=100){
            Picasso.get().load(R.drawable.i100_plus_wins).into(winsBadge);
        }
        else if(wins>=50){
            Picasso.get().load(R.drawable.i50_plus_wins).into(winsBadge);
        }
        else if(wins>=10){
            Picasso.get().load(R.drawable.i10_plus_wins).into(winsBadge);
        }
        else if(wins>=5){
            Picasso.get().load(R.drawable.i5_plus_wins).into(winsBadge);
        }
        else if(wins>=1){
            Picasso.get().load(R.drawable.i1_plus_wins).into(winsBadge);
        }
        else {
            // Zero wins hides this badge and counts as one empty category.
            nomedals++;
            winsBadge.setVisibility(View.GONE);
            winsLabel.setVisibility(View.GONE);
        }

        // Same scheme for matches. For example, 1999 matches gives the 1k+ badge.
        if(matches >= 20000){
            Picasso.get().load(R.drawable.i20k_plus_match).into(matchesBadge);
        }
        else if(matches >= 10000){
            Picasso.get().load(R.drawable.i10k_plus_match).into(matchesBadge);
        }
        else if(matches >= 5000){
            Picasso.get().load(R.drawable.i5k_plus_match).into(matchesBadge);
        }
        else if(matches>=2000){
            Picasso.get().load(R.drawable.i2k_plus_match).into(matchesBadge);
        }

        else if(matches >= 1000){
            Picasso.get().load(R.drawable.i1k_plus_match).into(matchesBadge);
        }
        else if(matches >= 500){
            Picasso.get().load(R.drawable.i500_plus_match).into(matchesBadge);
        }
        else if(matches >= 100){
            Picasso.get().load(R.drawable.i100_plus_match).into(matchesBadge);
        }
        else if(matches >= 50){
            Picasso.get().load(R.drawable.i50_plus_match).into(matchesBadge);
        }
        else if(matches >= 10){
            Picasso.get().load(R.drawable.i10_plus_match).into(matchesBadge);
        }
        else if(matches >= 1){
            Picasso.get().load(R.drawable.i1_plus_match).into(matchesBadge);
        } else{
            nomedals++;
            matchesBadge.setVisibility(View.GONE);
            matchesLabel.setVisibility(View.GONE);
        }

        // The kapothi count is read separately, so the medal row is decided only after this
        // callback runs.
        ServerSide.dbRef.child(GlobalDetails.server).child("kapothi").child(userName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing node counts as 0 and leaves the label text unchanged, though
                        // it is hidden below.
                        int k =0;
                        if(dataSnapshot.exists()){
                            k = Integer.parseInt(dataSnapshot.getValue().toString());
                            kapothiLabel.setText("Kapothi : "+k);
                        }

                        // For example, a kapothi of 25 gives the 20+ badge.
                        if(k>=100){
                            Picasso.get().load(R.drawable.i100_plus_kapothi).into(kapothiBadge);
                        } else if(k>=50){
                            Picasso.get().load(R.drawable.i50_plus_kapothi).into(kapothiBadge);
                        }else if(k>=20){
                            Picasso.get().load(R.drawable.i20_plus_kapothi).into(kapothiBadge);
                        }else if(k>=10){
                            Picasso.get().load(R.drawable.i10_plus_kapothi).into(kapothiBadge);
                        }else if(k>=5){
                            Picasso.get().load(R.drawable.i5_plus_kapothi).into(kapothiBadge);
                        }else if(k>=1){
                            Picasso.get().load(R.drawable.i1_plus_kapothi).into(kapothiBadge);
                        }else{
                            // The third possible empty category; nomedals reaches 3 only if wins,
                            // matches and kapothi were all zero.
                            nomedals++;
                            kapothiBadge.setVisibility(View.GONE);
                            kapothiLabel.setVisibility(View.GONE);
                        }

                        // hide the whole medal row when no badge was earned
                        if(nomedals==3)
                            findViewById(R.id.medal_set).setVisibility(View.GONE);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }
}
