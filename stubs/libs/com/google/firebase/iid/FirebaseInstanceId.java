// Stand-in for Firebase's instance ID (not available here): the push token of this install, a
// random UUID made on first use and kept in the app's SharedPreferences file
// "firebase_instance_id", so the same token is registered and later removed on the server.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import in.healthapp.AppController;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
