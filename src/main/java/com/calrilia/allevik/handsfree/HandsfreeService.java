/*
 * Runs a hands-free ear-training session as a foreground service. A START intent loads either one
 * exercise or the whole list, then a background HandlerThread runs SessionRunnable, which plays
 * each question's sound, speaks its text through TextToSpeech and waits after each step. A STOP
 * intent sets the shared volatile playbackState, which the worker polls every 10 ms during those
 * waits. The exercises list, exerciseIndex, questionCount and currentQuestion are shared between
 * onStartCommand and the worker thread. Notification id 1 is used both by startForeground and by
 * later updates, so each update replaces the foreground notification's text.
 */
package com.calrilia.allevik.handsfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import helpers.QuestionNotesBuilder;
import helpers.SettingsHelper;

import com.calrilia.allevik.MainActivity;
import com.calrilia.allevik.R;

import rhythm.RhythmQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import data.DatabaseProvider;

import model.Exercise;
import model.ExerciseSession;

import repository.ExerciseRepository;

public class HandsfreeService extends Service implements TextToSpeech.OnInitListener {

    enum PlaybackState {
        PLAYING, PAUSED, STOPPED
    }

    public TextToSpeech tts;
    /**
     * Written from onStartCommand on the main thread and read by the worker loop; volatile so the
     * worker sees a STOP without further locking.
     */
    volatile PlaybackState playbackState = PlaybackState.PLAYING;
    List<Exercise> exercises;
    /**
     * Position in exercises of the exercise being played; advanced only when questionCount reaches
     * the question limit.
     */
    int exerciseIndex;
    /**
     * Questions played for the current exercise; incremented before each question is presented and
     * reset to 0 when moving to the next exercise.
     */
    int questionCount;
    private DelayedStopHandler handler;
    ExerciseSession currentQuestion;
    /**
     * Non-null once a session has started; onStartCommand uses it to ignore further START intents
     * while the worker thread exists.
     */
    private Looper workerLooper;
    private SessionRunnable sessionRunnable;

