/*
 * Runs at each process start: it creates the shared billing object and ties it to the process
 * lifecycle, initializes Firebase and checks its configured IDs, applies the theme mode, and
 * registers a notification channel. The same billing object is handed out through getInstance to
 * any code holding the application.
 */
package com.calrilia.allevik;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.billing.BillingLifecycle;

import app.util.AppUtils;

import com.google.firebase.FirebaseApp;

import java.util.Random;

public class AlleVikApplication extends Application {

    /**
     * Static, so every caller in the process draws from the same generator.
     */
    public static final Random random = new Random();

    /**
     * Creates the BillingLifecycle on the first call and returns the stored static instance
     * afterwards; the lock is taken only while that instance is still null.
     */
    public final BillingLifecycle getInstance() {
        if (BillingLifecycle.INSTANCE == null) {
            synchronized (BillingLifecycle.class) {
                if (BillingLifecycle.INSTANCE == null) {
                    BillingLifecycle.INSTANCE = new BillingLifecycle(this);
                }
            }
        }
        return BillingLifecycle.INSTANCE;
    }


    @Override
    public final void onCreate() {
        super.onCreate();

        // Register the billing lifecycle observer with the process lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(getInstance());

        // Sets up the default FirebaseApp from the google_app_id and project_id resources.
        FirebaseApp.initializeApp(this);

        boolean firebaseInitialized = true;
        try {
            // getInstance throws IllegalStateException when no default FirebaseApp exists, and
            // that case skips the ID checks instead of stopping startup.
            com.google.firebase.FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            Log.w("AlleVikApplication", "Firebase is not initialized, skipping project ID check.");
            firebaseInitialized = false;
        }
        if (firebaseInitialized) {
            final String firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();
            final String firebaseAppId = FirebaseApp.getInstance().getOptions().getApplicationId();
            // A project or app ID that differs from the expected value throws a RuntimeException
            // here, so a mismatched configuration stops the app at launch.
            if (!firebaseProjectId.equals("YOUR_FIREBASE_PROJECT_ID")) {
                throw new RuntimeException("Wrong Firebase Project ID");
            }
            if (!firebaseAppId.equals("YOUR_FIREBASE_APP_ID")) {
                throw new RuntimeException("Wrong Firebase App ID");
            }
        }

        AppUtils.applyThemeMode(this);

        // Notification channel for the hands-free ear training service
        String channelId = "handsfreeAlleVikServiceChannel";
        CharSequence channelName = "MyAlleVik Channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel whose ID already exists does not add a second one, so running this on
        // every start is harmless.
        notificationManager.createNotificationChannel(channel);
    }
}
