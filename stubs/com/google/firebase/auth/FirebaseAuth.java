// Stand-in for Firebase Auth's FirebaseAuth: an email/password sign-in service whose accounts
// live in memory for the life of the process. Results come back as completed Tasks, whose
// listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Failures come back as a plain FirebaseAuthException, or its collision subclass, with the error
 * code folded into the message, whereas Firebase raises more specific subclasses for weak
 * passwords, invalid credentials and unknown users.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, FirebaseUser> users = new HashMap<>();   // key: lower-cased email
    private final Map<String, String> passwords = new HashMap<>();     // key: lower-cased email
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more."));
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (users.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), key);
        users.put(key, user);
        passwords.put(key, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.toLowerCase(Locale.ROOT);
        FirebaseUser user = users.get(key);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        if (!passwords.get(key).equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signedIn(user);
    }

    /**
     * No email is sent: the task only reports whether an account exists for the address.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !users.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() { currentUser = null; }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() { return user; }
        });
    }

    private String newUid() {
        while (true) {
            StringBuilder sb = new StringBuilder(28);
            for (int i = 0; i < 28; i++) sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            String uid = sb.toString();
            boolean taken = false;
            for (FirebaseUser u : users.values()) taken |= u.getUid().equals(uid);
            if (!taken) return uid;
        }
    }
}
