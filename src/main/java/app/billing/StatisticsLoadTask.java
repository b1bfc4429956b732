package app.billing;

import android.content.Context;

import app.callback.TaskCallback;
import app.statistics.StatisticsLoader;

/**
 * Loads the statistics on a background thread, then calls the callback (on that thread).
 */
public final class StatisticsLoadTask implements Runnable {

    public final StatisticsLoader loader;
    public final Context context;
    public final TaskCallback callback;

    public StatisticsLoadTask(StatisticsLoader loader, Context context, TaskCallback callback) {
        this.loader = loader;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        loader.load(context);
        callback.apply();
    }
}
