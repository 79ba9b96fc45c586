/*
 * Binds three switches to the msound, btnsound and gamesound prefs. Each switch starts checked
 * unless its pref holds something other than ok, and a missing pref counts as on. A toggle writes
 * ok or no and updates the matching GlobalDetails flag, so the change takes effect in the running
 * session without a restart.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;

/**
 * Sound switches. Each is saved to the pref GameMenu.initSettings reads ("ok" = on) and applied
 * at once.
 */
public class GameSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_settings);
        getSupportActionBar().setTitle("Settings");

        bind(R.id.msg_sound_switch, "msound");
        bind(R.id.btn_sound_switch, "btnsound");
        bind(R.id.game_sound_switch, "gamesound");
    }

    private void bind(int id, final String pref) {
        Switch sw = findViewById(id);
        // The default ok makes a fresh install start with every sound on.
        sw.setChecked(LocalStore.getSPreference(this).getString(pref, "ok").equals("ok"));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background; the flag set below carries the change into the
                // running session at once.
                LocalStore.getSEditor(GameSettings.this).putString(pref, isChecked ? "ok" : "no").apply();
                if (pref.equals("msound")) {
                    GlobalDetails.open_msg_tone = isChecked;
                } else if (pref.equals("btnsound")) {
                    GlobalDetails.btn_sounds = isChecked;
                } else {
                    GlobalDetails.game_room_sound = isChecked;
                }
            }
        });
    }
}
