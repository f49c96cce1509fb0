/*
 * Robolectric tests of placing and managing calls from the dial pad. They cover Wi-Fi SIP calls,
 * cellular calls, the abroad call-back, DTMF keys, contact picking, a preset number, a second
 * call, conferencing and the refusals of the call button. The assertions read the SDK fields
 * calls, held, dtmf, conference and conferenceUp. twoCalls sets up the multi-line cases, and
 * Contacts answers the contact pick.
 */
package com.melritra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melritra.dialer.acitivites.InCallActivity;
import com.melritra.dialer.acitivites.SipHome;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallTest extends DialerCase {
    /**
     * The call screen of the second call, kept so a test can hang it up.
     */
    InCallActivity second;

    @Test
    public void wifiPlacesTheCallOnTheCurrentLine() {
        launch();
        NumpadFragment.etSipNum.setText("+44 77");
        tap("callImageBtn", "wifi");
        assertEquals("", number());
        inCall();
        Line line = app.findSessionByIndex(0);
        assertTrue(line.getSessionState());
        assertEquals("4477", sdk.calls.get(line.getSessionId()));
        assertEquals(line, app.getCurrentSession());
    }

    @Test
    public void simStartsACellularCall() {
        launch();
        NumpadFragment.etSipNum.setText("004477");
        tap("callImageBtn", "sim");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // "004477" becomes +4477, and the tel URI percent-encodes the plus as %2B.
        assertEquals("tel:%2B4477", call.getDataString());
        assertEquals("", number());
    }

    @Test
    public void abroadAsksTheAccountToCallBack() {
        MyApplication.getPref().edit().putString("callbacknum", "4915112345").commit();
        launch();
        NumpadFragment.etSipNum.setText("4477");
        tap("callImageBtn", "abroad");
        // With callbacknum saved, abroad skips the prompt and shows the first call-back response.
        assertTrue(Start.dialogText().contains(home.getString(R.string.callback_response_one)));
    }

    @Test
    public void keysSendDtmfWhileTheCallIsUp() {
        launch();
        call("4477");
        tap("five", "star", "sharp");
        // DTMF codes: a digit maps to itself, * to 10 and # to 11.
        assertEquals(Arrays.asList(5, 10, 11), sdk.dtmf);
    }

    @Test
    public void pickedContactFillsTheNumber() {
        // Registers Contacts under the contacts authority so that the pick result resolves to its
        // single row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        launch();
        tap("contactBook");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertEquals("5551234", number());
    }

    @Test
    public void presetNumberShowsWhenTheDialPadOpens() {
        // The number is given to a fresh fragment that is never attached, yet the launched dial
        // pad shows it, so it must be stored outside the instance.
        new NumpadFragment().dialPadNumber("4477");
        launch();
        assertEquals("4477", number());
    }

    @Test
    public void addCallHoldsTheFirstLineAndCallsOnAFreeOne() {
        launch();
        long[] ids = twoCalls();
        // Only the first call's session is on hold while the second call goes out.
        assertEquals(Collections.singleton(ids[0]), sdk.held);
        // home is the rebuilt SipHome from twoCalls, and it finishes once it has dialed.
        assertTrue(home.isFinishing());
        Line line = app.findSessionByIndex(1);
        assertEquals("99", sdk.calls.get(line.getSessionId()));

        second.findViewById(R.id.hang_up).performClick();
        assertFalse(line.getSessionState());
        assertFalse(sdk.calls.containsValue("99"));
        assertEquals(0, MyApplication.getPref().getInt("add_call", -1));
        assertTrue(MyApplication.getPref().getBoolean("get_val", false));
    }

    @Test
    public void conferenceBoxJoinsTheLinesAndUncheckingHoldsTheOthers() {
        launch();
        long[] ids = twoCalls();
        // Checking the box joins both sessions and releases the hold on the first one.
        NumpadFragment.cbConfrence.performClick();
        assertEquals(new HashSet<>(Arrays.asList(ids[0], ids[1])), sdk.conference);
        assertTrue(sdk.held.isEmpty());
        NumpadFragment.cbConfrence.performClick();
        assertFalse(sdk.conferenceUp);
        assertEquals(Collections.singleton(ids[0]), sdk.held);
        assertTrue(app.findSessionByIndex(0).getHoldState());
    }

    @Test
    public void conferenceCallJoinsTheLines() {
        launch();
        long[] ids = twoCalls();
        NumpadFragment.conference();
        assertEquals(new HashSet<>(Arrays.asList(ids[0], ids[1])), sdk.conference);
        assertTrue(sdk.held.isEmpty());
    }

    @Test
    public void conferenceBoxOfflineIsRefused() {
        // Without a network there is no registration, so the box unchecks itself and shows a
        // toast.
        network(null);
        launch();
        NumpadFragment.cbConfrence.performClick();
        assertFalse(NumpadFragment.cbConfrence.isChecked());
        assertEquals("Not register, please regist at first.", toast());
    }

    @Test
    public void callButtonRules() {
        // With the USA setting, a formatted ten-digit number has its punctuation removed and a 1
        // prepended.
        MyApplication.getPref().edit().putString("country_code_gaur", "USA").commit();
        launch();
        tap("callImageBtn");
        assertEquals(home.getString(R.string.plz_enter_number_first), toast());
        NumpadFragment.etSipNum.setText("(202) 555-0123");
        tap("callImageBtn", "wifi");
        assertEquals("12025550123", started().getStringExtra("number"));

        // An empty password leaves the account unregistered, so the call button refuses even when
        // a number is entered.
        MyApplication.getPref().edit().putString("user_password", "").commit();
        launch();
        NumpadFragment.etSipNum.setText("4477");
        tap("callImageBtn");
        assertEquals("Not ready to call,Network seems to be fluctuating/unavailable !", toast());
    }

    // a call on line 0, then Add call and a second call, which goes out on line 1
    long[] twoCalls() {
        call("4477").findViewById(R.id.add_call).performClick();
        // Add call on the first call screen must store slot 1 as the first free line.
        assertEquals(1, MyApplication.getPref().getInt("add_call", 0));
        // SipHome is rebuilt from the intent that Add call started, the way the system would open
        // it.
        home = Robolectric.buildActivity(SipHome.class, started()).setup().get();
        NumpadFragment.etSipNum.setText("99");
        tap("callImageBtn");
        second = inCall();
        return new long[] {app.findSessionByIndex(0).getSessionId(), app.findSessionByIndex(1).getSessionId()};
    }

    // the host's contacts provider, answering the pick with one number
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri and selection and returns one row under whichever column was projected;
            // a projection with more than one column would not match the row and would throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"5551234"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider operations are not used by the pick and return empty results.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
