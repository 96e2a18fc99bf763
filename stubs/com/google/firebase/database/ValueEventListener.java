// Stand-in for Firebase Realtime Database: hears a path's value when added and on every change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
