package app.db;

import android.app.Dialog;

/** Set when an asynchronous call has finished; keeps its error, and the progress dialog that waits for it. */
public final class CompletionFlag {

    public volatile boolean completed;

    public volatile Object error;

    public Dialog listDialog;
}
