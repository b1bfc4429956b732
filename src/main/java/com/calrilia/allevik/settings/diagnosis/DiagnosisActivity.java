/*
 * Shows a diagnosis screen with local exercise and result counts from ExerciseRepository. When
 * sync is enabled, it also shows synced counts and a button that starts a sync. While resumed, the
 * activity registers itself as the SyncClient singleton's log and status listener. Callbacks are
 * posted to the UI thread, where a status replaces the status label and each log line is appended
 * and triggers a recount. onPause clears both listeners, so the client holds no reference to a
 * paused screen.
 */
package com.calrilia.allevik.settings.diagnosis;

import a2.CourseSettings;
import a2.SyncClient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import o1.ExerciseRepository;

public class DiagnosisActivity extends AppCompatActivity {

    /**
     * Starts the screen from any fragment activity; the intent carries no extras.
     */
    public static void launch(FragmentActivity activity) {
        Intent intent = new Intent(activity, DiagnosisActivity.class);
        activity.startActivity(intent);
    }

    TextView localExercisesView;
    TextView localResultsView;
    TextView serverSyncedExercisesView;
    TextView serverSyncedResultsView;
    Button syncNowButton;
    TextView syncStatusView;
    TextView syncLogView;


    /**
     * Reads every count fresh from the repository on each call, so it can run after every log
     * line. When sync is disabled, the server rows show N/A and the button is disabled, so sync
     * can only be started here when the settings allow it.
     */
    private void refreshCounts() {
        ExerciseRepository repo = ExerciseRepository.getInstance(this);
        long exercisesCount = repo.countExercises();
        long archivedCount = repo.countArchivedExercises();
        long resultCount = repo.countResults();
        long resultRowCount = repo.countResultDetails();

        localExercisesView.setText("Exercises " +  exercisesCount + " (" + archivedCount + " archived)");
        localResultsView.setText("Results " +  resultCount + " (" + resultRowCount + " details)");

        if (CourseSettings.isSyncEnabled(this)) {
            long exercisesSynced = repo.countSyncedExercises();
            long resultsSynced = repo.countSyncedResults();

            serverSyncedExercisesView.setText("Synced exercises " + exercisesSynced);
            serverSyncedResultsView.setText("Synced results " + resultsSynced);
            syncNowButton.setEnabled(true);
        } else {
            serverSyncedExercisesView.setText("N/A");
            serverSyncedResultsView.setText("N/A");
            syncNowButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_diagnosis_activity);

        localExercisesView = (TextView)findViewById(R.id.localExercises);
        localResultsView = (TextView)findViewById(R.id.localResults);
        serverSyncedExercisesView = (TextView)findViewById(R.id.serverSyncedExercises);
        serverSyncedResultsView = (TextView)findViewById(R.id.serverSyncedResults);
        syncLogView = (TextView)findViewById(R.id.txtServerSyncLog);
        syncStatusView = (TextView)findViewById(R.id.serverSyncedStatus);
        syncNowButton = (Button)findViewById(R.id.btnSyncNow);
        // Views must be bound here, before onResume calls refreshCounts and writes to them.
        syncNowButton.setOnClickListener(this::onSyncButtonClicked);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listeners are cleared only if the client singleton exists; a client created later gets
        // no listeners until the next onResume.
        if (SyncClient.instance != null) {
            SyncClient.instance.logListener = null;
            SyncClient.instance.statusListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshCounts();
        setTitle("Diagnosis");

        // Registered on every resume, overwriting any listeners already set on the singleton.
        if (SyncClient.instance != null) {
            SyncClient.instance.logListener = this::onSyncLog;
            SyncClient.instance.statusListener = this::onSyncStatus;
        }
    }

    private void setSyncStatusText(String status)
    {
        // A failure while writing the label is ignored rather than propagated to the caller.
        try {
            syncStatusView.setText("Sync status: " + status);
        }
        catch (Exception e)
        {
            //disregard
        }
    }

    private void triggerSync() {
        SyncClient.startSync();
    }

    private void postSyncStatus(String status) {

        // Posts to the UI thread because the status listener may be invoked from another thread;
        // the view is touched only inside the posted lambda.
        runOnUiThread(
                () -> setSyncStatusText(status)
        );
    }


    private void appendLog(String text) {
        try {
            syncLogView.append(text + "\n");
            // Each appended log line recomputes the counts, so the numbers follow the sync while
            // it runs.
            refreshCounts();
        }
        catch (Exception e)
        {
            // disregard
        }
    }

    private void postLog(String text) {

        runOnUiThread(
                () -> appendLog(text)
        );
    }

    /**
     * Bound in onCreate through a method reference; the clicked view is not used.
     */
    private void onSyncButtonClicked(View view) {
        triggerSync();
    }

    private void onSyncLog(String msg) {
        postLog(msg);
    }

    private void onSyncStatus(String status) {
        postSyncStatus(status);
    }


}
