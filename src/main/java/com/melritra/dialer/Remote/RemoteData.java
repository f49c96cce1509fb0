/*
 * Runs one HTTP GET off the main thread and passes the parsed XML document, tagged with the
 * caller's id, to a listener on the main thread. params[0] names the result kind and params[1] is
 * the URL. The id lets one listener tell concurrent requests apart.
 */
package com.melritra.dialer.Remote;

import android.os.AsyncTask;

import com.melritra.dialer.XMLParser;
import com.melritra.dialer.utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// GETs params[1] and hands the parsed answer to the listener; null when it fails
public class RemoteData extends AsyncTask<String, Void, RemoteData.RemoteProperty> {
    /**
     * This is the only kind that gets parsed; any other params[0] value yields null, even on a 200
     * reply.
     */
    public static final String RESULT_XML = "xml";

    public interface OnRemoteCompleated {
        void remoteCompleated(RemoteProperty property);
    }

    /**
     * Immutable result that holds the request id and the parsed document.
     */
    public static class RemoteProperty {
        private final int id;
        private final Document document;

        RemoteProperty(int id, Document document) {
            this.id = id;
            this.document = document;
        }

        public int getId() {
            return id;
        }

        public Document getDocument() {
            return document;
        }

        /**
         * Delegates to XMLParser.getValue, so it returns "" when the tag is absent.
         */
        public String getValue(Element e, String tag) {
            return new XMLParser().getValue(e, tag);
        }
    }

    private final int id;
    private final OnRemoteCompleated listener;

    public RemoteData(int id, OnRemoteCompleated listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected RemoteProperty doInBackground(String... params) {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[1]));
            // A non-200 reply and a failed parse both end in null; exceptions are logged, not
            // rethrown.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && RESULT_XML.equals(params[0])) {
                return new RemoteProperty(id, new XMLParser().getDomElement(EntityUtils.toString(response.getEntity())));
            }
        } catch (Exception e) {
            Log.d("RemoteData", "request failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(RemoteProperty property) {
        // The listener is always called, with null on failure, so it must check the property
        // before using it.
        listener.remoteCompleated(property);
    }
}
