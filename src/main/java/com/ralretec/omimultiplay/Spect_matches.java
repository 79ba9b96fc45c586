/*
 * Shows a live, read-only view of one four-player card game room to a spectator, along with a
 * shared spectator chat. onCreate reads the room id from the launching intent and announces the
 * viewer in the room's spectator node. It then wires database listeners: setPlayer for each seat's
 * name, avatar and played card, and otherRetrieves for the trump suit, scores and round counters.
 * A further listener on the spectator node feeds the chat list. Every listener writes into fields
 * shared by the activity, and setStat rebuilds the status line from them after any change;
 * persistent listeners are kept in three maps so onDestroy can detach each one from the same path.
 */
package com.ralretec.omimultiplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.techClasses.CircleTransform;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Spect_matches extends AppCompatActivity {
    /**
     * Status line and the four seat name labels, in north, east, south, west order.
     */
    TextView stat, nn, en, sn, wn;
    ImageView nimg, eimg, simg, wimg;
    /**
     * Slots for the card each seat has played; vanishCards hides all four again when a trick is
     * cleared.
     */
    ImageView nc, ec, sc, wc;
    /**
     * Kept so onDestroy can detach the chat listener from the spectator node.
     */
    ValueEventListener spect_msgs;
    /**
     * Backing list for cms; each entry is one spectator's map with the un, message and img keys.
     */
    ArrayList<HashMap<String, String>> msl;
    CustomeMsgAdapter cms;
    /**
     * Seat display names filled by setPlayer; each stays null until that seat's profile read
     * returns.
     */
    String n_name, e_name, s_name, w_name;
    /**
     * Maps a seat name to that seat's card listener, so onDestroy can detach it from side/card.
     */
    HashMap<String, ValueEventListener> lset;
    /**
     * Maps a seat name to its message_1 listener; it is filled only for the two staff accounts
     * checked by name.
     */
    HashMap<String, ValueEventListener> mlset;
    /**
     * Keyed by listener rather than by path, so several listeners can share one child name; the
     * value is the child of the room node that the listener is attached to.
     */
    HashMap<ValueEventListener, String> olset;
    /**
     * The viewer's own avatar URL, written with every chat message; it stays null until the
     * startup img read finds a value.
     */
    String imgurl;
    /**
     * Room id from the gamers_room_id extra; it is still null if the screen closed on restrict
     * before reading it.
     */
    String grid;
    /**
     * Latest card_on_board count; the card listeners use it to decide whether the table must be
     * cleared.
     */
    int x;
    /**
     * Round wins for the north-south and east-west partnerships, recomputed from results on every
     * change.
     */
    int nsw = 0, eww = 0;
    /**
     * Counters shown by setStat, kept as strings just as they are read; the defaults show round 1
     * of 0 until the database answers.
     */
    String tot_rounds="0", curr_round="1", sub_c_round="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spect_matches);
        lset = new HashMap<>();
        mlset = new HashMap<>();
        olset = new HashMap<>();
        stat = findViewById(R.id.spect_game_status);
        msl = new ArrayList<>();
        cms = new CustomeMsgAdapter();
        // Returning here skips every listener, so nothing is attached for onDestroy to remove.
        if (GlobalDetails.restrict) {
            finish();
            return;
        }
        // Flagged accounts are made to crash.
        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("errr").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Any value at this user's errr node is enough, and the exception is thrown inside
                // the database callback.
                if (snapshot.exists()) {
                    throw new NullPointerException("errrrrrrrr");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        Intent intent = getIntent();
        grid = intent.getStringExtra("gamers_room_id");
        nn = findViewById(R.id.north_name);
        en = findViewById(R.id.east_name);
        sn = findViewById(R.id.south_name);
        wn = findViewById(R.id.west_name);
        nimg = findViewById(R.id.north_man);
        eimg = findViewById(R.id.east_man);
        simg = findViewById(R.id.south_man);
        wimg = findViewById(R.id.west_man);
        nc = findViewById(R.id.north_card);
        ec = findViewById(R.id.east_card);
        sc = findViewById(R.id.south_card);
        wc = findViewById(R.id.west_card);
        // This room's node; every seat, trump, score and round listener hangs off it.
        final DatabaseReference gamers_rooms = ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(grid);
        // Reads the viewer's avatar once, and writes the viewer's spectator entry only when that
        // avatar exists; without it imgurl stays null.
        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("img").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The two staff accounts checked by name watch without adding a spectator
                    // entry.
                    if (!GlobalDetails.ufirename.equals("Site Admin+admin@mail*example")) {
                        if (!GlobalDetails.ufirename.equals("Game Moderator+moderator@mail.example")) {
                            imgurl = snapshot.getValue().toString();
                            // Spectator entry keyed by the viewer's id, holding un, the entry
                            // message and img; other spectators see it through the spectator-node
                            // listener.
                            DatabaseReference refrnce = ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(grid).child(GlobalDetails.ufirename);
                            refrnce.child("un").setValue(GlobalDetails.made_name);
                            refrnce.child("message").setValue(GlobalDetails.entryMessage);
                            refrnce.child("img").setValue(imgurl);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // The four seat reads are independent and may finish in any order, so setStat can run
        // while some names are still unset.
        setPlayer(gamers_rooms, "north");
        setPlayer(gamers_rooms, "east");
        setPlayer(gamers_rooms, "south");
        setPlayer(gamers_rooms, "west");
        otherRetrieves(gamers_rooms);
        // Fires on any change under the room's spectator node, including this viewer's own writes.
        spect_msgs = ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(grid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot s) {
                if (s.exists()) {
                    // The list is rebuilt from scratch, so a removed spectator disappears; row
                    // order follows the map's iteration, not posting time.
                    msl.clear();
                    // Each child of the spectator node becomes one row holding that spectator's
                    // un, message and img.
                    HashMap<String, HashMap<String, String>> mm = (HashMap<String, HashMap<String, String>>) s.getValue();
                    for (HashMap<String, String> m_hsm : mm.values()) {
                        msl.add(m_hsm);
                    }
                    // Refreshes the dialog list too when it is open, since the dialog shares cms.
                    cms.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Opens a dialog that lists spectator messages and has a box for sending one.
        findViewById(R.id.spect_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(Spect_matches.this);
                View vp = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_commnets, null);
                dlg.setView(vp);
                dlg.setTitle("Spect messages");
                dlg.setIcon(R.drawable.spect_eye);
                ListView comment_list = vp.findViewById(R.id.comment_list);
                // The same adapter is reused each time, so the list keeps updating while the
                // dialog is open.
                comment_list.setAdapter(cms);
                final EditText commnt = vp.findViewById(R.id.commment_text);
                commnt.setHint("Message");
                Button send_commnet = vp.findViewById(R.id.send_commnet);
                send_commnet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty text is ignored; text made only of spaces is still sent.
                        if (!commnt.getText().toString().isEmpty()) {
                            // Overwrites the viewer's single entry, so each spectator shows only
                            // their latest message; un and img are written again in case the
                            // startup read never created the entry.
                            DatabaseReference refrnce = ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(grid).child(GlobalDetails.ufirename);
                            refrnce.child("un").setValue(GlobalDetails.made_name);
                            refrnce.child("message").setValue(commnt.getText().toString());
                            refrnce.child("img").setValue(imgurl);
                            // Also appends every message, followed by a space and the sender's
                            // display name, as a new pushed child under amsg/spect_msgs for this
                            // user; nothing here ever clears that log.
                            ServerSide.dbRef.child(GlobalDetails.server).child("amsg").child("spect_msgs").child(GlobalDetails.ufirename).push().setValue(commnt.getText().toString()+" "+GlobalDetails.made_name);
                            // The field is cleared only after the writes above, which read the
                            // text three times.
                            commnt.setText("");
                        }
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Registers the room-wide listeners for trump suit, match results, total rounds, game round
     * and match round; all of them except the one-time total-rounds read are persistent and
     * recorded in olset.
     */
    private void otherRetrieves(DatabaseReference gamers_rooms) {
        final ImageView tru = findViewById(R.id.spect_trumps);
        // The trump value is matched against four suit strings, each mapped to its suit drawable;
        // any other value shows the icn image.
        olset.put(gamers_rooms.child("thurumpu").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String trmp = snapshot.getValue().toString();
                    if (trmp.equals("රුවිත")) {
                        Picasso.get().load(R.drawable.diamond).into(tru);
                    } else if (trmp.equals("කලාබර")) {
                        Picasso.get().load(R.drawable.clubs).into(tru);
                    } else if (trmp.equals("හාරත")) {
                        Picasso.get().load(R.drawable.heart).into(tru);
                    } else if (trmp.equals("ඉස්කෝප්ප")) {
                        Picasso.get().load(R.drawable.spades).into(tru);
                    } else {
                        Picasso.get().load(R.drawable.icn).into(tru);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "thurumpu");
        olset.put(gamers_rooms.child("thurumpu").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String trmp = snapshot.getValue().toString();
                    if (trmp.equals("රුවිත")) {
                        Picasso.get().load(R.drawable.diamond).into(tru);
                    } else if (trmp.equals("කලාබර")) {
                        Picasso.get().load(R.drawable.clubs).into(tru);
                    } else if (trmp.equals("හාරත")) {
                        Picasso.get().load(R.drawable.heart).into(tru);
                    } else if (trmp.equals("ඉස්කෝප්ප")) {
                        Picasso.get().load(R.drawable.spades).into(tru);
                    } else {
                        Picasso.get().load(R.drawable.icn).into(tru);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "thurumpu");
        // Recounts the partnership wins from the whole results list on every change.
        olset.put(gamers_rooms.child("results").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    try {
                        HashMap<String, String> p_prfnc = new HashMap<>();
                        // Read as a list of rounds, each a list of strings; a database list with
                        // gaps in its indexes yields null entries, which the checks below skip.
                        ArrayList<ArrayList<String>> results = (ArrayList<ArrayList<String>>) snapshot.getValue();
                        // Reset before counting, so repeated events never add to earlier totals.
                        nsw = eww = 0;
                        for (ArrayList<String> ml : results) {
                            int east_west = 0;
                            int north_south = 0;
                            if (ml != null) {
                                // Rounds with fewer than seven entries are not scored for either
                                // side.
                                if (ml.size() >= 7) {
                                    // Each non-null entry that contains north adds to north_south,
                                    // and every other entry adds to east_west.
                                    for (String pl : ml) {
                                        if (pl != null) {
                                            if (pl.contains("north")) {
                                                north_south++;
                                            } else {
                                                east_west++;
                                            }
                                        }
                                    }
                                    // The larger count wins the round and a tie credits neither;
                                    // for example, five north entries against three others add one
                                    // to nsw.
                                    if (north_south > east_west) {
                                        nsw++;
                                    } else if (east_west > north_south) {
                                        eww++;
                                    }
                                }
                            }
                        }
                        // Reached only when the whole list was counted without an exception.
                        setStat();
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "results");
        // Total rounds is read once, so a later change to game_rounds is not shown.
        gamers_rooms.child("game_rounds").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    tot_rounds = snapshot.getValue().toString();
                    setStat();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // game_set holds the current game round shown before the total rounds.
        olset.put(gamers_rooms.child("game_set").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    curr_round = snapshot.getValue().toString();
                    setStat();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "game_set");
        // sub_set holds the match round, shown by setStat against a fixed total of 8.
        olset.put(gamers_rooms.child("sub_set").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    sub_c_round = snapshot.getValue().toString();
                    setStat();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "sub_set");
    }

    /**
     * Builds both status lines from the shared fields, so any listener can call it in any order.
     * The scores read as north and south against east and west.
     */
    private void setStat() {
        stat.setText("Game round : " + curr_round + " / " + tot_rounds + "  ,  match round : " + sub_c_round + " / 8\n" +
                n_name + ", " + s_name + " : " + nsw + "  -  " + e_name + ", " + w_name + " : " + eww);
    }

    /**
     * Wires one seat: a one-time read of the seat and its gamer profile for name and avatar, a
     * persistent card listener, a card_on_board listener, and for staff accounts a listener on the
     * seat's message_1.
     */
    private void setPlayer(DatabaseReference gamers_rooms, String side) {
        gamers_rooms.child(side).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snap) {
                if (snap.exists()) {
                    try {
                        HashMap<String, Object> player = (HashMap<String, Object>) snap.getValue();
                        // The seat node stores only gamer_id; name, avatar and email come from
                        // that gamer's profile node.
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(player.get("gamer_id").toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    HashMap<String, Object> pl = (HashMap<String, Object>) snapshot.getValue();
                                    if (side.equals("north")) {
                                        n_name = pl.get("maid_name").toString();
                                        nn.setText(n_name);
                                        Picasso.get().load(Uri.parse(pl.get("img").toString())).fit().centerInside().into(nimg);
                                    } else if (side.equals("east")) {
                                        e_name = pl.get("maid_name").toString();
                                        en.setText(e_name);
                                        Picasso.get().load(Uri.parse(pl.get("img").toString())).fit().centerInside().into(eimg);
                                    } else if (side.equals("south")) {
                                        s_name = pl.get("maid_name").toString();
                                        sn.setText(s_name);
                                        Picasso.get().load(Uri.parse(pl.get("img").toString())).fit().centerInside().into(simg);
                                    } else if (side.equals("west")) {
                                        w_name = pl.get("maid_name").toString();
                                        wn.setText(w_name);
                                        Picasso.get().load(Uri.parse(pl.get("img").toString())).fit().centerInside().into(wimg);
                                    }
                                    // Refreshes the status line with the newly known name.
                                    setStat();
                                    if (GlobalDetails.bfrom.containsKey(pl.get("email").toString().replaceAll(Pattern.quote("."), "*"))) {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    } catch (Exception e) {
                        // Any failure while reading the seat, such as a missing gamer_id, deletes
                        // the whole room node before leaving.
                        gamers_rooms.removeValue();
                        Toast.makeText(Spect_matches.this, "Can't spect that", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // The seat's card value is parsed as an int and used directly as a drawable resource id.
        DatabaseReference dr = gamers_rooms.child(side).child("card");
        ValueEventListener l =new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String card = snapshot.getValue().toString();
                    final Animation spawn = AnimationUtils.loadAnimation(Spect_matches.this, R.anim.spawn);
                    final Animation van = AnimationUtils.loadAnimation(Spect_matches.this, R.anim.vanish);
                    // With fewer than three cards counted on the board the new card is simply
                    // shown; at three or more, a table clear is scheduled to follow this card's
                    // spawn animation.
                    if (card != null) {
                        if (side.equals("north")) {
                            nc.setVisibility(View.VISIBLE);
                            if (x < 3) {
                                nc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(nc);
                            } else {
                                // vanishCards attaches to this spawn animation, so all four slots
                                // fade only after the new card has appeared.
                                vanishCards(spawn, van);
                                nc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(nc);
                            }
                        } else if (side.equals("east")) {
                            ec.setVisibility(View.VISIBLE);
                            if (x < 3) {
                                ec.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(ec);
                            } else {
                                vanishCards(spawn, van);
                                ec.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(ec);
                            }
                        } else if (side.equals("south")) {
                            sc.setVisibility(View.VISIBLE);
                            if (x < 3) {
                                sc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(sc);
                            } else {
                                vanishCards(spawn, van);
                                sc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(sc);
                            }
                        } else if (side.equals("west")) {
                            wc.setVisibility(View.VISIBLE);
                            if (x < 3) {
                                wc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(wc);
                            } else {
                                vanishCards(spawn, van);
                                wc.startAnimation(spawn);
                                Picasso.get().load(Integer.parseInt(card)).into(wc);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Registered here and stored in lset at the end, rather than in olset.
        dr.addValueEventListener(l);
        // Registered once per seat, so four listeners on the same counter all write x.
        olset.put(gamers_rooms.child("card_on_board").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // A missing node means an empty board, so x goes back to 0.
                    x = Integer.parseInt(snapshot.getValue().toString());
                } else {
                    x = 0;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), "card_on_board");
        // Admin accounts also see each player's own messages.
        if (GlobalDetails.ufirename.equals("Site Admin+admin@mail*example")
                || GlobalDetails.ufirename.equals("Game Moderator+moderator@mail.example")) {
            // The seat's message_1 text is shown after that seat's name in its label.
            DatabaseReference msgRef = gamers_rooms.child(side).child("message_1");
            ValueEventListener lm = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snap) {
                    if (snap.exists()) {
                        String smMsg = snap.getValue().toString();
                        if (smMsg != null) {
                            if (side.equals("north")) {
                                // The label is rebuilt from the stored name each time, so only the
                                // latest message shows.
                                nn.setText(n_name+" : "+smMsg);
                            } else if (side.equals("east")) {
                                en.setText(e_name+" : "+smMsg);
                            } else if (side.equals("south")) {
                                sn.setText(s_name+" : "+smMsg);
                            } else if (side.equals("west")) {
                                wn.setText(w_name+" : "+smMsg);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
            msgRef.addValueEventListener(lm);
            // Stored by seat so onDestroy can remove it from the same path.
            mlset.put(side, lm);
        }
        // Lets onDestroy detach the card listener from side/card.
        lset.put(side, l);
    }

    /**
     * Schedules the table clear: when spawn ends, all four card slots play van, and when van ends
     * they are hidden. Nothing happens until spawn has been started on a view.
     */
    private void vanishCards(final Animation spawn, final Animation van) {
        spawn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nc.startAnimation(van);
                ec.startAnimation(van);
                sc.startAnimation(van);
                wc.startAnimation(van);
                // The end listener is attached right after van starts, before it can finish, so it
                // still runs when van ends.
                van.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE keeps each slot's space in the layout, and the next card
                        // listener sets its slot VISIBLE again.
                        nc.setVisibility(View.INVISIBLE);
                        ec.setVisibility(View.INVISIBLE);
                        sc.setVisibility(View.INVISIBLE);
                        wc.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // However the screen ends (Back, a blocked player, an error), it stops watching and leaves.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A restricted user's screen closes before it has a room.
        if (grid == null) return;
        // Each listener is detached from the child named in olset, built from the same root,
        // server and room id used when it was added.
        for (ValueEventListener o : olset.keySet()) {
            ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(grid).child(olset.get(o)).removeEventListener(o);
        }
        // Stops chat updates for this screen.
        ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(grid).removeEventListener(spect_msgs);
        // Card listeners are removed by seat from side/card, matching where setPlayer attached
        // them.
        for (String p : lset.keySet()) {
            ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(grid).child(p).child("card").removeEventListener(lset.get(p));
        }
        for (String q : mlset.keySet()) {
            ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(grid).child(q).child("message_1").removeEventListener(mlset.get(q));
        }
        // Deletes the viewer's spectator entry so other spectators no longer list it; staff
        // accounts never wrote one.
        ServerSide.dbRef.child(GlobalDetails.server).child("spect_games").child(grid).child(GlobalDetails.ufirename).removeValue();
    }

    /**
     * Turns msl rows into the custome_score layout: name and message on one line, next to a
     * circular avatar.
     */
    class CustomeMsgAdapter extends ArrayAdapter<HashMap<String, String>> {
        CustomeMsgAdapter() {
            // Backed by msl itself, so refilling msl and calling notifyDataSetChanged updates
            // every list using it.
            super(Spect_matches.this, R.layout.custome_score, msl);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custome_score, null);
            HashMap<String, String> cmt = msl.get(position);
            TextView txt_score_text = convertView.findViewById(R.id.image_score_text);
            ImageView custome_img = convertView.findViewById(R.id.place_image);
            // Text is set only when both fields exist; otherwise the row keeps the layout's
            // default text.
            if (cmt.get("un") != null && cmt.get("message") != null) {
                txt_score_text.setText(cmt.get("un") + " : " + cmt.get("message"));
            }
            // The avatar is cut into a circle by CircleTransform and cropped to fill the image
            // view.
            if (cmt.get("img") != null) {
                Picasso.get().load(Uri.parse(cmt.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(custome_img);
            }
            return convertView;
        }
    }
}