    /**
     * Runs on the worker looper, so the five-second sleep in handleMessage blocks that thread and
     * any work queued behind it.
     */
    private final class DelayedStopHandler extends Handler {
        public DelayedStopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Wait five seconds, then stop the service for this start id
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restore interrupt status.
                Thread.currentThread().interrupt();
            }
            // arg1 is treated as a start id, so the service stops only if no newer start request
            // has arrived since.
            stopSelf(msg.arg1);
        }
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "service onDestroy", Toast.LENGTH_SHORT).show();
        // Releases the engine created in onCreate, then quits the looper so the HandlerThread's
        // message loop ends.
        tts.shutdown();
        if (workerLooper != null) {
            workerLooper.quit();
        }
    }

    @Override
    public void onInit(int status) {
        Log.e("TEST", "TTS INITED");
        // Sets US English whatever status is reported.
        tts.setLanguage(Locale.US);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any action other than STOP falls through to the start path below.
        if (intent.getAction().equals("START")) {
            Log.e("TEST", "onStartCommand START");
            Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("STOP")) {
            Log.e("TEST", "onStartCommand STOP");
            Toast.makeText(this, "service stopping", Toast.LENGTH_SHORT).show();
            // The worker loop sees STOPPED at its next 10 ms check, halts sound and speech and
            // returns.
            playbackState = PlaybackState.STOPPED;
            stopForeground(true);
            // With this start id the service stops only if no later start request is pending.
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        // A session is already running because its looper exists, so a repeated START does
        // nothing.
        if (workerLooper != null) {
            return START_NOT_STICKY;
        }

        // -1 means no specific exercise was requested, so the whole repository list is played in
        // order; otherwise a one-element list holds the loaded exercise.
        long exerciseId = intent.getLongExtra("PARAM_EXERCISE_ID", -1);
        if (exerciseId == -1) {
            exercises = ExerciseRepository.getInstance(getApplicationContext()).getExercises();
        } else {
            exercises = new ArrayList<Exercise>();
            exercises.add(Exercise.load(getApplicationContext(), exerciseId));
        }

        // Background-priority thread so audio loading and the polling loop stay off the main
        // thread.
        HandlerThread thread = new HandlerThread("MyEarHandsfreeService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        workerLooper = thread.getLooper();
        handler = new DelayedStopHandler(workerLooper);

        Log.e("TEST", "BEFORE startForeground");
        Notification notification = buildNotification("");
        // Id 1 is reused by updateNotification, so later text replaces this notification rather
        // than adding another.
        startForeground(1, notification);
        Log.e("TEST", "AFTER startForeground");
        sessionRunnable = new SessionRunnable();
        // The whole session runs inside this one posted runnable, so the worker looper handles
        // nothing else until it returns.
        handler.post(sessionRunnable);

        return START_NOT_STICKY;
    }

    /**
     * Plays questions until STOP or until every exercise has reached the question limit; each
     * question has a sound phase (i == 0) and a speech phase (i == 1), each followed by a wait.
     */
    class SessionRunnable implements Runnable {

        @Override
        public void run() {
            Context context = getApplicationContext();
            int questionLimit = SettingsHelper.getQuestionLimit(context);
            Exercise exercise = null;
            for (;;) {
                Log.e("TEST", "HandsfreeRunnable loop begin");
                // exercise is null at the start and after the limit resets it, so the next list
                // entry is fetched and shown in the notification only at those points.
                if (exercise == null) {
                    exercise = exercises.get(exerciseIndex);
                    updateNotification(exercise.getDisplayName(context, false));
                }

                currentQuestion = exercise.createSession(context, 10);

                int i = 0;
                // Counted before playing, so with a limit of 3 the check after the third question
                // moves on.
                questionCount++;
                while (i < 2) {
                    if (i == 0) {
                        // Prepare the question's sound unless it is already prepared
                        if (! DatabaseProvider.getInstance(context).getPlayer().isLoaded(currentQuestion.soundId)) {
                            presentQuestion(exercise);
                        }

                        // Play the question
                        DatabaseProvider.getInstance(context).getPlayer().play(null, currentQuestion.soundId);
                    } else if (i == 1) {
                        // Speak the question's text
                        String text = currentQuestion.getQuestion().getSpokenText(context, exercise);
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    // Wait about two seconds, reacting to pause and stop requests
                    for (int s = 0; s < 200; s++) {
                        // Read once per 10 ms step; 200 steps make each wait about two seconds.
                        PlaybackState state = playbackState;
                        if (state == PlaybackState.STOPPED) {
                            stopPlayback();
                            // Setting i to 100 makes the i++ below give 101, which ends the phase
                            // loop.
                            i = 100;
                            break;
                        } else if (state == PlaybackState.PAUSED) {
                            stopPlayback();
                            i = i == 0 ? -1 : i;
                            s = 198;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    i++;
                }

                // Also catches a STOP that arrived after the last wait step.
                if (playbackState == PlaybackState.STOPPED) {
                    return;
                }

                // Check if we played the max number of questions
                if (questionCount >= questionLimit) {
                    // With a limit of 2 and two exercises: after two questions the index moves to
                    // 1 and the count resets; after two more the index reaches 2, equal to the
                    // size, and the service stops itself.
                    Log.e("TEST", "HandsfreeRunnable question limit reached");
                    exerciseIndex++;
                    if (exerciseIndex >= exercises.size()) {
                        stopForeground(true);
                        stopSelf();
                        return;
                    }
                    questionCount = 0;
                    exercise = null;
                }
                Log.e("TEST", "HandsfreeRunnable loop end");
            }
        }

        /**
         * Halts both outputs so nothing keeps sounding during a pause or after a stop.
         */
        private void stopPlayback() {
            tts.stop();
            DatabaseProvider.getInstance(getApplicationContext()).getPlayer().stop();
        }

        /**
         * Rhythm dictation questions load their pattern with notes built from the exercise; every
         * other type loads the session's notes and question.
         */
        private void presentQuestion(Exercise exercise) {
            Context context = getApplicationContext();
            if (exercise.getType() == Exercise.ExerciseType.RHYTHM_DICTATION) {
                RhythmQuestion q = (RhythmQuestion) currentQuestion.getQuestion();
                DatabaseProvider.getInstance(context).getPlayer().loadRhythm(context, currentQuestion.soundId, q.pattern,
                        QuestionNotesBuilder.buildNotes(context, exercise));
            } else {
                DatabaseProvider.getInstance(getApplicationContext()).getPlayer().load(
                        context, currentQuestion.soundId, currentQuestion.notes, currentQuestion.getQuestion(),
                        exercise, false);
            }
        }
    }

    /**
     * Started-only service; returning null means clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The service itself is the init listener, so onInit sets the language once the engine is
        // ready.
        tts = new TextToSpeech(this, this);
    }

    /**
     * Posting under id 1 replaces the foreground notification's text with the current exercise
     * name.
     */
    private void updateNotification(String text) {
        Log.e("TEST", "updateNotification START");
        Notification notification = buildNotification(text);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(1, notification);
        Log.e("TEST", "updateNotification END");
    }

    private Notification buildNotification(String contentText) {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        final String CHANNEL_ID = "handsfreeAlleVikServiceChannel";
        final String CHANNEL_NAME = "MyAlleVik";

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .i(CHANNEL_NAME)
                .h(contentText)
                .o(R.drawable.ic_launcher_foreground)
                .g(contentIntent)
                .m()
                .b();

        return notification;
    }
}
