// Stand-in for the PortSIP VoIP SDK, which no registry here serves: only the members the dialer calls,
// keeping its calls, holds, conference and DTMF in memory; no SIP and no media.
package com.portsip;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortSipSdk {
    public static final int ERROR = -60001;

    public final Map<Long, String> calls = new HashMap<>();
    public final Set<Long> held = new HashSet<>();
    public final Set<Long> conference = new HashSet<>();
    public final List<Integer> dtmf = new ArrayList<>();
    public boolean conferenceUp;
    private String user = "", password = "";
    private boolean registered;
    private long lastSessionId;

    public synchronized void setUser(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Succeeds at once whenever user and password are non-empty, with no request to any SIP
     * server, unlike the SDK, which registers with a server.
     */
    public synchronized int registerServer(int expires, int retryTimes) {
        registered = !user.isEmpty() && !password.isEmpty();
        return registered ? 0 : ERROR;
    }

    // the new session's id, or ERROR
    public synchronized long call(String callee, boolean sendSdp, boolean videoCall) {
        if (!registered || callee.isEmpty()) {
            return ERROR;
        }
        calls.put(++lastSessionId, callee);
        return lastSessionId;
    }

    public synchronized int hangUp(long sessionId) {
        held.remove(sessionId);
        conference.remove(sessionId);
        return calls.remove(sessionId) != null ? 0 : ERROR;
    }

    public synchronized int hold(long sessionId) {
        return calls.containsKey(sessionId) && held.add(sessionId) ? 0 : ERROR;
    }

    public synchronized int unHold(long sessionId) {
        return held.remove(sessionId) ? 0 : ERROR;
    }

    public synchronized int createConference(SurfaceView conferenceVideoWindow, int videoResolution, boolean displayLocalVideo) {
        conferenceUp = true;
        return 0;
    }

    public synchronized int joinToConference(long sessionId) {
        return conferenceUp && calls.containsKey(sessionId) && conference.add(sessionId) ? 0 : ERROR;
    }

    public synchronized void destroyConference() {
        conferenceUp = false;
        conference.clear();
    }

    public synchronized int sendDtmf(long sessionId, int dtmfMethod, int code, int duration, boolean playDtmfTone) {
        if (!calls.containsKey(sessionId)) {
            return ERROR;
        }
        dtmf.add(code);
        return 0;
    }

    /**
     * Only checks the session; no file is written, unlike the SDK, which records the call there.
     */
    public synchronized int startRecord(long sessionId, String recordFilePath, String recordFileName, boolean appendTimestamp,
                                        int audioFileFormat, int audioRecordMode, int aviFileCodecType, int videoRecordMode) {
        return calls.containsKey(sessionId) ? 0 : ERROR;
    }

    public synchronized int stopRecord(long sessionId) {
        return calls.containsKey(sessionId) ? 0 : ERROR;
    }
}
