/*
 * Robolectric tests of the account features of the dial pad against a local billing server. They
 * cover the credit and registration status shown on launch, the two call-back buttons, the SMS
 * fallback when there is no data network, and the errors for an empty number, an unknown account
 * and an unreachable server. Each test edits preferences, relaunches SipHome through launch and
 * reads the static views, toasts or dialog text of the fragment.
 */
package com.melritra.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends DialerCase {

    @Test
    public void balanceIsTheAccountsCredit() {
        launch();
        assertEquals(" Credit: 12.50", NumpadFragment.balance.getText().toString());
        // This second account has zero credit, and its password contains & and #, so 0.00 appears
        // only if those characters reach the server intact.
        MyApplication.getPref().edit().putString("username", "bob").putString("user_password", "hun&ter#2").commit();
        launch();
        assertEquals(" Credit: 0.00", NumpadFragment.balance.getText().toString());
    }

    @Test
    public void statusFollowsRegistrationAndTheNetwork() {
        launch();
        assertEquals("Registered", NumpadFragment.status.getText().toString());
        NetworkInfo info = network(null);
        // The broadcast makes the screen that is already launched react to the lost network
        // without a relaunch.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.settle();
        assertEquals("Disconnected", NumpadFragment.status.getText().toString());
        // Without a network the balance shows "--.--" with no leading space, unlike the
        // unknown-account case.
        assertEquals("--.--", NumpadFragment.balance.getText().toString());
        // The network is restored, so on relaunch the empty password alone causes Unregistered.
        network(info);
        MyApplication.getPref().edit().putString("user_password", "").commit();
        launch();
        assertEquals("Unregistered", NumpadFragment.status.getText().toString());
    }

    @Test
    public void callBackAsksForItsNumberOnceThenPlacesIt() {
        launch();
        NumpadFragment.etSipNum.setText("004477");
        tap("callBackImageBtn");
        assertTrue(Start.dialogText().contains("Please Enter Default Callback Number"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vcode)).setText(" 4915112345 ");
        tap("alpha_positive", "callBackImageBtn");
        assertEquals("4915112345", MyApplication.getPref().getString("callbacknum", null));
        assertEquals("Status | " + home.getString(R.string.callback_response_one) + " | Ok | ", Start.dialogText());
        // The number field is cleared once the call-back has been requested.
        assertEquals("", number());
    }

    @Test
    public void billingCallBackShowsTheServersStatus() {
        // With cli saved, the billing call-back needs no prompt and rings back that number.
        MyApplication.getPref().edit().putString("cli", "4915112345").commit();
        launch();
        NumpadFragment.etSipNum.setText("4477");
        tap("callbackbtn");
        assertEquals("Call Back Result | Calling 4915112345 back for 4477 | Ok | ", Start.dialogText());
        NumpadFragment.etSipNum.setText("+4477");
        tap("callbackbtn");
        assertEquals("Call Back Result | Calling 4915112345 back for +4477 | Ok | ", Start.dialogText());
    }

    @Test
    public void abroadWithoutDataAsksForACallBackBySms() {
        network(null);
        launch();
        NumpadFragment.etSipNum.setText("4477");
        tap("callImageBtn");
        // Without data the Wi-Fi choice is hidden in the call dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.wifi).getVisibility());
        tap("abroad");
        // abroad needs a saved SMS target number; without one it only shows a toast.
        assertEquals("SMS failed, please first login with internet.", toast());

        MyApplication.getPref().edit().putString("number", "4930123").commit();
        tap("callImageBtn", "abroad");
        // The started intent wraps an SMS to the saved number whose body is "call" followed by the
        // dialed number.
        Intent sms = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("call 4477", sms.getStringExtra("sms_body"));
        assertEquals("4930123", sms.getStringExtra("address"));
        assertEquals("org.example.messaging", sms.getPackage());
    }

    @Test
    public void emptyNumberIsRefused() {
        launch();
        // The two call-back buttons refuse an empty field with different toasts.
        tap("callBackImageBtn");
        assertEquals("First enter the number", toast());
        tap("callbackbtn");
        assertEquals("Please Enter Number First", toast());
    }

    @Test
    public void unknownAccountGetsNoCreditAndNoCallBack() {
        // This account is not in the accounts file, and callbacknum is preset so no prompt
        // interrupts the call-back.
        MyApplication.getPref().edit().putString("username", "carol").putString("callbacknum", "4915112345").commit();
        launch();
        // An unknown account shows " --.--", which keeps the leading space of the credit label.
        assertEquals(" --.--", NumpadFragment.balance.getText().toString());
        NumpadFragment.etSipNum.setText("4477");
        tap("callBackImageBtn");
        assertTrue(Start.dialogText().contains(home.getString(R.string.callback_response_five)));
        NumpadFragment.etSipNum.setText("4477");
        tap("callbackbtn");
        assertTrue(Start.dialogText().contains("Unknown user"));
    }

    @Test
    public void serverDownShowsTheErrors() throws Exception {
        String down;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so every request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + socket.getLocalPort();
        }
        MyApplication.getPref().edit().putString("server_api", down + "/api").putString("callbacknum", "4915112345")
                .putString("callback_api", down + "/billing/api/callback").commit();
        launch();
        NumpadFragment.etSipNum.setText("4477");
        tap("callBackImageBtn");
        // The server_api call-back shows a fixed message, while the billing call-back shows the
        // exception text.
        assertTrue(Start.dialogText().contains("Communication Error/First Callback number would be wrong!"));
        NumpadFragment.etSipNum.setText("4477");
        tap("callbackbtn");
        assertTrue(Start.dialogText().contains("Connection refused"));
    }
}
