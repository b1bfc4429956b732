/*
 * Shows how many exercises and results are stored locally and, when sync is enabled, how many
 * carry a server ID, on a diagnosis screen. onCreate binds the views, and onResume recomputes the
 * counts through refreshCounts. While the activity is resumed, two DiagnosisCallback listeners are
 * attached to the running SyncService, which is reached through its static instance. onPause
 * detaches them again.
 */
package com.calrilia.allevik.serverservices;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExerciseDao;
import com.calrilia.allevik.dao.DBExerciseResultDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import syncutil.SyncUtils;

import server.DiagnosisCallback;
import server.SyncService;

import database.DatabaseManager;

public class ServerSyncDiagnosisActivity extends AppCompatActivity {

    /**
     * These public view references stay null until onCreate binds them, so refreshCounts must not
     * run before onCreate.
     */
    public TextView localExercisesText;
    public TextView localResultsText;
    public TextView serverSyncedExercisesText;
    public TextView serverSyncedResultsText;
    public TextView serverSyncedStatusText;
    public TextView serverSyncLogText;
    public Button syncNowButton;

    /**
     * Reads counts through the shared DatabaseManager DAOs and writes them as text. The sync
     * branch also decides whether the sync button can be pressed.
     */
    public final void refreshCounts() {
        DatabaseManager daoSession = DatabaseManager.getInstance(this);

        // Total exercises (local)
        long localExercises = daoSession.exerciseDao.count();
        // The same DAO is reused at 53, but it gets a fresh query builder there, because the
        // Archived condition added at 41 stays on this builder and would otherwise filter the
        // server count too.
        AbstractDao dbExerciseDao = daoSession.exerciseDao;
        QueryBuilder exerciseQueryBuilder = dbExerciseDao.queryBuilder();
        exerciseQueryBuilder.f(DBExerciseDao.Properties.Archived.a(1));
        long archivedExercises = exerciseQueryBuilder.c();

        // Total results and details (local)
        long localResults = daoSession.exerciseResultDao.count();
        long localResultDetails = daoSession.exerciseResultDetailDao.count();

        // For example, 12 exercises of which 3 fall under the Archived condition display as
        // "Exercises 12 (3 archived)".
        localExercisesText.setText("Exercises " + localExercises + " (" + archivedExercises + " archived)");
        localResultsText.setText("Results " + localResults + " (" + localResultDetails + " details)");

        // When sync is disabled, both server figures read "N/A" and the button is disabled, so no
        // sync can be started from this screen.
        if (SyncUtils.isSyncEnabled(this)) {
            // Exercises (server)
            QueryBuilder exerciseQueryBuilder2 = dbExerciseDao.queryBuilder();
            exerciseQueryBuilder2.f(DBExerciseDao.Properties.ServerId.b());
            long serverExercises = exerciseQueryBuilder2.c();

            // Results (server)
            QueryBuilder resultQueryBuilder = daoSession.exerciseResultDao.queryBuilder();
            resultQueryBuilder.f(DBExerciseResultDao.Properties.ServerId.b());
            long serverResults = resultQueryBuilder.c();

            serverSyncedExercisesText.setText("Synced exercises " + serverExercises);
            serverSyncedResultsText.setText("Synced results " + serverResults);
            // The button state is recomputed on every resume, so a sync setting changed elsewhere
            // takes effect when the user returns.
            syncNowButton.setEnabled(true);
        } else {
            serverSyncedExercisesText.setText("N/A");
            serverSyncedResultsText.setText("N/A");
            syncNowButton.setEnabled(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.settings_diagnosis_activity);

        localExercisesText = (TextView) findViewById(R.id.localExercises);
        localResultsText = (TextView) findViewById(R.id.localResults);
        serverSyncedExercisesText = (TextView) findViewById(R.id.serverSyncedExercises);
        serverSyncedResultsText = (TextView) findViewById(R.id.serverSyncedResults);
        serverSyncLogText = (TextView) findViewById(R.id.txtServerSyncLog);
        serverSyncedStatusText = (TextView) findViewById(R.id.serverSyncedStatus);
        syncNowButton = (Button) findViewById(R.id.btnSyncNow);
        syncNowButton.setOnClickListener(new com.google.android.material.datepicker.d_2(this, 7));
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The service instance is null when it isn't running. Clearing the listeners stops them
        // reaching this activity while paused.
        SyncService syncService = SyncService.instance;
        if (syncService != null) {
            // Both listeners set in onResume are cleared, so neither keeps a reference to a paused
            // activity.
            syncService.listenerHolder.listener = null;
            syncService.syncListener = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Counts are rebuilt on each resume, so data changed while the screen was hidden shows up.
        refreshCounts();

        setTitle("Diagnosis");

        SyncService syncService = SyncService.instance;
        if (syncService != null) {
            // Listeners are attached only if the service is already running at resume time; a
            // service that starts later gets none until the next resume.
            syncService.listenerHolder.listener = new DiagnosisCallback(this, 0);
            syncService.syncListener = new DiagnosisCallback(this, 1);
        }
    }

}
