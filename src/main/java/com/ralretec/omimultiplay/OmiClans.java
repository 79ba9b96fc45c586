/*
 * Drives the clans screen: it lists the top clans by points, lets a qualified player create a
 * clan, opens the player's own clan, and lets a player leave one. Every server access is a
 * one-shot Firebase read whose callback does the next read or write, so each flow is a chain of
 * nested listeners keyed by GlobalDetails.server and GlobalDetails.ufirename. Two competition
 * flags loaded in onCreate gate leaving. Clan data lives in three places that the create and leave
 * flows keep in step: clan_names/<name>, clan_dets/<name>, and the player's
 * gamers/<ufirename>/clan_id.
 */
package com.ralretec.omimultiplay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import java.util.TreeMap;

public class OmiClans extends AppCompatActivity  {

    /**
     * List view that receives the ClanItem adapter once the ranking query returns.
     */
    private ListView cset;
    /**
     * Both flags start false and turn true only when the matching competition node reads exactly
     * "yes"; leaving is blocked if either is true.
     */
    boolean competitionStarted;
    boolean competitionActive;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.scene_trans_back_in,R.anim.scene_trans_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omi_clans);
        getSupportActionBar().hide();
        Button btn_create_clan=findViewById(R.id.btn_create_clan);
        Button btn_goto_myclan=findViewById(R.id.btn_goto_myclan);
        // The competition start and on reads run in parallel and are not awaited; until their
        // callbacks run, both flags keep their false default.
        ServerSide.dbRef.child(GlobalDetails.server).child("competition").child("start").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // Only the string "yes" sets the flag; any other value, or a missing node,
                    // leaves it false.
                    if(snapshot.getValue().equals("yes")){
                        competitionStarted=true;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        ServerSide.dbRef.child(GlobalDetails.server).child("competition").child("on").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    if(snapshot.getValue().equals("yes")){
                        competitionActive=true;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        btn_goto_myclan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clan_id stored under the player is the clan's key under clan_dets, so it is
                // passed as c_name just as ClanItem passes r_name; no pos extra is sent from here.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            Intent i=new Intent(OmiClans.this,ClanDetails.class);
                            i.putExtra("c_name",snapshot.getValue().toString());
                            startActivity(i);
                        }else{
                            Toast.makeText(OmiClans.this,"You are not in a clan yet",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
        btn_create_clan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Both bounds are strict: 1500 wins with 3001 played rounds is still refused,
                    // as is 1501 wins with 3000 played.
                    if(GlobalDetails.wins>1500 && GlobalDetails.tots>3000) {
                        // ufirename is the player's key under gamers; without it none of the clan
                        // paths below can be built.
                        if(GlobalDetails.ufirename!=null && !GlobalDetails.ufirename.isEmpty()) {
                            // myClId is both checked here and written on success, so a player who
                            // already has a clan_id cannot create a second clan.
                            DatabaseReference myClId = ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id");
                            myClId.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {
                                        // A second check on m_clan_id; a player who has either
                                        // clan_id or m_clan_id is told they are already in a clan.
                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("m_clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (!snapshot.exists()) {
                                                    AlertDialog.Builder build = new AlertDialog.Builder(OmiClans.this);
                                                    build.setIcon(R.drawable.icn);
                                                    build.setTitle("Create a clan");
                                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                    View layout = inflater.inflate(R.layout.custome_enter_one, null);
                                                    build.setView(layout);
                                                    final EditText cName = layout.findViewById(R.id.pin_id);
                                                    cName.setHint("clan name");
                                                    cName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                                    cName.setBackgroundColor(Color.parseColor("#55000000"));
                                                    build.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // Validation is nested so each failure shows its own
                                                            // toast and nothing is written to the server.
                                                            if (cName.getText() != null) {
                                                                String clanName = cName.getText().toString();
                                                                if (!clanName.isEmpty()) {
                                                                    // The name becomes a child key under clan_names and
                                                                    // clan_dets, and Firebase Realtime Database keys may
                                                                    // not contain . # $ [ ] or /, so e.g. "Red.Lions" is
                                                                    // refused here with a toast.
                                                                    if (!clanName.contains(".") && !clanName.contains("[") && !clanName.contains("]") && !clanName.contains("/") && !clanName.contains("#") && !clanName.contains("[") && !clanName.contains("$")) {
                                                                        DatabaseReference db_clNames=ServerSide.dbRef.child(GlobalDetails.server).child("clan_names");
                                                                        db_clNames.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapClan) {
                                                                                // With no clan_names node there is nothing to clash
                                                                                // with, so the else branch below writes the same
                                                                                // records without a name check.
                                                                                if(snapClan.exists()) {
                                                                                    HashMap clans = (HashMap) snapClan.getValue();
                                                                                    boolean alreadytaken = false;
                                                                                    // Comparison is exact and case-sensitive: if "Lions"
                                                                                    // exists, "lions" is still accepted.
                                                                                    for (Object fromServer : clans.keySet()) {
                                                                                        String name = (String) fromServer;
                                                                                        if (clanName.equals(name)) {
                                                                                            alreadytaken = true;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    if (!alreadytaken) {
                                                                                        // The name is reserved under clan_names with the
                                                                                        // creator's email, then the clan record and the
                                                                                        // player's clan_id are written; these are separate
                                                                                        // writes issued one after another.
                                                                                        db_clNames.child(clanName).setValue(GlobalDetails.email);
                                                                                        HashMap hp = new HashMap<>();
                                                                                        hp.put("creater", GlobalDetails.made_name);
                                                                                        hp.put("leader", GlobalDetails.email);
                                                                                        // The join code is the current minute and second,
                                                                                        // e.g. a clan created at 14:07:45 gets "0745".
                                                                                        hp.put("join_code", new SimpleDateFormat("mmss").format(new Date()));
                                                                                        hp.put("c_name", clanName);
                                                                                        HashMap members = new HashMap<>();
                                                                                        // Members are a map from each player's ufirename to
                                                                                        // their user name; the creator is the first entry,
                                                                                        // and ClanItem shows the map's size as the member
                                                                                        // count.
                                                                                        members.put(GlobalDetails.ufirename, GlobalDetails.user_name);
                                                                                        hp.put("members", members);
                                                                                        // kata starts as the string "0"; the clan list below
                                                                                        // skips clans whose kata is not above 0, so a new
                                                                                        // clan does not appear there until it earns points.
                                                                                        hp.put("kata", "0");
                                                                                        hp.put("winning_tournemtns", "0");
                                                                                        // Creation time in epoch milliseconds.
                                                                                        hp.put("st_date", new Date().getTime());
                                                                                        // Linking the player to the clan makes later create
                                                                                        // attempts fail the clan_id check and lets the go-to
                                                                                        // and leave buttons find the clan.
                                                                                        myClId.setValue(clanName);
                                                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(clanName).setValue(hp);
                                                                                        Toast.makeText(OmiClans.this, "Clan has been created.. Gather 11 more friends", Toast.LENGTH_SHORT).show();
                                                                                    } else {
                                                                                        Toast.makeText(OmiClans.this, "Name is already taken", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                }else{
                                                                                    // Same records as the branch above, written because
                                                                                    // no clan names exist yet.
                                                                                    db_clNames.child(clanName).setValue(GlobalDetails.email);
                                                                                    HashMap hp = new HashMap<>();
                                                                                    hp.put("creater", GlobalDetails.made_name);
                                                                                    hp.put("leader", GlobalDetails.email);
                                                                                    hp.put("c_name", clanName);
                                                                                    hp.put("join_code", new SimpleDateFormat("mmss").format(new Date()));
                                                                                    HashMap members = new HashMap<>();
                                                                                    members.put(GlobalDetails.ufirename, GlobalDetails.user_name);
                                                                                    hp.put("members", members);
                                                                                    hp.put("kata", "0");
                                                                                    hp.put("winning_tournemtns", "0");
                                                                                    hp.put("st_date", new Date().getTime());
                                                                                    myClId.setValue(clanName);
                                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(clanName).setValue(hp);
                                                                                    Toast.makeText(OmiClans.this, "Clan has been created.. Gather 11 more friends", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }


                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });

                                                                    } else {
                                                                        Toast.makeText(OmiClans.this, "[,],.,#,$,/ Don't use these symbols. ", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(OmiClans.this, "Don't put empty", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(OmiClans.this, "Don't put empty", Toast.LENGTH_SHORT).show();
                                                            }

                                                        }

                                                    });
                                                    build.show();
                                                } else {
                                                    Toast.makeText(OmiClans.this, "You are already involved with a clan", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                    } else {
                                        Toast.makeText(OmiClans.this, "You are already involved with a clan", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }else{
                            Toast.makeText(OmiClans.this, "Log again!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(OmiClans.this, "Must have at least 1500 winning rounds and 3000 played rounds to create a clan", Toast.LENGTH_LONG).show();
                    }
            }
        });

        Button rm_cln=findViewById(R.id.btn_remove_clan);
        rm_cln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder leaveBuild=new AlertDialog.Builder(OmiClans.this);
                leaveBuild.setTitle("Confirm");
                leaveBuild.setMessage("You want to leave the clan?");
                leaveBuild.setIcon(R.drawable.icn);
                leaveBuild.setNegativeButton("no",null);
                leaveBuild.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving is allowed only when neither competition flag was set by the
                        // reads in onCreate.
                        if(!competitionStarted && !competitionActive) {
                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapClan) {
                                    if (snapClan.exists()) {
                                        // Reads the members of the clan named by the player's
                                        // clan_id.
                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(snapClan.getValue().toString()).child("members").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapmems) {
                                                if (snapmems.exists()) {
                                                    // The count includes the leaving player, so 1 means
                                                    // they are the only member.
                                                    int mem_count = ((HashMap) snapmems.getValue()).size();
                                                    // last member leaving removes the whole clan
                                                    if (mem_count == 1) {
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(snapClan.getValue().toString()).removeValue();
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_names").child(snapClan.getValue().toString()).removeValue();
                                                    } else {
                                                        // With two or more members, e.g. {you, friend}, only
                                                        // the leaving player's entry is removed and the clan
                                                        // stays.
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(snapClan.getValue().toString()).child("members").child(GlobalDetails.ufirename).removeValue();
                                                    }
                                                }
                                                // The player's clan_id is cleared in every case,
                                                // even when the clan has no members node, so the
                                                // player is always free to create or join again.
                                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").removeValue();
                                                Toast.makeText(OmiClans.this, "Left the clan", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    } else {
                                        Toast.makeText(OmiClans.this, "You are not in a clan yet", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }else{
                            Toast.makeText(OmiClans.this, "Can't leave during the competition", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                leaveBuild.show();
            }
        });


        cset=findViewById(R.id.clan_set);

        // The progress dialog stays up until the ranking query's data callback dismisses it in
        // either branch.
        ProgressDialog pd=new ProgressDialog(this);
        pd.setTitle("wait...");
        pd.setIcon(R.drawable.icn);
        pd.show();
        // The server returns the last 20 clans by its own ordering of kata; the client then sorts
        // them numerically itself.
        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").orderByChild("kata").limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapclans) {
                if(snapclans.exists()){
                    ArrayList clanlist = new ArrayList();
                    HashMap getClans=(HashMap)snapclans.getValue();
                    TreeMap kataCount=new TreeMap();
                    for(Object c_name:getClans.keySet()){
                        String n=c_name.toString();
                        HashMap onec=(HashMap)getClans.get(n);
                        // The database key is copied into the record as r_name, which ClanItem
                        // uses to open details and the leave flow's paths rely on.
                        onec.put("r_name",n);
                        if(onec.get("kata")!=null) {
                            int kc = Integer.parseInt(onec.get("kata").toString());
                            // Clans without kata, or with kata 0 or less, are left out of the list
                            // and get no rank in cpos.
                            if(kc>0) {
                                // Clans are grouped by equal kata so ties stay together in one
                                // list.
                                if (!kataCount.containsKey(kc)) {
                                    ArrayList oneclan = new ArrayList();
                                    oneclan.add(onec);
                                    kataCount.put(kc, oneclan);
                                } else {
                                    ArrayList oneclan = (ArrayList) kataCount.get(kc);
                                    oneclan.add(onec);
                                    kataCount.put(kc, oneclan);
                                }
                            }
                        }
                    }
                    // cpos is a shared map from a clan's key to its rank text; it is created on
                    // first use and updated, not cleared, on each load.
                    if(GlobalDetails.cpos==null){
                        GlobalDetails.cpos=new HashMap<>();
                    }
                    int ps=0;
                    // Walking the kata groups highest first gives ranks starting at 1; ties get
                    // consecutive ranks in HashMap order, e.g. B with 500 and A and C with 300
                    // become 1, then 2 and 3.
                    for(Object kata:kataCount.descendingMap().values()) {
                        ArrayList cl = (ArrayList) kata;
                        for(Object clandec:cl) {
                            HashMap clnv= (HashMap) clandec;
                            ps++;
                            clanlist.add(clnv);
                            GlobalDetails.cpos.put(clnv.get("r_name").toString(),ps+"");
                        }
                    }

                    // clanlist is in rank order, so ClanItem's position i+1 matches the rank
                    // stored in cpos.
                    cset.setAdapter(new ClanItem(OmiClans.this,clanlist));
                    pd.dismiss();
                }
                else{
                    pd.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
