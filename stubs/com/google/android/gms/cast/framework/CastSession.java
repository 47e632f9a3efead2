// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework): a small working replacement with no device behind it, see README.
package com.google.android.gms.cast.framework;

/** A session with a receiver; with no device behind it, a message goes nowhere. */
public class CastSession extends Session {
    CastSession(String sessionId) {
        super(sessionId);
    }

    public void sendMessage(String namespace, String message) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to a device");
        }
        if (namespace == null || !namespace.startsWith("urn:x-cast:")) {
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        }
    }
}
