/*
 * Shows the call screen for the number passed in the intent. For outgoing calls it places the SIP
 * call on a background task, then records the session on the line the dial pad chose and makes
 * that line current. Add call saves the first free slot from 1 upward in the add_call preference
 * and reopens SipHome for the next call. Hang-up ends the call, resets the line, clears add_call,
 * sets get_val when balrec is on, and then finishes.
 */
package com.melritra.dialer.acitivites;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melritra.dialer.Line;
import com.melritra.dialer.MyApplication;
import com.melritra.dialer.NumpadFragment;
import com.melritra.dialer.R;

public class InCallActivity extends Activity {
    // places the outgoing call
    public static AsyncTask<String, Void, Long> inProgress;
    private MyApplication myApplication;
    private Line line;
    private TextView callState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incall);
        myApplication = (MyApplication) getApplication();
        String number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.incall_number)).setText(number);
        callState = (TextView) findViewById(R.id.incall_state);

        findViewById(R.id.add_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Line[] lines = myApplication.getLines();
                // The search starts at 1 because slot 0 holds the first call; if all seven slots
                // are busy, the tap does nothing.
                for (int i = 1; i < lines.length; i++) {
                    if (!lines[i].getSessionState()) {
                        // commit() writes synchronously, so the slot is stored before SipHome
                        // starts.
                        MyApplication.getPref().edit().putInt("add_call", i).commit();
                        startActivity(new Intent(InCallActivity.this, SipHome.class));
                        return;
                    }
                }
            }
        });
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        // Only outgoing intents bind a line. Otherwise line stays null, and hang-up only updates
        // the preferences and closes the screen.
        if ("outgoing".equals(getIntent().getStringExtra("type"))) {
            // The slot index is read from the static NumpadFragment field at this moment, so it
            // must be set before this activity starts.
            line = myApplication.findSessionByIndex(NumpadFragment._CurrentlyLine);
            callState.setText("Calling...");
            inProgress = new PlaceCall().execute(number);
        }
    }

    private void hangUp() {
        // The SDK is skipped when no call was established on this line, so pressing hang-up before
        // the call connects only closes the screen.
        if (line != null && line.getSessionState()) {
            myApplication.getPortSIPSDK().hangUp(line.getSessionId());
            line.setSessionId(-1L);
            line.setSessionState(false);
            line.setHoldState(false);
        }
        SharedPreferences pref = MyApplication.getPref();
        pref.edit().putInt("add_call", 0).commit();
        if (pref.getBoolean("balrec", false)) {
            pref.edit().putBoolean("get_val", true).commit();
        }
        finish();
    }

    private class PlaceCall extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... number) {
            return myApplication.getPortSIPSDK().call(number[0],
                    NumpadFragment.cbSendSdp.isChecked(), NumpadFragment.cbsendVideo.isChecked());
        }

        @Override
        protected void onPostExecute(Long sessionId) {
            // A non-positive id means the SDK did not start the call, and the line is then left
            // untouched.
            if (sessionId <= 0) {
                callState.setText("Call failed");
                return;
            }
            line.setSessionId(sessionId);
            line.setSessionState(true);
            myApplication.setCurrentLine(line);
            callState.setText("Connected");
        }
    }
}
