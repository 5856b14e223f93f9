// Stand-in for Firebase instance ID, a server-backed service that can't be had here: there is no
// server to issue a token, so getToken() has none to give.
package com.google.firebase.iid;

/**
 * getToken always returns null here. The real SDK returns null only until a token has been issued,
 * and then returns that token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
