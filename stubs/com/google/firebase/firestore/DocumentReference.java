/*
 * Stand-in for Cloud Firestore's document reference: reads, writes and listens to one path of the
 * in-memory store. An update of control/seat follows the book's access rule for joining.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore store;
    final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    DocumentSnapshot snapshot() {
        Map<String, Object> data = store.documents.get(path);
        return new DocumentSnapshot(data == null ? null : new HashMap<>(data));
    }

    /** Every read comes from the store itself, so the source changes nothing. */
    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(snapshot());
    }

    /** Writes the whole document, as the book's admin does for control/book. */
    public Task<Void> set(Map<String, Object> data) {
        store.write(this, data);
        return Tasks.forResult(null);
    }

    /** Takes field and value pairs; a missing document fails. */
    public Task<Void> update(String field, Object value, Object... more) {
        Map<String, Object> data = store.documents.get(path);
        if (data == null)
            return Tasks.forException(new FirebaseFirestoreException("No document " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        Map<String, Object> changes = new HashMap<>();
        changes.put(field, value);
        for (int i = 0; i + 1 < more.length; i += 2) changes.put((String) more[i], more[i + 1]);
        if (path.equals("control/seat") && !joins(data, changes))
            return Tasks.forException(new FirebaseFirestoreException("Access denied", FirebaseFirestoreException.Code.PERMISSION_DENIED));
        Map<String, Object> next = new HashMap<>(data);
        next.putAll(changes);
        store.write(this, next);
        return Tasks.forResult(null);
    }

    /**
     * A signed-in user may only ask for the seat: with the stored, unexpired code as proof, their
     * own UID as pending and a name, while nobody is pending or approved.
     */
    private static boolean joins(Map<String, Object> seat, Map<String, Object> changes) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Object code = seat.get("code"), until = seat.get("until");
        return user != null && changes.keySet().equals(new HashSet<>(Arrays.asList("proof", "pending", "name")))
                && code instanceof String && !((String) code).isEmpty() && code.equals(changes.get("proof"))
                && until instanceof Long && (Long) until > System.currentTimeMillis()
                && "".equals(seat.getOrDefault("pending", "")) && "".equals(seat.getOrDefault("viewer", ""))
                && user.getUid().equals(changes.get("pending"));
    }

    /** Gets the current state at once, then again after each write, until removed. */
    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<DocumentSnapshot> listener) {
        store.listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        store.tell(this, listener);
        return () -> store.listeners.get(path).remove(listener);
    }
}
