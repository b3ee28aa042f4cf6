/*
 * Stand-in for Cloud Firestore's error, with the codes the in-memory store gives.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { ABORTED, NOT_FOUND, PERMISSION_DENIED }

    public FirebaseFirestoreException(String message, Code code) {
        super(message + " (" + code + ")");
    }
}
