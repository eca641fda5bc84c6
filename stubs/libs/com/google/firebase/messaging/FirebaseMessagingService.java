// Stand-in for Firebase Cloud Messaging's service (not available here): a Service whose
// onMessageReceived(RemoteMessage) the app overrides; a message is delivered by calling it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
