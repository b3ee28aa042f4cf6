/*
 * Stand-in for Cloud Firestore's transaction: reads the store as it is and holds its writes until
 * FirebaseFirestore.runTransaction keeps them.
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {
    public interface Function<T> {
        T apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final Map<DocumentReference, Map<String, Object>> writes = new LinkedHashMap<>();

    public DocumentSnapshot get(DocumentReference document) {
        return document.snapshot();
    }

    public Transaction set(DocumentReference document, Map<String, Object> data) {
        writes.put(document, data);
        return this;
    }
}
