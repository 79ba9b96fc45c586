/*
 * Builds each row of the clan ranking list from one clan's map of server fields: name, points
 * (kata), member count, a tier badge picked from the points, an icon shown only when c_ver is
 * present, and an optional colour gradient. The list comes from OmiClans, which sorts clans by
 * kata descending and adds an r_name key holding each clan's database key. Tapping a row opens
 * ClanDetails with that key and the row's 1-based position.
 */
package com.ralretec.omimultiplay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over a list of HashMap clan records; items is the same list handed to the ArrayAdapter
 * constructor, so getView indexes exactly the data the adapter counts.
 */
class ClanItem extends ArrayAdapter{
    final OmiClans clans;
    ArrayList<HashMap> items;
    ClanItem(OmiClans clans, ArrayList items) {
        super(clans, R.layout.custom_clan , items);
        this.clans = clans;
        this.items=items;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) clans.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.custom_clan, null);
        // Any exception while filling the row, such as an unparsable c_color, a non-numeric or
        // missing kata, or a missing r_name, is printed and the partly filled row is still
        // returned, so every step after the failing one, including the badge and the click
        // listener, is skipped.
        try {
            TextView c_name = result.findViewById(R.id.cln_name);
            TextView c_kata= result.findViewById(R.id.cln_kata_count);
            TextView c_mems= result.findViewById(R.id.cln_mem_count);
            ImageView img_type=result.findViewById(R.id.cln_type_img);
            ImageView img_ver=result.findViewById(R.id.c_ver);
            LinearLayout back=result.findViewById(R.id.c_back);
            final HashMap map=items.get(i);
            if(map.get("c_color")!=null){
                // The gradient runs left to right from the clan's c_color to black;
                // Color.parseColor accepts strings like "#RRGGBB" or "#AARRGGBB" and throws on
                // anything else, which lands in the catch below.
                GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(""+map.get("c_color")),clans.getResources().getColor(R.color.black)});
                back.setBackground(gradientDrawable);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without c_ver
            // line up the same.
            if(map.get("c_ver")!=null){
                img_ver.setVisibility(ImageView.VISIBLE);
            }else{
                img_ver.setVisibility(ImageView.INVISIBLE);
            }
            c_name.setText(""+map.get("c_name"));
            // The value is shown as stored; a missing kata prints "Points null", and the parse
            // further down then throws.
            c_kata.setText("Points "+map.get("kata"));
            HashMap c_me=(HashMap)map.get("members");
            if(c_me!=null){
                // The member count is the number of keys in the members map, one key per player.
                c_mems.setText("Friends "+c_me.size());
            }else{
                // a clan without members is removed from the server
                ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(map.get("r_name").toString()).removeValue();
                ServerSide.dbRef.child(GlobalDetails.server).child("clan_names").child(map.get("r_name").toString()).removeValue();
                c_mems.setText("Friends 0");
            }

            Integer kata_count=Integer.parseInt(map.get("kata").toString());
            // The bounds are strict, so each badge starts just above its number: 100001 gets
            // clan_pos_100k, exactly 100000 gets clan_pos_1, and anything up to 100, including 0
            // or negatives, gets seventh_l.
            if(kata_count>100000){
                img_type.setImageResource(R.drawable.clan_pos_100k);
            }
            else if(kata_count>50000){
                img_type.setImageResource(R.drawable.clan_pos_1);
            }
            else if(kata_count>20000){
                img_type.setImageResource(R.drawable.clan_pos_2);
            }
            else if(kata_count>10000){
                img_type.setImageResource(R.drawable.clan_pos_3);
            }
            else if(kata_count>5000){
                img_type.setImageResource(R.drawable.first_l);
            }
            else if(kata_count>2500){
                img_type.setImageResource(R.drawable.second_l);
            }
            else if(kata_count>1000){
                img_type.setImageResource(R.drawable.third_l);
            }
            else if(kata_count>500){
                img_type.setImageResource(R.drawable.fourth_l);
            }
            else if(kata_count>250){
                img_type.setImageResource(R.drawable.fifth_l);
            }
            else if(kata_count>100){
                img_type.setImageResource(R.drawable.sixth_l);
            }
            else{
                img_type.setImageResource(R.drawable.seventh_l);
            }
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in=new Intent(clans,ClanDetails.class);
                    // r_name is the clan's database key under clan_dets; pos is i+1 as text, so
                    // the first row sends "1", and because OmiClans sorts rows by kata this equals
                    // the clan's rank.
                    in.putExtra("c_name",map.get("r_name").toString());
                    in.putExtra("pos",(i+1)+"");
                    clans.startActivity(in);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
