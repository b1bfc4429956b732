/*
 * Keeps a stored app-instance record in line with local data. The method compares the local
 * exercise count and result count, the counts of those that have a server id, and the installed
 * version name with the values in the given AppInstanceModel. When any of them differs or is
 * missing, it updates the model, adds the device model and a timestamp, and writes the model's map
 * under users/uid/appinstances/serverId, optionally waiting for the write to complete.
 */
package app.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;

import app.db.CompletionFlag;
import app.model.AppInstanceModel;
import app.firebase.FirebaseUtils;
import purchase.PurchaseUtils;
import app.util2.AnalyticsTracker;

import allevik.data.ExerciseDatabase;

import java.util.ArrayList;
import java.util.List;

public final class AppInstanceUploader {
	public final FirebaseRefs database;

	public AppInstanceUploader(FirebaseRefs database) {
		this.database = database;
	}

	/** Writes the app instance's counts and version to the database when they have changed. */
	public final boolean uploadAppInstance(Context context, String uid, AppInstanceModel appInstance, boolean isAwaitCompletion) {
		// Both full lists are loaded only to count them and to count the items that have a server
		// id.
		List<DBExerciseResult> results = ExerciseDatabase.getInstance(context).getResultsNewestFirst();
		List<DBExercise> exercises = ExerciseDatabase.getInstance(context).getAllExercises();
		long resultsCount = results.size();
		long exercisesCount = exercises.size();

		String packageName = context.getPackageName();
		// If the package lookup fails, packageInfo stays null and version becomes null; the
		// version check then fails, so the record is rewritten on every call.
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutActivity", "version not found");        }
		String version = packageInfo  == null ? null : packageInfo.versionName;
		List<DBExercise> exercisesWithServerId = new ArrayList<>();
		for(DBExercise exercise : exercises) {
			if(exercise.getServerId() != null)
				exercisesWithServerId.add(exercise);
		}
		List<DBExerciseResult> resultsWithServerId = new ArrayList<>();
		for(DBExerciseResult result : results) {
			if(result.getServerId() != null)
				resultsWithServerId.add(result);
		}
		// A null stored count counts as a change; for example, a fresh model with no counts always
		// triggers a write.
		boolean isSame = appInstance.getResultsCount() != null && appInstance.getResultsCount() == resultsCount;
		isSame = isSame && (appInstance.getExercisesCount() != null && appInstance.getExercisesCount() == exercisesCount);
		isSame = isSame && (appInstance.getResultsWithServerIdCount() != null
				&& appInstance.getResultsWithServerIdCount() == resultsWithServerId.size());
		isSame = isSame && (appInstance.getExercisesWithServerIdCount() != null
				&& appInstance.getExercisesWithServerIdCount() == exercisesWithServerId.size());
		isSame = isSame && (appInstance.getAppVersion() != null && appInstance.getAppVersion().equals(version));
		if(!isSame) {
			appInstance.setResultsCount(resultsCount);
			appInstance.setExercisesCount(exercisesCount);
			appInstance.setResultsWithServerIdCount((long) resultsWithServerId.size());
			appInstance.setExercisesWithServerIdCount((long) exercisesWithServerId.size());
			appInstance.setAppVersion(version);
			String device = android.os.Build.DEVICE;
			String model = android.os.Build.MODEL;
			// The model name comes from PurchaseUtils, not from the Build values read just above.
			appInstance.setModel(PurchaseUtils.getDeviceModel());
			// The timestamp changes only when something differs, so an unchanged record keeps its
			// earlier update time.
			appInstance.setLastUpdateDate(System.currentTimeMillis());
			// Modify the children of the database
			DatabaseReference ref = database.users.child(uid).child("appinstances").child(appInstance.getServerId());

			CompletionFlag flag = new CompletionFlag();
			// The type 0 listener only marks the flag completed and does not keep the
			// DatabaseError.
			ref.setValue(appInstance.toMap(), new SyncCompletionListener(flag, 0));

			// Only waits for the write when asked to.
			Boolean isSuccess = isAwaitCompletion ? FirebaseUtils.awaitFlag(flag) : Boolean.TRUE;
			AnalyticsTracker.getInstance(context);
			// A null result from the wait is treated as success, as is the case where nothing
			// changed.
			if(isSuccess == null) {
				return true;
			}
			return isSuccess.booleanValue();
		}
		return true;
	}
}
