package com.ralretec.omimultiplay.InternalClasses;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * this class puts the firebase db and storage references in one place for easy access
 */
public class ServerSide {
    /**
     * Both references are resolved when this class is first loaded, so Firebase must already be
     * initialized before any member here is touched.
     */
    public static DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();//the root of the default database
    public static StorageReference storeRef= FirebaseStorage.getInstance().getReference(); //the root of the default storage



}
