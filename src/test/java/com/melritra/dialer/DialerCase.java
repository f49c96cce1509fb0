/*
 * Shared Robolectric setup. Before each test it prepares the host through Start.host, resets the
 * static balance, saves the test account and points both server preferences at one billing server
 * process that is started once per JVM. The helpers launch SipHome, tap views by id name, read the
 * number field, the latest toast and the next started activity, swap the active network, and open
 * the call screen from the started intent. launch must run before tap or number, because those use
 * home and the fragment's static views.
 */
package com.melritra.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melritra.dialer.acitivites.InCallActivity;
import com.melritra.dialer.acitivites.SipHome;
import com.portsip.PortSipSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// What the tests share: the account of alice in stubs/billing/accounts.txt, served by the billing stand-in
@RunWith(RobolectricTestRunner.class)
public abstract class DialerCase {
    /**
     * Static, so the server process starts once and is shared by every test class in the JVM.
     */
    static String server;
    MyApplication app;
    PortSipSdk sdk;
    SipHome home;

    @Before
    public void account() throws IOException {
        Start.host();
        // bal is static on NumpadFragment, so it is reset here to keep one test's credit from
        // carrying into the next.
        NumpadFragment.bal = NumpadFragment.DEFAULT_BALANCE;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        sdk = app.getPortSIPSDK();
        MyApplication.getPref().edit().putString("username", "alice").putString("user_password", "secret")
                .putString("server_api", server() + "/api")
                .putString("callback_api", server() + "/billing/api/callback").commit();
    }

    // the billing stand-in, started as README starts it
    static String server() throws IOException {
        if (server == null) {
            // The current JVM's java launcher runs the single source file directly, and port 0
            // lets the server pick a free port.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/billing/BillingServer.java", "0", "stubs/billing/accounts.txt").redirectErrorStream(true).start();
            // The hook kills the child process when the test JVM exits, since nothing else stops
            // it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the server prints its first line and takes the text after the last
            // space as host and port; if the process exits silently, readLine returns null and
            // substring throws.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            server = "http://" + line.substring(line.lastIndexOf(' ') + 1);
        }
        return server;
    }

    SipHome launch() {
        // setup() drives create, start, resume and visible, so the fragment is attached before the
        // settle.
        home = Robolectric.buildActivity(SipHome.class).setup().get();
        Start.settle();
        return home;
    }

    void tap(String... ids) {
        for (String id : ids) {
            // Taps run in order on the current home, so a later id can act on a dialog that an
            // earlier tap opened.
            Start.tap(home, id);
        }
    }

    static String number() {
        return NumpadFragment.etSipNum.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        // Robolectric removes the intent from its queue, so each call returns the next started
        // activity.
        return shadowOf(app).getNextStartedActivity();
    }

    // takes the data network away (null) or gives it back
    NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous value is returned so the test can restore it later.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    // the call screen that the dial pad started, as the host opens it
    InCallActivity inCall() {
        // Builds the screen from the next started intent, so this must follow the tap that started
        // the call; otherwise it picks up another intent or null.
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, started()).setup().get();
        Start.settle();
        return activity;
    }

    // dials number over Wi-Fi from the dial pad
    InCallActivity call(String number) {
        NumpadFragment.etSipNum.setText(number);
        tap("callImageBtn", "wifi");
        return inCall();
    }
}
