package sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ads.AdHolder;

import app.util2.AnalyticsTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferencesUtils;

/**
 * A request to the app's server: GET buildUrl(), read the reply as one JSON object. The reply's
 * "status" is the server's result code, 0 for OK; errorCode gives it counted from 1.
 */
public abstract class ServerRequestTask extends AsyncTask {
    public final Context context;
    public final String username;
    public final String passwordHash;
    public final AdHolder client;

    public ServerRequestTask(Activity context, String username, String passwordHash, AdHolder client) {
        this.context = context;
        this.username = username;
        this.passwordHash = passwordHash;
        this.client = client;
    }

    /** The server's address: the setting KEY_SERVER_BASE_URL, or when unset the host the request names. */
    public static String baseUrl(Context context, String host) {
        return PreferencesUtils.getPreferences(context).getString("KEY_SERVER_BASE_URL", host);
    }

    public abstract String buildUrl();

    public abstract void configure(HttpURLConnection httpUrlConnection) throws ProtocolException;

    /** The reply, or null when the request or its parsing failed. */
    public JSONObject request(Void... params) {
        String url = buildUrl();
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                configure(connection);
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
                return new JSONObject(body.toString());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            AnalyticsTracker.getInstance(context);
            AnalyticsTracker.reportException(e);
            return null;
        }
    }

    /** True when there is no valid reply to act on. */
    public boolean checkError(JSONObject response) {
        return response == null || !response.has("status");
    }

    public static int errorCode(JSONObject response) {
        return response.optInt("status", -1) + 1;
    }

    /** The parameters are not used; callers pass a single null, in an Object[] or a Void[]. */
    @Override
    public Object doInBackground(Object[] params) {
        return request();
    }
}
