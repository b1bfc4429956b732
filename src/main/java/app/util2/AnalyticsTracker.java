/*
 * Keeps a single process-wide tracker that wraps FirebaseAnalytics. The tracker is created lazily
 * on the first getInstance call and logs screen views through logScreenView. reportException goes
 * straight to Crashlytics and does not need the singleton.
 */
package app.util2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {
	public FirebaseAnalytics firebaseAnalytics;
	public static AnalyticsTracker instance;

	/**
	 * Synchronized, so concurrent first calls create only one tracker; later calls ignore the
	 * context they are given.
	 */
	public static synchronized AnalyticsTracker getInstance(Context context) {
		if(instance == null) {
			// The application context is used so the singleton does not hold on to the Activity it
			// was first called from.
			Context applicationContext = context.getApplicationContext();
			AnalyticsTracker tracker = new AnalyticsTracker();
			tracker.firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
			instance = tracker;
		}
		return instance;
	}

	public static void reportException(Exception e) {
		FirebaseCrashlytics.getInstance().recordException(e);
	}

	public static void iterateEntries(HashMap<?, ?> map) {
		// The entries are walked but not used.
		for(Map.Entry<?, ?> entry : map.entrySet()) {
		}
	}

	/**
	 * firebaseAnalytics is set only in getInstance, so a tracker built with new leaves it null and
	 * this call would throw NullPointerException.
	 */
	public final void logScreenView(String screenName) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		// The same name is sent as both the screen name and the screen class.
		params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

}
