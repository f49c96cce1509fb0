/*
 * Keeps process-wide call state: one PortSipSdk, eight Line slots created at start, the current
 * line, and the online and conference flags. Activities reach it through getApplication(). getPref
 * gives static access to the default preferences through the instance saved in onCreate, so it
 * must not be called before the application is created.
 */
package com.melritra.dialer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import com.portsip.PortSipSdk;

public class MyApplication extends Application {
    private static MyApplication instance;
    private PortSipSdk sdk;
    /**
     * Slot 0 carries the first call; the add-call search in InCallActivity only looks at slots 1
     * to 7.
     */
    private final Line[] lines = new Line[8];
    private Line currentLine;
    private boolean online;
    private boolean confrenceMode;
    private SurfaceView remoteSurfaceView;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sdk = new PortSipSdk();
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Line();
        }
        currentLine = lines[0];
    }

    public static SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public PortSipSdk getPortSIPSDK() {
        return sdk;
    }

    public Line[] getLines() {
        return lines;
    }

    /**
     * There is no bounds check, so an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public Line findSessionByIndex(int index) {
        return lines[index];
    }

    public void setCurrentLine(Line line) {
        currentLine = line;
    }

    public Session getCurrentSession() {
        return currentLine;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnlineState(boolean online) {
        this.online = online;
    }

    public void setConfrenceMode(boolean confrenceMode) {
        this.confrenceMode = confrenceMode;
    }

    /**
     * The view is created lazily on first request and reused afterwards, so all callers share one
     * view.
     */
    public SurfaceView getRemoteSurfaceView() {
        if (remoteSurfaceView == null) {
            remoteSurfaceView = new SurfaceView(this);
        }
        return remoteSurfaceView;
    }
}
