// Stand-in for Firebase Realtime Database: an in-memory database has no error to report.
package com.google.firebase.database;

public class DatabaseError {
}
