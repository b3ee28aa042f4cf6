/*
 * Stand-in for Cloud Firestore's settings: only the local cache choice.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        public Builder setLocalCacheSettings(MemoryCacheSettings settings) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
