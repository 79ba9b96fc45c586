/*
 * Runs a shared drawing screen where each participant's strokes reach the others through a
 * realtime database. On start it picks a random color, registers the local user under the join
 * node and under their own paint node, and gives that user slot 0 of the drawing view's path and
 * paint arrays. A listener on the join node gives each newly seen participant the next free slot
 * and a listener on their paint node. Each update on a paint node is parsed by drawRemoteAction
 * and replayed onto that participant's slot. The listener maps kept in fields are what
 * onBackPressed and onDestroy use to detach.
 */
package com.ralretec.omimultiplay;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.androidviews.DrawingView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class PaintRoom extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this screen; it holds the current color as a
     * "#RRGGBB" string.
     */
    public static String color;
    private File file;
    /**
     * Keyed by participant name, so each listener can later be removed from the same paint_room
     * child it was attached to.
     */
    HashMap<String, ValueEventListener> listeners;
    DrawingView drawingView;
    ValueEventListener joinListener;
    /**
     * Maps participant name to a slot in drawingView.mPath and mPaint; slots are assigned as the
     * map's current size, so they run 0, 1, 2 in order of first sight.
     */
    HashMap<String, Integer> userIndexes;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;

    String[] colors={"#f4aa42", "#edc895", "#eeff5b", "#66ff5b", "#5effc1", "#1d9b6b", "#6dfffa", "#6dceff", "#6da7ff", "#4652fc", "#af66ff", "#f266ff", "#ff66ad", "#fc3755", "#ff6219"};

    /**
     * Click handler for the palette: the eraser sets only the static string to white without
     * calling drawingView.setColor, the save button is ignored, and any other view must have a
     * ColorDrawable background or the cast fails.
     */
    public void setCol(View v){
        if(v.getId() == R.id.art_eraser){
            color = "#ffffff";
        }else if(v.getId() != R.id.save_art){
            ColorDrawable cd = (ColorDrawable) v.getBackground();
            drawingView.setColor(cd.getColor(), 0);
            // Masking drops the alpha byte: 0xFFF4AA42 & 0xFFFFFF gives 0xF4AA42, formatted as
            // "#F4AA42".
            color = String.format("#%06X", (0xFFFFFF & cd.getColor()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_room);

        GlobalDetails.inpaint = true;
        listeners = new HashMap<>();
        drawingView = findViewById(R.id.d_view);

        Random r = new Random();
        // nextInt(colors.length) returns 0 to 14, so every listed color can be chosen.
        color = colors[r.nextInt(colors.length)];
        drawingView.setColor(color, 0);

        // This entry under paint_room_join is what lets other clients' join listeners discover
        // this user.
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room_join").child(GlobalDetails.ufirename).setValue("ok");
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).child("color").setValue(color);
        // Only the path is created for slot 0; mPaint[0] is left as the view provides it.
        drawingView.mPath[0] = new Path();

        userIndexes = new HashMap<>();
        // The map is empty here, so the local user always gets slot 0, matching the path created
        // above.
        userIndexes.put(GlobalDetails.ufirename, userIndexes.size());

        DatabaseReference dbref = ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename);
        ValueEventListener vel = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                    if(map != null && map.get("act") != null && map.get("color") != null) {
                        // The snapshot key is the local user's name, so the lookup yields slot 0.
                        drawRemoteAction(map.get("color").toString(), map.get("act").toString(), userIndexes.get(dataSnapshot.getKey()));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        listeners.put(GlobalDetails.ufirename, vel);
        dbref.addValueEventListener(vel);


        //------------------------------updating others' canvas starts--------------------
        updateCanvas();
        //------------------------------updating others' canvas ends--------------------
    }


    public void updateCanvas(){
        joinListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    HashMap<String, Object> map1 = (HashMap<String, Object>) dataSnapshot.getValue();
                    if(map1 != null) {
                        // Each firing delivers the whole join map, so names already in userIndexes
                        // are skipped and only new ones get a slot.
                        for (String key : map1.keySet()) {
                            if (!userIndexes.containsKey(key)) {
                                // With the local user at 0 and one peer at 1, the next new name
                                // gets 2. When the arrays are full the name is skipped without
                                // being stored, so it is tried again on every later join update.
                                int userIndex = userIndexes.size();
                                if (userIndex >= drawingView.mPath.length || userIndex >= drawingView.mPaint.length) {
                                    continue;
                                }
                                userIndexes.put(key, userIndex);
                                drawingView.mPath[userIndex] = new Path();
                                drawingView.mPaint[userIndex] = new Paint();
                                drawingView.mPaint[userIndex].setAntiAlias(true);
                                drawingView.mPaint[userIndex].setDither(true);
                                drawingView.mPaint[userIndex].setStyle(Paint.Style.STROKE);
                                drawingView.mPaint[userIndex].setStrokeJoin(Paint.Join.ROUND);
                                drawingView.mPaint[userIndex].setStrokeCap(Paint.Cap.ROUND);
                                drawingView.mPaint[userIndex].setStrokeWidth(5f);

                                // The peer's own paint node is followed, just as the local node is
                                // in onCreate.
                                DatabaseReference dbref = ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(key);
                                ValueEventListener vel = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.exists()){
                                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                                            if(map != null && map.get("act") != null && map.get("color") != null) {
                                                drawRemoteAction(map.get("color").toString(), map.get("act").toString(), userIndexes.get(dataSnapshot.getKey()));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                };
                                listeners.put(key, vel);
                                dbref.addValueEventListener(vel);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room_join").addValueEventListener(joinListener);


    }

    private void drawRemoteAction(String color, String act, Integer userIndex) {
        if (userIndex == null) {
            return;
        }
        String[] parts = act.split("@@");
        if (parts.length < 3) {
            return;
        }
        // NumberFormatException is a subclass of IllegalArgumentException, so unparsable numbers
        // land in this catch.
        try {
            int action = Integer.parseInt(parts[0]);
            float x = Float.parseFloat(parts[1]);
            float y = Float.parseFloat(parts[2]);
            // The color is applied before every action, so the slot's paint follows the sender's
            // latest color.
            drawingView.setColor(color, userIndex);
            drawingView.manuallyDraw(action, x, y, userIndex);
        } catch (IllegalArgumentException e) {
            // ignore malformed drawing data
        }
    }

    @Override
    public void onBackPressed() {
        // Listeners are detached first, then this user's paint and join entries are deleted so
        // other clients stop seeing them.
        for(String s : listeners.keySet()){
            ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(s).removeEventListener(listeners.get(s));
        }
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).removeValue();
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room_join").removeEventListener(joinListener);
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room_join").child(GlobalDetails.ufirename).removeValue();
        // Clears the flag that onCreate set.
        GlobalDetails.inpaint = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.scene_trans_back_in, R.anim.scene_trans_back_out);
    }

    // However the screen ends (Back, rotation, the system), it follows the room no more.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike onBackPressed, this only detaches listeners and leaves this user's database
        // entries in place.
        for(String s : listeners.keySet()){
            ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(s).removeEventListener(listeners.get(s));
        }
        ServerSide.dbRef.child(GlobalDetails.server).child("paint_room_join").removeEventListener(joinListener);
    }
}
