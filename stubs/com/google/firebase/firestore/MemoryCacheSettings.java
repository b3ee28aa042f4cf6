/*
 * Stand-in for Cloud Firestore's in-memory cache setting.
 */
package com.google.firebase.firestore;

public class MemoryCacheSettings {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public MemoryCacheSettings build() {
            return new MemoryCacheSettings();
        }
    }
}
