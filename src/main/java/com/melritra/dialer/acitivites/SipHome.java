/*
 * Entry activity. It records whether a data network is up, passes the saved username and password
 * to the SIP SDK, and stores whether registration returned 0 as the register preference. It then
 * adds the dial pad fragment. As a Messanger, it turns a DID_CALL message into a cellular call
 * intent for the number in the bundle.
 */
package com.melritra.dialer.acitivites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melritra.dialer.MyApplication;
import com.melritra.dialer.NumpadFragment;
import com.melritra.dialer.interfaces.Messanger;
import com.portsip.PortSipSdk;

public class SipHome extends FragmentActivity implements Messanger {
    public static final int DID_CALL = 1;
    // 2 when there is no data network
    public static int netflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication myApplication = (MyApplication) getApplication();
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        myApplication.setOnlineState(online);
        netflag = online ? 1 : 2;

        SharedPreferences pref = MyApplication.getPref();
        PortSipSdk sdk = myApplication.getPortSIPSDK();
        sdk.setUser(pref.getString("username", ""), pref.getString("user_password", ""));
        // Registration runs on every creation, including recreation; only the fragment is guarded
        // by savedInstanceState.
        pref.edit().putBoolean("register", sdk.registerServer(90, 0) == 0).commit();

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second dial pad.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NumpadFragment()).commit();
        }
    }

    @Override
    public boolean send(int what, Bundle data) {
        if (what != DID_CALL) {
            return false;
        }
        // Uri.fromParts percent-encodes the number, so "+4477" yields tel:%2B4477.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", data.getString("number"), null)));
        return true;
    }
}
