// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework): a small working replacement with no device behind it, see README.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Starts and ends Cast sessions and tells the registered listeners. */
public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass == CastSession.class && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Starts a session on the receiver named by the cast options; a running one is ended first. */
    public void startSession(Intent intent) {
        // The intent is ignored; a session starts with no device, fails only when the cast options
        // name no receiver, and every listener is called before this returns.
        if (current != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession(UUID.randomUUID().toString());
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        castContext.setCastState(CastState.CONNECTING);
        if (castContext.getCastOptions().getReceiverApplicationId() == null) {
            castContext.setCastState(CastState.NOT_CONNECTED);
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStartFailed(session, 2100);
            return;
        }
        session.connected = true;
        current = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, session.getSessionId());
    }

    /**
     * stopCasting is ignored, as there is no receiver app to stop.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
        session.connected = false;
        current = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
