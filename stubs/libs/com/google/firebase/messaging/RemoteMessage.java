// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available here): a push message
// carrying its data map. Whoever delivers a message builds it from that map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
