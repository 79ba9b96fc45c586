/*
 * Shows a clan leaderboard for the current server from two one-time database reads. The
 * competition node sets the header's colour and text when it is switched on. The clan_compet node
 * is ordered by score and split between three podium TextViews and a ListView for the rest. Each
 * entry, on the podium or in the list, opens ClanDetails with the clan's key as the c_name extra.
 * Nothing updates live, because both reads run once per onCreate.
 */
package com.ralretec.omimultiplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class ClanTou extends AppCompatActivity {
    TextView firstPlace, secondPlace, thirdPlace;
    ListView clanList;

    /**
     * Re-applies the immersive flags each time the window regains focus, for example after the
     * rules dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(//Hide at the start
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_tou);
        getSupportActionBar().hide();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        clanList = findViewById(R.id.cln_lb);
        firstPlace = findViewById(R.id.f_place);
        secondPlace = findViewById(R.id.s_place);
        thirdPlace = findViewById(R.id.t_place);

        TextView c = findViewById(R.id.com_rules);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder a = new AlertDialog.Builder(ClanTou.this);
                a.setTitle("Competition rules and Price");
                a.setIcon(R.drawable.thir_tr);
                a.setMessage("Winner gets 4000 points\n\nWhile you play a match there shouldn't be a member in the same clan with you in the opponent team.\nYour team partner must be in the same clan with you.\nNo matter what reason you are unable to renew the round");
                a.show();
            }
        });

        // on and start are compared as strings; any value of on other than "yes" leaves the header
        // as the layout set it.
        ServerSide.dbRef.child(GlobalDetails.server).child("competition").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    HashMap p = (HashMap) snapshot.getValue();
                    if (p.get("on").toString().equals("yes")){
                        TextView title = findViewById(R.id.lbord);
                        title.setBackgroundColor(Color.parseColor("#09f2a1"));
                        if (p.get("start").toString().equals("yes")){
                            title.setText("Lead board - competition has started");
                        }else{
                            title.setText("Lead board - competition has not started");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        ServerSide.dbRef.child(GlobalDetails.server).child("clan_compet").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Each child is a clan map keyed by clan id, holding at least c_name and
                    // score.
                    HashMap h = (HashMap) snapshot.getValue();

                    Set k = h.keySet();
                    Iterator l = k.iterator();

                    // clans grouped by score
                    TreeMap<Integer, ArrayList<HashMap>> clansByScore = new TreeMap<Integer, ArrayList<HashMap>>();

                    while (l.hasNext()) {
                        String ll = l.next().toString();
                        HashMap hj = (HashMap) h.get(ll);
                        // The key is copied into the map so that it stays with the clan after
                        // grouping.
                        hj.put("id", ll);

                        // score is parsed as an int; a non-integer string makes Integer.parseInt
                        // throw NumberFormatException inside this callback.
                        if (!clansByScore.containsKey(Integer.parseInt(hj.get("score").toString()))) {
                            ArrayList<HashMap> jj = new ArrayList<HashMap>();
                            jj.add(hj);
                            clansByScore.put(Integer.parseInt(hj.get("score").toString()), jj);
                        } else {
                            clansByScore.get(Integer.parseInt(hj.get("score").toString())).add(hj);
                        }

                    }

                    final ArrayList<String> y = new ArrayList<String>();
                    final ArrayList<String> id_list = new ArrayList<String>();


                    // Highest score first. Example: scores 80, 80, 50 and 20 give the two 80s
                    // first and second place, in the order the HashMap yields them, then 50 third,
                    // and 20 becomes list row 0.
                    Set scores = clansByScore.descendingKeySet();

                    // Counts ranks across all clans, so tied clans still take separate podium
                    // places.
                    int h_nu = 0;

                    Iterator scoreIter = scores.iterator();

                    while (scoreIter.hasNext()) {

                        int score = (int) scoreIter.next();

                        for (HashMap clan : clansByScore.get(score)) {

                            if (h_nu == 0) {

                                firstPlace.setText(clan.get("c_name") + "\n" + clan.get("score"));

                                // Captured for each clan, so each podium view opens the clan it
                                // shows.
                                String cid = clan.get("id").toString();

                                firstPlace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(ClanTou.this, ClanDetails.class).putExtra("c_name", cid));

                                    }
                                });


                            } else if (h_nu == 1) {

                                secondPlace.setText(clan.get("c_name") + "\n" + clan.get("score"));

                                String cid = clan.get("id").toString();

                                secondPlace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(ClanTou.this, ClanDetails.class).putExtra("c_name", cid));

                                    }
                                });


                            } else if (h_nu == 2) {

                                thirdPlace.setText(clan.get("c_name") + "\n" + clan.get("score"));

                                String cid = clan.get("id").toString();

                                thirdPlace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(ClanTou.this, ClanDetails.class).putExtra("c_name", cid));

                                    }
                                });


                            } else {

                                // y and id_list are filled together, so a row's position in the
                                // list indexes its id.
                                y.add(clan.get("c_name") + " - " + clan.get("score"));

                                id_list.add(clan.get("id").toString());


                            }


                            h_nu++;

                        }


                    }

                    // With fewer than four clans the list is empty; with fewer than three, the
                    // unused podium views keep what the layout set.
                    clanList.setAdapter(new ArrayAdapter(ClanTou.this, R.layout.custom_list_highlit, y));

                    clanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            startActivity(new Intent(ClanTou.this, ClanDetails.class).putExtra("c_name", id_list.get(position)));

                        }
                    });


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }
}
