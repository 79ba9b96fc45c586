package com.ralretec.omimultiplay.InternalClasses;

import android.media.SoundPool;

import java.util.HashMap;

/**
 * Every field is static, so these values are shared by all screens for the life of the process and
 * return to these defaults only when the process restarts.
 */
public class GlobalDetails {
    public static final String YAPI="YOUR_API_KEY";


    public static boolean in_maze=false;

    public static HashMap<String,String> vip=new HashMap<>(); //a map of vip players
    public static boolean ver=false,restrict=false;
    public static int tots;

    public static boolean noads = false;
    public static boolean with_free = false;//if you allow free player to be loaded

    public static boolean ft_in_home=false;
    public static boolean open_msg_tone=true;
    public static boolean btn_sounds=true;
    public static boolean game_room_sound=true;

    public static SoundPool soundPool;

    public static HashMap<String,String> bfrom=new HashMap<>();
    public static HashMap<String,String> mblo=new HashMap<>();//a map list of users blocked from sending you messages

    /**
     * pz_data, frnd and cpos start as null, so they must be assigned before any reader calls a
     * method on them.
     */
    public static HashMap<String,HashMap> pz_data;

        //change this to server_2 or server_1 to determine your deployed server
        public static String server="server_2";

public static String imei;//this is the phones IMEI

public static String entryMessage; //this is the message shown on home activity

    public static String email;//the email address of the app user
    public static String ufirename; //the firebasename of the user
    public static String made_name; //a backup of ufirename
    public static String user_name; //temporary username
    public static String clan_id;

    public static int rnd=0; //holds number of rounds played by user
    public static int free_rnd=0; //holds number of free rounds
    public static int online=0; //a switch in a room to show if user is still online or offline

    public static HashMap frnd;//a hashmap that contains a list of usernames and details
    public static HashMap<String,String> cpos;//the position of chat page

    public static int tscore=0; //this the user score at EndGame
    public static int wins=0; //holds the number of wins per session
public static String myside=null; //this is global variable that holds the side value of a game
public static boolean inpaint=false; //a variable that checks if the player is in paint room
public static boolean inRoom=false; //a variable that checks if the player is in game room
    public static String maze_game;

    /**
     * img, myside, room_name and sess start as null until a screen sets them.
     */
    public static String img=null;
    public static int max_duo=4;
    public static boolean startToCheck=false;
    public static boolean paid=false;

    public static String room_name=null;

    public static boolean free_time=false;
    public static int tot_free_round=20; //total number of rounds during free time
    public static String sess=null;
    public static boolean inapp=false;

}
