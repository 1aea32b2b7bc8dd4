// Stand-in for Firebase Auth's FirebaseAuthException (here extending Exception directly).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
