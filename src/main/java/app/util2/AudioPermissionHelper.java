/*
 * Gates launching an exercise on the RECORD_AUDIO permission. If the permission is already
 * granted, the callback runs at once. Otherwise the callback is stored in a static map keyed by
 * PermissionType, and the code either shows a rationale dialog on the UI thread or makes the
 * system permission request.
 */
package app.util2;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import app.permission.PermissionRunnable;
import app.settings.ExerciseLauncher;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Runs the callback at once when recording is allowed; otherwise stores it and asks for the permission. */
public abstract class AudioPermissionHelper {

	/**
	 * At most one pending callback per PermissionType; a second request before the first is
	 * resolved replaces the stored callback.
	 */
	public static final Map pendingCallbacks;
	static {
		pendingCallbacks = Collections.synchronizedMap(new HashMap());
	}

	public static void requestRecordAudio(FragmentActivity activity, ExerciseLauncher callback) {
		if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
						== PackageManager.PERMISSION_GRANTED) {
			callback.launchExercise(activity);
			return;
		}

		// The callback is stored before either prompt starts, so it is already in the map when the
		// user answers.
		pendingCallbacks.put(PermissionType.RECORD_AUDIO, callback);

		if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
			AlertDialog[] wrapper = new AlertDialog[1];
			// Both the dialog and the request go through PermissionRunnable with selector 16, and
			// a one-element array holding null is passed along with them.
			activity.runOnUiThread(new PermissionRunnable(16, activity, wrapper));
		} else {
			// Request code 1 is the code the activity's permission result will carry.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		}
	}

}
