/*
 * Stand-in for Cloud Firestore (not served by any registry here): one store per process that keeps
 * its documents in memory by path. Every write replaces a document and tells its snapshot
 * listeners, later on the main looper. Results come back as completed play-services Tasks.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Only the in-memory cache exists here, so the settings change nothing. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function at once; its writes are kept only when it returns without throwing. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        Transaction transaction = new Transaction();
        try {
            T result = function.apply(transaction);
            transaction.writes.forEach(this::write);
            return Tasks.forResult(result);
        } catch (FirebaseFirestoreException failure) {
            return Tasks.forException(failure);
        }
    }

    void write(DocumentReference document, Map<String, Object> data) {
        documents.put(document.path, new HashMap<>(data));
        for (EventListener<DocumentSnapshot> listener : listeners.getOrDefault(document.path, new ArrayList<>()))
            tell(document, listener);
    }

    /** Sends the document's state as it is now, unless the listener is removed before it runs. */
    void tell(DocumentReference document, EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = document.snapshot();
        main.post(() -> {
            if (listeners.get(document.path).contains(listener)) listener.onEvent(snapshot, null);
        });
    }
}
