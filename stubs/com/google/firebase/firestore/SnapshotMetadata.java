/*
 * Stand-in for Cloud Firestore's snapshot metadata: the in-memory store has no cache.
 */
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean isFromCache() {
        return false;
    }
}
