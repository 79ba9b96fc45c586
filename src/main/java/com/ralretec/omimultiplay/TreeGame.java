/*
 * Runs the card shop screen, backed by the Firebase Realtime Database. It loads the user's coin
 * balance and owned cards, shows the 59 card images with a marker on each owned card, and lets the
 * user spend coins on a card. At startup two maps are filled, both keyed by card names c1 to c59:
 * cown holds each card's ownership state and cimg holds the id of its ImageView. onCreate starts
 * two one-shot reads; their callbacks set points and switch cown entries to "owns", and then
 * updateOwns reveals the markers. A tap goes through cardClick's confirm dialog to pruchase, which
 * checks cown and points, writes the card record and the new score, and updates the screen. All
 * these steps show or dismiss the progress dialog created in onCreate, so that dialog must exist
 * before any purchase runs.
 */
package com.ralretec.omimultiplay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class TreeGame extends AppCompatActivity {

    /**
     * Blocking spinner, created in onCreate only when a user name is set. The card read callback,
     * cardClick and pruchase all show or dismiss this same instance.
     */
    ProgressDialog progressDialog;

    /**
     * Coin balance kept on the device. It is 0 until the score read returns, is then set from the
     * stored value, and is lowered by pruchase, which writes it back as the stored score.
     */
    int points;
    /**
     * Ownership state for each card key, either "no" or "owns". addAllCrd puts in all 59 keys, so
     * lookups in updateOwns and pruchase always find a value for c1 to c59.
     */
    HashMap <String,String> cown;
    /**
     * Maps each card key to the id of the ImageView that shows that card; onCreate loops over its
     * values to load every card picture.
     */
    HashMap <String,Integer> cimg;

    /**
     * Header text that shows the balance; it is rewritten whenever points changes after a read or
     * a purchase.
     */
    TextView coinsText;

    /**
     * Reapplies the full-screen immersive flags each time the window gains focus, for example when
     * the confirm dialog or the progress dialog closes, so the screen goes back to full screen
     * afterwards.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION lay content out behind
            // the status and navigation bars, while HIDE_NAVIGATION and FULLSCREEN hide both bars;
            // with IMMERSIVE_STICKY, bars revealed by a swipe hide again on their own.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Seeds every card key from c1 to c59 as "no". This must run before any cown lookup, because
     * updateOwns and pruchase call equals on the returned value and a missing key would return
     * null. The server read in onCreate only switches keys to "owns" and never back.
     */
    private void addAllCrd() {
        cown.put("c1","no");
        cown.put("c11","no");
        cown.put("c21","no");
        cown.put("c31","no");
        cown.put("c41","no");
        cown.put("c51","no");
        cown.put("c2","no");
        cown.put("c12","no");
        cown.put("c22","no");
        cown.put("c32","no");
        cown.put("c42","no");
        cown.put("c52","no");
        cown.put("c3","no");
        cown.put("c13","no");
        cown.put("c23","no");
        cown.put("c33","no");
        cown.put("c43","no");
        cown.put("c53","no");
        cown.put("c4","no");
        cown.put("c14","no");
        cown.put("c24","no");
        cown.put("c34","no");
        cown.put("c44","no");
        cown.put("c54","no");
        cown.put("c5","no");
        cown.put("c15","no");
        cown.put("c25","no");
        cown.put("c35","no");
        cown.put("c45","no");
        cown.put("c55","no");
        cown.put("c6","no");
        cown.put("c16","no");
        cown.put("c26","no");
        cown.put("c36","no");
        cown.put("c46","no");
        cown.put("c56","no");
        cown.put("c7","no");
        cown.put("c17","no");
        cown.put("c27","no");
        cown.put("c37","no");
        cown.put("c47","no");
        cown.put("c57","no");
        cown.put("c8","no");
        cown.put("c18","no");
        cown.put("c28","no");
        cown.put("c38","no");
        cown.put("c48","no");
        cown.put("c58","no");
        cown.put("c9","no");
        cown.put("c19","no");
        cown.put("c29","no");
        cown.put("c39","no");
        cown.put("c49","no");
        cown.put("c59","no");
        cown.put("c10","no");
        cown.put("c20","no");
        cown.put("c30","no");
        cown.put("c40","no");
        cown.put("c50","no");
    }

    /**
     * Links each card key to its ImageView id in the layout. It uses the same 59 keys as
     * addAllCrd, so the two maps describe the same set of cards.
     */
    private void cardImgs() {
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
    }

    /**
     * Sets up the layout and both maps. When a user name is known, it blocks the screen with the
     * progress dialog while the score and the owned cards are fetched, and it loads all card
     * images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_game);

        // Both maps are filled before any listener is added, so the read callbacks below always
        // find every card key present.
        cown = new HashMap<>();
        cimg = new HashMap<>();
        addAllCrd();
        cardImgs();

        final ScrollView scrollViewMain = findViewById(R.id.sc_tree);
        // Posting delays the scroll until after the first layout pass, when the ScrollView knows
        // its content height; fullScroll(FOCUS_UP) then starts the page at the top.
        scrollViewMain.post(new Runnable() {
            @Override
            public void run() {
                scrollViewMain.fullScroll(View.FOCUS_UP);
            }
        });

        coinsText = findViewById(R.id.shop_coin);
        // Without a user name nothing is fetched, the progress dialog is never created, points
        // stays 0 and the coin text is not set here.
        if(GlobalDetails.ufirename!=null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Wait...");
            progressDialog.setIndeterminate(true);
            // The dialog can't be cancelled, so the user can't touch any card until the card read
            // callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // One-shot read of <server>/t_score_points/<user>/score. Its callback runs once on the
            // main thread and does not dismiss the dialog; that is left to the card read.
            ServerSide.dbRef.child(GlobalDetails.server).child("t_score_points").child(GlobalDetails.ufirename).child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // The value is turned into text and then parsed. For example, a stored
                        // number 350 gives points 350 and the header "Card shop - Coins 350".
                        points = Integer.parseInt(dataSnapshot.getValue().toString());
                        coinsText.setText("Card shop - Coins "+points);
                    }else{
                        // When no score is stored, points keeps its default of 0, which matches
                        // the text shown.
                        coinsText.setText("Card shop - Coins 0");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // One-shot read of every card record under <server>/card_owners/<user>. Each child is
            // keyed by a card name and holds the lvl and ty fields that pruchase writes.
            ServerSide.dbRef.child(GlobalDetails.server).child("card_owners").child(GlobalDetails.ufirename).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // The snapshot's map value is cast to a map from card key to field map;
                        // each record is a two-entry map such as {lvl: "2", ty: "owns"}.
                        HashMap<String, HashMap<String, String>> temp = (HashMap) dataSnapshot.getValue();
                        for(String s : temp.keySet()){
                            // A card is marked only when its ty is "owns". For example, a child c7
                            // with ty "owns" sets cown's c7 to "owns", so updateOwns shows own_7.
                            if((temp.get(s)).get("ty").equals("owns")){
                                cown.put(s,"owns");
                            }
                        }
                        // Called once after the whole loop, so all markers appear in one pass.
                        // When no records are stored, nothing is marked and the markers keep the
                        // visibility set in the layout.
                        updateOwns();
                    }
                    // Dismissed whether or not any card records exist, which ends the blocking
                    // wait; if the read is cancelled, the listener below dismisses it instead.
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressDialog.dismiss();
                }
            });

            // Each card picture is matched by view id, not by map order. The HashMap iteration
            // order is unspecified, but every ImageView still gets its fixed drawable.
            for (Integer iv : cimg.values()) {
                ImageView ivs = findViewById(iv);
                // Picasso decodes the drawable resource and sets it on the view asynchronously, so
                // this loop only queues the loads.
                if(iv==R.id.c1){
                    Picasso.get().load(R.drawable.z_bw_3).into(ivs);
                }else if(iv==R.id.c2){
                    Picasso.get().load(R.drawable.z_ca_3).into(ivs);
                }else if(iv==R.id.c3){
                    Picasso.get().load(R.drawable.z_sm_3).into(ivs);
                }else if(iv==R.id.c4){
                    Picasso.get().load(R.drawable.z_bm_2).into(ivs);
                }else if(iv==R.id.c5){
                    Picasso.get().load(R.drawable.z_caim_2).into(ivs);
                }else if(iv==R.id.c6){
                    Picasso.get().load(R.drawable.z_cy_2).into(ivs);
                }else if(iv==R.id.c7){
                    Picasso.get().load(R.drawable.z_fr_2).into(ivs);
                }else if(iv==R.id.c8){
                    Picasso.get().load(R.drawable.z_gl_2).into(ivs);
                }else if(iv==R.id.c9){
                    Picasso.get().load(R.drawable.z_iw_2).into(ivs);
                }else if(iv==R.id.c10){
                    Picasso.get().load(R.drawable.z_jn_2).into(ivs);
                }else if(iv==R.id.c11){
                    Picasso.get().load(R.drawable.z_pu_2).into(ivs);
                }else if(iv==R.id.c12){
                    Picasso.get().load(R.drawable.z_sm_2).into(ivs);
                }else if(iv==R.id.c13){
                    Picasso.get().load(R.drawable.z_st_2).into(ivs);
                }else if(iv==R.id.c14){
                    Picasso.get().load(R.drawable.z_su_2).into(ivs);
                }else if(iv==R.id.c15){
                    Picasso.get().load(R.drawable.z_tf_2).into(ivs);
                }else if(iv==R.id.c16){
                    Picasso.get().load(R.drawable.z_vs_2).into(ivs);
                }else if(iv==R.id.c17){
                    Picasso.get().load(R.drawable.z_ww_2).into(ivs);
                }else if(iv==R.id.c18){
                    Picasso.get().load(R.drawable.z_sl_01).into(ivs);
                }else if(iv==R.id.c19){
                    Picasso.get().load(R.drawable.z_sl_02).into(ivs);
                }else if(iv==R.id.c20){
                    Picasso.get().load(R.drawable.z_sl_03).into(ivs);
                }else if(iv==R.id.c21){
                    Picasso.get().load(R.drawable.z_sl_04).into(ivs);
                }else if(iv==R.id.c22){
                    Picasso.get().load(R.drawable.z_sl_05).into(ivs);
                }else if(iv==R.id.c23){
                    Picasso.get().load(R.drawable.z_sl_06).into(ivs);
                }else if(iv==R.id.c24){
                    Picasso.get().load(R.drawable.z_sl_07).into(ivs);
                }else if(iv==R.id.c25){
                    Picasso.get().load(R.drawable.z_sl_08).into(ivs);
                }else if(iv==R.id.c26){
                    Picasso.get().load(R.drawable.z_sl_09).into(ivs);
                }else if(iv==R.id.c27){
                    Picasso.get().load(R.drawable.z_sl_10).into(ivs);
                }else if(iv==R.id.c28){
                    Picasso.get().load(R.drawable.z_sl_11).into(ivs);
                }else if(iv==R.id.c29){
                    Picasso.get().load(R.drawable.z_sl_12).into(ivs);
                }else if(iv==R.id.c30){
                    Picasso.get().load(R.drawable.z_sl_13).into(ivs);
                }else if(iv==R.id.c31){
                    Picasso.get().load(R.drawable.z_sl_14).into(ivs);
                }else if(iv==R.id.c32){
                    Picasso.get().load(R.drawable.z_sl_15).into(ivs);
                }else if(iv==R.id.c33){
                    Picasso.get().load(R.drawable.z_sl_16).into(ivs);
                }else if(iv==R.id.c34){
                    Picasso.get().load(R.drawable.z_sl2_02).into(ivs);
                }else if(iv==R.id.c35){
                    Picasso.get().load(R.drawable.z_sl2_03).into(ivs);
                }else if(iv==R.id.c36){
                    Picasso.get().load(R.drawable.z_sl2_04).into(ivs);
                }else if(iv==R.id.c37){
                    Picasso.get().load(R.drawable.z_sl2_05).into(ivs);
                }else if(iv==R.id.c38){
                    Picasso.get().load(R.drawable.z_sl2_06).into(ivs);
                }else if(iv==R.id.c39){
                    Picasso.get().load(R.drawable.z_sl2_07).into(ivs);
                }else if(iv==R.id.c40){
                    Picasso.get().load(R.drawable.z_sl2_08).into(ivs);
                }else if(iv==R.id.c41){
                    Picasso.get().load(R.drawable.z_sl2_09).into(ivs);
                }else if(iv==R.id.c42){
                    Picasso.get().load(R.drawable.z_sl2_10).into(ivs);
                }else if(iv==R.id.c43){
                    Picasso.get().load(R.drawable.z_sl2_11).into(ivs);
                }else if(iv==R.id.c44){
                    Picasso.get().load(R.drawable.z_sl2_12).into(ivs);
                }else if(iv==R.id.c45){
                    Picasso.get().load(R.drawable.z_sl2_13).into(ivs);
                }else if(iv==R.id.c46){
                    Picasso.get().load(R.drawable.z_sl2_14).into(ivs);
                }else if(iv==R.id.c47){
                    Picasso.get().load(R.drawable.z_sl2_15).into(ivs);
                }else if(iv==R.id.c48){
                    Picasso.get().load(R.drawable.z_sl2_16).into(ivs);
                }else if(iv==R.id.c49){
                    Picasso.get().load(R.drawable.z_a1_1).into(ivs);
                }else if(iv==R.id.c50){
                    Picasso.get().load(R.drawable.z_a2_1).into(ivs);
                }else if(iv==R.id.c51){
                    Picasso.get().load(R.drawable.z_am_1).into(ivs);
                }else if(iv==R.id.c52){
                    Picasso.get().load(R.drawable.z_bm_1).into(ivs);
                }else if(iv==R.id.c53){
                    Picasso.get().load(R.drawable.z_ca_1).into(ivs);
                }else if(iv==R.id.c54){
                    Picasso.get().load(R.drawable.z_j_1).into(ivs);
                }else if(iv==R.id.c55){
                    Picasso.get().load(R.drawable.z_ka_1).into(ivs);
                }else if(iv==R.id.c56){
                    Picasso.get().load(R.drawable.z_pe_1).into(ivs);
                }else if(iv==R.id.c57){
                    Picasso.get().load(R.drawable.z_r_1).into(ivs);
                }else if(iv==R.id.c58){
                    Picasso.get().load(R.drawable.z_rf_1).into(ivs);
                }else if(iv==R.id.c59){
                    Picasso.get().load(R.drawable.z_sm_1).into(ivs);
                }
            }
        }
    }

    /**
     * Makes the own_N marker visible for each card N whose cown value is "owns". It only ever
     * shows markers and never hides them, which fits cown, where a card moves from "no" to "owns"
     * and never back. Each lookup needs the key seeded by addAllCrd.
     */
    private void updateOwns() {
        if(cown.get("c1").equals("owns")){
            findViewById(R.id.own_1).setVisibility(View.VISIBLE);
        }
        if(cown.get("c2").equals("owns")){
            findViewById(R.id.own_2).setVisibility(View.VISIBLE);
        }
        if(cown.get("c3").equals("owns")){
            findViewById(R.id.own_3).setVisibility(View.VISIBLE);
        }
        if(cown.get("c4").equals("owns")){
            findViewById(R.id.own_4).setVisibility(View.VISIBLE);
        }
        if(cown.get("c5").equals("owns")){
            findViewById(R.id.own_5).setVisibility(View.VISIBLE);
        }
        if(cown.get("c6").equals("owns")){
            findViewById(R.id.own_6).setVisibility(View.VISIBLE);
        }
        if(cown.get("c7").equals("owns")){
            findViewById(R.id.own_7).setVisibility(View.VISIBLE);
        }
        if(cown.get("c8").equals("owns")){
            findViewById(R.id.own_8).setVisibility(View.VISIBLE);
        }
        if(cown.get("c9").equals("owns")){
            findViewById(R.id.own_9).setVisibility(View.VISIBLE);
        }
        if(cown.get("c10").equals("owns")){
            findViewById(R.id.own_10).setVisibility(View.VISIBLE);
        }
        if(cown.get("c11").equals("owns")){
            findViewById(R.id.own_11).setVisibility(View.VISIBLE);
        }
        if(cown.get("c12").equals("owns")){
            findViewById(R.id.own_12).setVisibility(View.VISIBLE);
        }
        if(cown.get("c13").equals("owns")){
            findViewById(R.id.own_13).setVisibility(View.VISIBLE);
        }
        if(cown.get("c14").equals("owns")){
            findViewById(R.id.own_14).setVisibility(View.VISIBLE);
        }
        if(cown.get("c15").equals("owns")){
            findViewById(R.id.own_15).setVisibility(View.VISIBLE);
        }
        if(cown.get("c16").equals("owns")){
            findViewById(R.id.own_16).setVisibility(View.VISIBLE);
        }
        if(cown.get("c17").equals("owns")){
            findViewById(R.id.own_17).setVisibility(View.VISIBLE);
        }
        if(cown.get("c18").equals("owns")){
            findViewById(R.id.own_18).setVisibility(View.VISIBLE);
        }
        if(cown.get("c19").equals("owns")){
            findViewById(R.id.own_19).setVisibility(View.VISIBLE);
        }
        if(cown.get("c20").equals("owns")){
            findViewById(R.id.own_20).setVisibility(View.VISIBLE);
        }
        if(cown.get("c21").equals("owns")){
            findViewById(R.id.own_21).setVisibility(View.VISIBLE);
        }
        if(cown.get("c22").equals("owns")){
            findViewById(R.id.own_22).setVisibility(View.VISIBLE);
        }
        if(cown.get("c23").equals("owns")){
            findViewById(R.id.own_23).setVisibility(View.VISIBLE);
        }
        if(cown.get("c24").equals("owns")){
            findViewById(R.id.own_24).setVisibility(View.VISIBLE);
        }
        if(cown.get("c25").equals("owns")){
            findViewById(R.id.own_25).setVisibility(View.VISIBLE);
        }
        if(cown.get("c26").equals("owns")){
            findViewById(R.id.own_26).setVisibility(View.VISIBLE);
        }
        if(cown.get("c27").equals("owns")){
            findViewById(R.id.own_27).setVisibility(View.VISIBLE);
        }
        if(cown.get("c28").equals("owns")){
            findViewById(R.id.own_28).setVisibility(View.VISIBLE);
        }
        if(cown.get("c29").equals("owns")){
            findViewById(R.id.own_29).setVisibility(View.VISIBLE);
        }
        if(cown.get("c30").equals("owns")){
            findViewById(R.id.own_30).setVisibility(View.VISIBLE);
        }
        if(cown.get("c31").equals("owns")){
            findViewById(R.id.own_31).setVisibility(View.VISIBLE);
        }
        if(cown.get("c32").equals("owns")){
            findViewById(R.id.own_32).setVisibility(View.VISIBLE);
        }
        if(cown.get("c33").equals("owns")){
            findViewById(R.id.own_33).setVisibility(View.VISIBLE);
        }
        if(cown.get("c34").equals("owns")){
            findViewById(R.id.own_34).setVisibility(View.VISIBLE);
        }
        if(cown.get("c35").equals("owns")){
            findViewById(R.id.own_35).setVisibility(View.VISIBLE);
        }
        if(cown.get("c36").equals("owns")){
            findViewById(R.id.own_36).setVisibility(View.VISIBLE);
        }
        if(cown.get("c37").equals("owns")){
            findViewById(R.id.own_37).setVisibility(View.VISIBLE);
        }
        if(cown.get("c38").equals("owns")){
            findViewById(R.id.own_38).setVisibility(View.VISIBLE);
        }
        if(cown.get("c39").equals("owns")){
            findViewById(R.id.own_39).setVisibility(View.VISIBLE);
        }
        if(cown.get("c40").equals("owns")){
            findViewById(R.id.own_40).setVisibility(View.VISIBLE);
        }
        if(cown.get("c41").equals("owns")){
            findViewById(R.id.own_41).setVisibility(View.VISIBLE);
        }
        if(cown.get("c42").equals("owns")){
            findViewById(R.id.own_42).setVisibility(View.VISIBLE);
        }
        if(cown.get("c43").equals("owns")){
            findViewById(R.id.own_43).setVisibility(View.VISIBLE);
        }
        if(cown.get("c44").equals("owns")){
            findViewById(R.id.own_44).setVisibility(View.VISIBLE);
        }
        if(cown.get("c45").equals("owns")){
            findViewById(R.id.own_45).setVisibility(View.VISIBLE);
        }
        if(cown.get("c46").equals("owns")){
            findViewById(R.id.own_46).setVisibility(View.VISIBLE);
        }
        if(cown.get("c47").equals("owns")){
            findViewById(R.id.own_47).setVisibility(View.VISIBLE);
        }
        if(cown.get("c48").equals("owns")){
            findViewById(R.id.own_48).setVisibility(View.VISIBLE);
        }
        if(cown.get("c49").equals("owns")){
            findViewById(R.id.own_49).setVisibility(View.VISIBLE);
        }
        if(cown.get("c50").equals("owns")){
            findViewById(R.id.own_50).setVisibility(View.VISIBLE);
        }
        if(cown.get("c51").equals("owns")){
            findViewById(R.id.own_51).setVisibility(View.VISIBLE);
        }
        if(cown.get("c52").equals("owns")){
            findViewById(R.id.own_52).setVisibility(View.VISIBLE);
        }
        if(cown.get("c53").equals("owns")){
            findViewById(R.id.own_53).setVisibility(View.VISIBLE);
        }
        if(cown.get("c54").equals("owns")){
            findViewById(R.id.own_54).setVisibility(View.VISIBLE);
        }
        if(cown.get("c55").equals("owns")){
            findViewById(R.id.own_55).setVisibility(View.VISIBLE);
        }
        if(cown.get("c56").equals("owns")){
            findViewById(R.id.own_56).setVisibility(View.VISIBLE);
        }
        if(cown.get("c57").equals("owns")){
            findViewById(R.id.own_57).setVisibility(View.VISIBLE);
        }
        if(cown.get("c58").equals("owns")){
            findViewById(R.id.own_58).setVisibility(View.VISIBLE);
        }
        if(cown.get("c59").equals("owns")){
            findViewById(R.id.own_59).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for a card view. Its public form taking one View is what Android requires for
     * a handler named by a layout's onClick attribute. It only asks for confirmation; the view's
     * id decides which card, price and level are passed to pruchase.
     */
    public void cardClick(final View v){
        AlertDialog.Builder set_username=new AlertDialog.Builder(TreeGame.this);
        set_username.setTitle("Get a card.");
        set_username.setIcon(R.drawable.icn);
        // The title and text are fixed and the card's price is not shown. A card that is already
        // owned or costs too much is refused later by pruchase, not by this dialog.
        set_username.setMessage("Confirm to get this card. Can't return");

        set_username.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner goes up before the dispatch. Every path through pruchase dismisses
                // it, either directly or once the card write succeeds.
                progressDialog.show();
                // Prices and levels by card: c1 to c3 cost 200 at level "1", c4 to c17 cost 150 at
                // "2", c18 to c33 cost 100 at "2", c34 to c48 cost 75 at "3", and c49 to c59 cost
                // 50 at "3".
                if(v.getId()==R.id.c1){
                    pruchase("c1",200,"1");
                }else if(v.getId()==R.id.c2){
                    pruchase("c2",200,"1");
                }else if(v.getId()==R.id.c3){
                    pruchase("c3",200,"1");
                }else if(v.getId()==R.id.c4){
                    pruchase("c4",150,"2");
                }else if(v.getId()==R.id.c5){
                    pruchase("c5",150,"2");
                }else if(v.getId()==R.id.c6){
                    pruchase("c6",150,"2");
                }else if(v.getId()==R.id.c7){
                    pruchase("c7",150,"2");
                }else if(v.getId()==R.id.c8){
                    pruchase("c8",150,"2");
                }else if(v.getId()==R.id.c9){
                    pruchase("c9",150,"2");
                }else if(v.getId()==R.id.c10){
                    pruchase("c10",150,"2");
                }else if(v.getId()==R.id.c11){
                    pruchase("c11",150,"2");
                }else if(v.getId()==R.id.c12){
                    pruchase("c12",150,"2");
                }else if(v.getId()==R.id.c13){
                    pruchase("c13",150,"2");
                }else if(v.getId()==R.id.c14){
                    pruchase("c14",150,"2");
                }else if(v.getId()==R.id.c15){
                    pruchase("c15",150,"2");
                }else if(v.getId()==R.id.c16){
                    pruchase("c16",150,"2");
                }else if(v.getId()==R.id.c17){
                    pruchase("c17",150,"2");
                }else if(v.getId()==R.id.c18){
                    // From c18 the price drops to 100 while the level stays "2". Level and price
                    // are passed separately, so neither is worked out from the other.
                    pruchase("c18",100,"2");
                }else if(v.getId()==R.id.c19){
                    pruchase("c19",100,"2");
                }else if(v.getId()==R.id.c20){
                    pruchase("c20",100,"2");
                }else if(v.getId()==R.id.c21){
                    pruchase("c21",100,"2");
                }else if(v.getId()==R.id.c22){
                    pruchase("c22",100,"2");
                }else if(v.getId()==R.id.c23){
                    pruchase("c23",100,"2");
                }else if(v.getId()==R.id.c24){
                    pruchase("c24",100,"2");
                }else if(v.getId()==R.id.c25){
                    pruchase("c25",100,"2");
                }else if(v.getId()==R.id.c26){
                    pruchase("c26",100,"2");
                }else if(v.getId()==R.id.c27){
                    pruchase("c27",100,"2");
                }else if(v.getId()==R.id.c28){
                    pruchase("c28",100,"2");
                }else if(v.getId()==R.id.c29){
                    pruchase("c29",100,"2");
                }else if(v.getId()==R.id.c30){
                    pruchase("c30",100,"2");
                }else if(v.getId()==R.id.c31){
                    pruchase("c31",100,"2");
                }else if(v.getId()==R.id.c32){
                    pruchase("c32",100,"2");
                }else if(v.getId()==R.id.c33){
                    pruchase("c33",100,"2");
                }else if(v.getId()==R.id.c34){
                    // Level "3" starts at c34, at 75 coins each.
                    pruchase("c34",75,"3");
                }else if(v.getId()==R.id.c35){
                    pruchase("c35",75,"3");
                }else if(v.getId()==R.id.c36){
                    pruchase("c36",75,"3");
                }else if(v.getId()==R.id.c37){
                    pruchase("c37",75,"3");
                }else if(v.getId()==R.id.c38){
                    pruchase("c38",75,"3");
                }else if(v.getId()==R.id.c39){
                    pruchase("c39",75,"3");
                }else if(v.getId()==R.id.c40){
                    pruchase("c40",75,"3");
                }else if(v.getId()==R.id.c41){
                    pruchase("c41",75,"3");
                }else if(v.getId()==R.id.c42){
                    pruchase("c42",75,"3");
                }else if(v.getId()==R.id.c43){
                    pruchase("c43",75,"3");
                }else if(v.getId()==R.id.c44){
                    pruchase("c44",75,"3");
                }else if(v.getId()==R.id.c45){
                    pruchase("c45",75,"3");
                }else if(v.getId()==R.id.c46){
                    pruchase("c46",75,"3");
                }else if(v.getId()==R.id.c47){
                    pruchase("c47",75,"3");
                }else if(v.getId()==R.id.c48){
                    pruchase("c48",75,"3");
                }else if(v.getId()==R.id.c49){
                    // From c49, level "3" cards cost 50 coins, the lowest price in the shop.
                    pruchase("c49",50,"3");
                }else if(v.getId()==R.id.c50){
                    pruchase("c50",50,"3");
                }else if(v.getId()==R.id.c51){
                    pruchase("c51",50,"3");
                }else if(v.getId()==R.id.c52){
                    pruchase("c52",50,"3");
                }else if(v.getId()==R.id.c53){
                    pruchase("c53",50,"3");
                }else if(v.getId()==R.id.c54){
                    pruchase("c54",50,"3");
                }else if(v.getId()==R.id.c55){
                    pruchase("c55",50,"3");
                }else if(v.getId()==R.id.c56){
                    pruchase("c56",50,"3");
                }else if(v.getId()==R.id.c57){
                    pruchase("c57",50,"3");
                }else if(v.getId()==R.id.c58){
                    pruchase("c58",50,"3");
                }else if(v.getId()==R.id.c59){
                    pruchase("c59",50,"3");
                }
            }
        });

        // A null listener just closes the dialog, so cancelling leaves the spinner hidden and
        // changes nothing.
        set_username.setNegativeButton("cancel",null);
        set_username.show();
    }

    /**
     * Buys card cname for cost coins and records level lvl. The card must still be "no" in cown
     * and points must cover cost; if not, the spinner is dismissed and a toast explains why. On
     * success, the card record and the new score are written to the database and the screen is
     * updated at once, without waiting for the writes.
     */
    private void pruchase(final String cname, final int cost, final String lvl) {
        if(cown.get(cname).equals("no")){
            if(points>=cost){
                // The record holds lvl and ty. The ty value "owns" is exactly what onCreate's card
                // read checks, so both places must keep the same field name and value.
                Map<String, String> temp = new HashMap<>();
                temp.put("lvl",lvl);
                temp.put("ty","owns");
                // Written at <server>/card_owners/<user>/<cname>, replacing any earlier record for
                // that card; the spinner stays up until this write reports success.
                ServerSide.dbRef.child(GlobalDetails.server).child("card_owners").child(GlobalDetails.ufirename).child(cname).setValue(temp).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only this write's success dismisses the spinner; the score write below
                        // has no listener.
                        progressDialog.dismiss();
                    }
                });
                // Example: with points at 180, buying c4 for 150 leaves 30. A later tap on c1,
                // which costs 200, then fails the points >= cost test and shows "Not enough
                // coins!".
                points-=cost;
                // Marking the card as owned locally means a second purchase of it takes the
                // "Already got the card" branch, even before the server confirms.
                cown.put(cname,"owns");
                updateOwns();
                // Stores the balance computed here as the score, in the same node onCreate reads,
                // so the next visit starts from this value.
                ServerSide.dbRef.child(GlobalDetails.server).child("t_score_points").child(GlobalDetails.ufirename).child("score").setValue(points);

                Toast.makeText(this, "got the card", Toast.LENGTH_SHORT).show();
                // The header is refreshed from the new balance, for example "Card shop - Coins 30"
                // after the example above.
                coinsText.setText("Card shop - Coins "+points);
            }else{
                // A refusal changes neither points nor the database, so the user can tap another
                // card straight away.
                progressDialog.dismiss();
                Toast.makeText(this, "Not enough coins!", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Reached for a card already marked "owns", either by the server read or by an earlier
            // purchase during this visit.
            progressDialog.dismiss();
            Toast.makeText(this, "Already got the card", Toast.LENGTH_SHORT).show();
        }
    }
}
