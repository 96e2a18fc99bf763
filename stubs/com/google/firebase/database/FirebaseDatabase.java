// Stand-in for Firebase Realtime Database, which no reachable registry serves: one in-memory
// database per process, whose values a run or a test writes with DatabaseReference.setValue.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, DatabaseReference> references = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Unlike Firebase, invalid path characters aren't rejected.
     */
    public synchronized DatabaseReference getReference(String path) {
        return references.computeIfAbsent(path, p -> new DatabaseReference());
    }
}
