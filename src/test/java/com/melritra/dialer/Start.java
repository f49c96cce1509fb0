/*
 * Runs the dialer inside Robolectric and prints what a user would see after each step. Properties
 * prefixed "pref." go into the app's preferences before SipHome starts. Each tap then goes to the
 * screen on top of the screens stack. follow opens any of the app's own activities that the tap
 * started and drops screens that finished. settle drains the main looper after every launch and
 * tap, so print reads a screen that has finished reacting.
 */
package com.melritra.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritra.dialer.acitivites.SipHome;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the dialer as a phone would. Sets -Dpref.KEY=VALUE, launches SipHome, performs the
 * taps of -Dtaps= (view id names, comma-separated, "long:" for a long press) and prints the screen after each.
 * Not in the default test set: mvn -B -q test -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * A stack whose top is the screen that taps go to and print reports on; follow never pops the
     * bottom SipHome.
     */
    final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * The latest intent any screen started, opened or not; it keeps its value through later steps
     * until a newer start replaces it.
     */
    Intent started;

    @Test
    public void run() {
        // Must run before the launch below, so that tasks SipHome starts while it is created
        // already run inline.
        host();
        SharedPreferences.Editor prefs = MyApplication.getPref().edit();
        for (String key : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(key);
            if (!key.startsWith("pref.")) {
                continue;
            }
            // The match is case-sensitive, so -Dpref.x=true is stored as boolean x, while
            // -Dpref.x=True is stored as the string "True"; substring(5) strips "pref.".
            if (value.equals("true") || value.equals("false")) {
                prefs.putBoolean(key.substring(5), Boolean.parseBoolean(value));
            } else {
                prefs.putString(key.substring(5), value);
            }
        }
        // commit writes synchronously, so SipHome sees the values as soon as it is created on the
        // next line.
        prefs.commit();
        screens.push(Robolectric.setupActivity(SipHome.class));
        settle();
        print("start");
        // Splitting "" gives one empty element, and ",," gives empty ones too; the check below
        // skips both.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                tap(screens.peek(), tap);
                follow();
                print(tap);
            }
        }
    }

    // the host's part: background tasks run in turn on the main thread, and a messaging app answers ACTION_SEND
    static void host() {
        // Each task's work runs at once on the thread that executes it, instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new ActivityInfo();
        messaging.activityInfo.packageName = "org.example.messaging";
        messaging.activityInfo.name = "org.example.messaging.ComposeMessageActivity";
        // Gives text/plain ACTION_SEND intents a handler to resolve to; follow records them but
        // never opens them, since the package differs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messaging);
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps the view of that id name in the open dialog, else on the screen
    static void tap(Activity activity, String tap) {
        boolean longPress = tap.startsWith("long:");
        String name = tap.substring(longPress ? 5 : 0);
        // An unknown name gives id 0; if no view matches it, view stays null and the click below
        // throws NullPointerException, ending the run.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its view wins over one with the same id on the
        // screen; a dismissed latest dialog is ignored.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        settle();
    }

    // the texts that the latest dialog shows, if it is open
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : null;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons and EditTexts are TextViews too, so they count as leaves; for example, texts
            // "Call", "" and "OK" give "Call | OK | ".
            return text.length() > 0 ? text + " | " : "";
        }
        StringBuilder all = new StringBuilder();
        // The type test sits in the loop condition, so a plain View that is not a TextView adds
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    // opens what the dialer starts of its own screens, and goes back from those that finish
    void follow() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every start recorded since the last call, in order; each one opened is pushed on
        // top of the one before.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = next;
            // Only intents naming a component in this app's package are built; implicit ones such
            // as ACTION_SEND are just kept in started.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    // The intent is passed along so the new activity's getIntent returns it with
                    // its extras; setup brings the activity to resumed.
                    screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                settle();
            }
        }
        // Pops only while the top is finishing, so a finishing screen below a live one stays.
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            screens.pop();
        }
    }

    void print(String step) {
        System.out.println("== " + step + " on " + screens.peek().getClass().getSimpleName());
        // On the home screen, state is read from three views held in static fields of
        // NumpadFragment instead of by walking the window.
        if (screens.peek() instanceof SipHome) {
            System.out.println("number: " + NumpadFragment.etSipNum.getText() + " | status: "
                    + NumpadFragment.status.getText() + " | balance:" + NumpadFragment.balance.getText());
        } else {
            System.out.println("screen: " + texts(screens.peek().getWindow().getDecorView()));
        }
        System.out.println("dialog: " + dialogText());
        // The latest toast of the whole run, so an old toast is printed again until a newer one
        // appears.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("started: " + (started == null ? null : started.toUri(0)));
    }
}
