// Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory tree never
// refuses a read or write, so no instance is ever made; the type exists for listener signatures.
package com.google.firebase.database;

/**
 * An empty class; the real DatabaseError offers getCode, getMessage and toException.
 */
public final class DatabaseError {
}
