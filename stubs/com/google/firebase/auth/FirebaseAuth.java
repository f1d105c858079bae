// Stand-in for Firebase Auth's FirebaseAuth: firebase-auth is not served, nor is its sign-in
// service. Anonymous sign-in succeeds at once with a new local user, kept in memory (per application).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    /** the application this instance belongs to: a new application (a new test) starts empty */
    private Object app;

    public static synchronized FirebaseAuth getInstance() {
        Object current = android.app.ActivityThread.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseAuth();
            instance.app = current;
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
