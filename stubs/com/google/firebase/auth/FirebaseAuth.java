/*
 * Stand-in for Firebase Authentication (not served by any registry here): e-mail and password
 * accounts kept in memory for the life of the process, one signed-in user at a time. Each account
 * gets its own generated UID. Results come back as completed play-services Tasks, whose listeners
 * run later on the main looper.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) return Tasks.forException(new Exception("The e-mail is already in use"));
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !passwords.get(email).equals(password))
            return Tasks.forException(new Exception("Wrong e-mail or password"));
        current = users.get(email);
        return Tasks.forResult(current);
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void signOut() {
        current = null;
    }
}
