package app.callback;

/** Runs when a task or dialog is done. */
public interface TaskCallback {

    void apply();
}
