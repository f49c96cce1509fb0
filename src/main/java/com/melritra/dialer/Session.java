/*
 * Holds a call's SDK session id and an established flag; -1 means no session, which is the value
 * hang-up restores.
 */
package com.melritra.dialer;

public class Session {
    private long sessionId = -1L;
    private boolean sessionState;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    // true while the call is established
    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }
}
