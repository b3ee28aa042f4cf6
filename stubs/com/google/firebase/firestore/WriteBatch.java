/*
 * Stand-in for Cloud Firestore's write batch: the writes are kept together when committed.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes queued sets in order on commit; unlike Firestore, reusing a batch after commit does not
 * throw.
 */
public class WriteBatch {
    private final FirebaseFirestore store;
    private final Map<DocumentReference, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore store) {
        this.store = store;
    }

    public WriteBatch set(DocumentReference document, Map<String, Object> data) {
        writes.put(document, data);
        return this;
    }

    public Task<Void> commit() {
        writes.forEach(store::write);
        return Tasks.forResult(null);
    }
}
