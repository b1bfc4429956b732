package ads;

import diagnosis.StatusListener;
import java.util.ArrayList;
import java.util.List;

import app.cache.BoundedCache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A small holder that the code builds in three forms: the server client handed to the request
 * tasks (cache, kind), a log of sync entries (kind, flag), and the holder of the banner view.
 */
public final class AdHolder {

    public final int kind;

    public final BoundedCache cache;

    private OkHttpClient client;

    public final List<String> entries = new ArrayList<>();

    public Object adView;

    /** Gets each log entry while the sync diagnosis screen shows the log. */
    public volatile StatusListener listener;

    public AdHolder(BoundedCache cache, int kind) {
        this.cache = cache;
        this.kind = kind;
    }

    public AdHolder(int kind, boolean flag) {
        this.cache = null;
        this.kind = kind;
    }

    public synchronized Call newCall(Request request) {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client.newCall(request);
    }

    public synchronized void addEntry(String entry) {
        entries.add(entry);
        StatusListener logListener = listener;
        if (logListener != null) {
            logListener.accept(entry);
        }
    }
}
