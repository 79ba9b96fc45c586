/*
 * Keeps a live view of one match room. A value listener on gamers_rooms/<room_name> under the
 * current server redraws the four seat lines on every change, and the send button writes the
 * user's text into their own seat's message_1, which the listener then shows back. The screen also
 * hands GameMenu its chat list and message view through static fields and sets
 * GlobalDetails.inRoom; onBackPressed undoes both, removes the listener and marks the room as
 * left. GlobalDetails.server, room_name and myside must therefore stay the same while the screen
 * is open, because roomRef rebuilds the path from them on every call.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * The match room of GlobalDetails.room_name. Shows the four seats live, the public chat and the
 * message to all (through GameMenu's hooks), and sets the user's own seat message.
 */
public class GameRoom extends AppCompatActivity {

    /**
     * SIDES holds the database keys of the seats and SIDE_NAMES their labels; the two arrays and
     * the seats array built in onCreate share one index order.
     */
    static final String[] SIDES = {"north", "east", "south", "west"};
    static final String[] SIDE_NAMES = {"North", "East", "South", "West"};

    TextView[] seats;
    /**
     * Kept so that onBackPressed can remove the exact listener that onCreate registered.
     */
    ValueEventListener roomListener;

    DatabaseReference roomRef() {
        return ServerSide.dbRef.child(GlobalDetails.server).child("gamers_rooms").child(GlobalDetails.room_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_room);
        getSupportActionBar().hide();

        GlobalDetails.inRoom = true;
        seats = new TextView[]{findViewById(R.id.north_seat), findViewById(R.id.east_seat),
                findViewById(R.id.south_seat), findViewById(R.id.west_seat)};

        // GameMenu fills these with the public chat and the message to all while they are set.
        GameMenu.room_in_list = findViewById(R.id.room_chat_list);
        GameMenu.s_mtoall = findViewById(R.id.room_msg_to_all);
        GameMenu.s_mtoall.setSelected(true);

        roomListener = roomRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing room is drawn as four empty seats, so the screen shows empty seats
                // rather than stale text.
                HashMap room = snapshot.exists() ? (HashMap) snapshot.getValue() : new HashMap();
                for (int i = 0; i < SIDES.length; i++) {
                    HashMap seat = (HashMap) room.get(SIDES[i]);
                    String text = SIDE_NAMES[i] + " - ";
                    if (seat != null && seat.get("made_name") != null) {
                        // Example: a north seat with made_name Ann and no message_1 reads "North -
                        // Ann : ". A seat without made_name counts as empty even if it has other
                        // fields.
                        text += seat.get("made_name") + " : " + (seat.get("message_1") == null ? "" : seat.get("message_1"));
                    } else {
                        text += "empty seat";
                    }
                    // Marks the seat whose key equals GlobalDetails.myside, e.g. "South - empty
                    // seat  (you)" when the user's own seat has no name yet.
                    if (SIDES[i].equals(GlobalDetails.myside)) {
                        text += "  (you)";
                    }
                    seats[i].setText(text);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        final EditText msg = findViewById(R.id.room_msg_text);
        findViewById(R.id.room_msg_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = msg.getText().toString().trim();
                // Blank or whitespace-only input writes nothing and leaves the field as it is.
                if (!text.isEmpty()) {
                    // Only message_1 under the user's seat is overwritten, so the seat's other
                    // fields stay as they were; the room listener redraws the line once the write
                    // lands.
                    roomRef().child(GlobalDetails.myside).child("message_1").setValue(text);
                    msg.setText("");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        GlobalDetails.inRoom = false;
        // Clearing these stops GameMenu from filling views of this finished screen.
        GameMenu.room_in_list = null;
        GameMenu.s_mtoall = null;
        // Removed first, so the left_user write below no longer reaches this screen's seat views.
        roomRef().removeEventListener(roomListener);
        // GameMenu's join treats a room with left_user as a broken match.
        roomRef().child("left_user").setValue(GlobalDetails.ufirename);
        finish();
    }
}
