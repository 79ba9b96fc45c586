/*
 * Links the hub's buttons to their screens and fills two lists from the server once, each time the
 * screen is created: the shows under tv_show and the rooms under gamers_rooms. Each list keeps its
 * keys in the same order as its labels. A tap starts the target screen with the tapped key in a
 * named extra: tvs for Epis, gamers_room_id for Spect_matches. Both lists are read with a
 * single-value listener, so they do not follow later changes on the server while the screen stays
 * open.
 */
package com.ralretec.omimultiplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hub for the extra screens: the side games and boards, the TV shows (Epis) and the live
 * matches to watch (Spect_matches).
 */
public class GameSelectPanel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_select_panel);
        getSupportActionBar().setTitle("Games");

        link(R.id.btn_paint_room, PaintRoom.class);
        link(R.id.btn_tree_game, TreeGame.class);
        link(R.id.btn_maze_score, MazeScore.class);
        link(R.id.btn_rules_note, RulesNote.class);
        link(R.id.btn_clan_tou, ClanTou.class);
        link(R.id.btn_renew_list, RenewList.class);
        link(R.id.btn_omi_shop, OmiShop.class);

        listOf("tv_show", findViewById(R.id.tv_show_list), Epis.class, "tvs");
        listOf("gamers_rooms", findViewById(R.id.match_list), Spect_matches.class, "gamers_room_id");
    }

    /**
     * Each button only starts its screen; no extras are passed.
     */
    private void link(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameSelectPanel.this, screen));
            }
        });
    }

    /**
     * Lists the children of <S>/node; a tap opens screen with the child's key in extra.
     * Shows are named by "name", rooms by their north seat's "made_name".
     */
    private void listOf(String node, final ListView list, final Class<?> screen, final String extra) {
        // Read once; a change on the server shows only after this screen is created again.
        ServerSide.dbRef.child(GlobalDetails.server).child(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // An absent node leaves the list without an adapter, so it stays empty and taps do
                // nothing.
                if (snapshot.exists()) {
                    // keys and names grow together, so a list position maps back to the same
                    // child's key.
                    final ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    // Rows follow the HashMap's iteration order, which is sorted neither by key
                    // nor by name.
                    for (Object o : ((HashMap) snapshot.getValue()).entrySet()) {
                        Map.Entry e = (Map.Entry) o;
                        HashMap item = (HashMap) e.getValue();
                        Object name = item.get("name");
                        // A child with a north seat is labelled by that seat's made_name, which
                        // wins over any name field; e.g. a room whose north made_name is Ann is
                        // listed as Ann.
                        if (item.get("north") != null) {
                            name = ((HashMap) item.get("north")).get("made_name");
                        }
                        keys.add(e.getKey().toString());
                        // With no label, the key itself is shown; e.g. a show with no name field
                        // appears under its key.
                        names.add(name == null ? e.getKey().toString() : name.toString());
                    }
                    list.setAdapter(new ArrayAdapter<>(GameSelectPanel.this, android.R.layout.simple_list_item_1, names));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Uses the key list built above at this row's index, not the shown
                            // label.
                            startActivity(new Intent(GameSelectPanel.this, screen).putExtra(extra, keys.get(position)));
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
