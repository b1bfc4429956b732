package diagnosis;

import com.calrilia.allevik.serversync.diagnostic.ServerSyncDiagnosisActivity;

/**
 * Shows what the sync worker reports on the diagnosis screen: kind 0 appends a log line and
 * refreshes the counts, any other kind shows the sync status. Called off the UI thread.
 */
public final class StatusListener {
    public final ServerSyncDiagnosisActivity activity;
    public final int kind;

    public StatusListener(ServerSyncDiagnosisActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void accept(final String text) {
        switch (kind) {
            case 0:
                activity.runOnUiThread(() -> {
                    try {
                        activity.syncLogText.append(text + "\n");
                        activity.updateStats();
                    } catch (Exception e) {
                        // the screen may be gone
                    }
                });
                break;
            default:
                activity.runOnUiThread(() -> {
                    try {
                        activity.serverStatusText.setText("Sync status: " + text);
                    } catch (Exception e) {
                        // the screen may be gone
                    }
                });
                break;
        }
    }
}
