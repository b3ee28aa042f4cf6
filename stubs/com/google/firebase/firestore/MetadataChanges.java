/*
 * Stand-in for Cloud Firestore's metadata option; the in-memory store sends no metadata-only events.
 */
package com.google.firebase.firestore;

public enum MetadataChanges {
    INCLUDE
}
