/*
 * Shows local and synced record counts for the exercise database and relays live progress from a
 * running sync worker. updateStats reads counts through the greenDAO data access objects of
 * ExerciseDatabase and fills the text views; it runs on every onResume, so the numbers refresh
 * whenever the screen returns. onResume also attaches StatusListener instances to the log and
 * status hooks of SyncWorker.instance when one exists, and onPause sets both hooks back to null.
 */
package com.calrilia.allevik.serversync.diagnostic;

import app.account.AccountManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExerciseDao;
import com.calrilia.allevik.dao.DBExerciseResultDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import prefs.PreferencesUtils;

import allevik.data.ExerciseDatabase;

import app.listeners.ClickDispatcher;

import diagnosis.StatusListener;

import sync.SyncWorker;

public class ServerSyncDiagnosisActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;

    public TextView localExercisesText;
    public TextView localResultsText;
    public TextView serverStatusText;
    public TextView serverExercisesText;
    public TextView serverResultsText;
    public TextView syncLogText;
    public Button syncNowButton;

    // ------------------------------------------------------------------------------
    // Updating UI
    // ------------------------------------------------------------------------------

    public final void updateStats() {
        // The total includes archived exercises; the archived figure is a separate query filtered
        // on Archived equal to 1, so with 12 rows of which 3 are archived the label reads
        // Exercises 12 (3 archived).
        ExerciseDatabase db = ExerciseDatabase.getInstance(this);

        long localExercises = db.exerciseDao.count();
        AbstractDao exerciseDao = db.exerciseDao;
        QueryBuilder archivedQuery = exerciseDao.queryBuilder();
        archivedQuery.where(DBExerciseDao.Properties.Archived.eq(1));
        long localArchivedExercises = archivedQuery.count();

        AbstractDao resultDao = db.exerciseResultDao;
        long localResults = resultDao.count();
        long localDetails = db.exerciseResultDetailDao.count();

        localExercisesText.setText("Exercises " + localExercises + " (" + localArchivedExercises + " archived)");
        localResultsText.setText("Results " + localResults + " (" + localDetails + " details)");

        SharedPreferences prefs = this.getSharedPreferences(PreferencesUtils.getPreferencesName(this), Context.MODE_PRIVATE);
        // Synced counts are computed only for a signed-in account; a row counts as synced when its
        // ServerId column is set, whatever its archived state.
        if (AccountManager.isSignedIn(prefs)) {
            QueryBuilder syncedExercisesQuery = exerciseDao.queryBuilder();
            syncedExercisesQuery.where(DBExerciseDao.Properties.ServerId.isNotNull());
            long syncedExercisesCount = syncedExercisesQuery.count();
            QueryBuilder syncedResultsQuery = resultDao.queryBuilder();
            syncedResultsQuery.where(DBExerciseResultDao.Properties.ServerId.isNotNull());
            long syncedResultsCount = syncedResultsQuery.count();

            serverExercisesText.setText("Synced exercises " + syncedExercisesCount);
            serverResultsText.setText("Synced results " + syncedResultsCount);

            syncNowButton.setEnabled(true);
        } else {
            serverExercisesText.setText("N/A");
            serverResultsText.setText("N/A");

            // The sync button is usable only while signed in, and each updateStats call resets it
            // from the current sign-in state.
            syncNowButton.setEnabled(false);
        }
    }

    //---------------------------------------------------------------------------------
    // Lifecycle
    //---------------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_diagnosis_activity);

        localExercisesText = findViewById(R.id.localExercises);
        localResultsText = findViewById(R.id.localResults);
        serverExercisesText = findViewById(R.id.serverSyncedExercises);
        serverResultsText = findViewById(R.id.serverSyncedResults);
        syncLogText = findViewById(R.id.txtServerSyncLog);
        serverStatusText = findViewById(R.id.serverSyncedStatus);

        syncNowButton = findViewById(R.id.btnSyncNow);
        // Only the integer 6 passed with this activity distinguishes this handler from other
        // ClickDispatcher uses.
        syncNowButton.setOnClickListener(new ClickDispatcher(this, 6));
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateStats();

        setTitle("Diagnosis");

        // SyncWorker.instance is null when no worker exists, and then no listener is attached.
        SyncWorker task = SyncWorker.instance;
        if (task != null) {
            // The two StatusListener instances differ only by the integer passed in; one goes to
            // the log, the other to the status hook.
            task.log.listener = new StatusListener(this, 0);
            task.statusListener = new StatusListener(this, 1);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        SyncWorker task = SyncWorker.instance;
        if (task != null) {
            // Detaches the log listener while paused so the task stops sending log lines to a
            // hidden screen. statusListener is detached as well.
            task.log.listener = null;
            task.statusListener = null;
        }
    }
}
