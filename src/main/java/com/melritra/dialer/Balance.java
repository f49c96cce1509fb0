/*
 * Asks the account's server for a call-back with a plain HTTP GET and returns the status text from
 * its XML reply. The server address and credentials come from the default shared preferences. Each
 * query value is URL-encoded, so a password or number containing & or # cannot split the query.
 */
package com.melritra.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

public class Balance {

    // asks the account's server to call callbackNumber back and connect it to number; the answer is a status code 1 to 5
    public static String getCallBack(Context context, String callbackNumber, String number) throws IOException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String url = pref.getString("server_api", "") + "?action=callback&username="
                + URLEncoder.encode(pref.getString("username", ""), "UTF-8")
                + "&password=" + URLEncoder.encode(pref.getString("user_password", ""), "UTF-8")
                + "&callbacknum=" + URLEncoder.encode(callbackNumber, "UTF-8")
                + "&number=" + URLEncoder.encode(number, "UTF-8");
        // The request blocks the calling thread, so callers must not run this on the main thread.
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        XMLParser parser = new XMLParser();
        // Takes the first response element; if the reply has none, item(0) is null and getValue
        // then throws. A body that is not well-formed XML surfaces as IOException from
        // getDomElement.
        Element e = (Element) parser.getDomElement(EntityUtils.toString(response.getEntity()))
                .getElementsByTagName("response").item(0);
        return parser.getValue(e, "status");
    }
}
