/*
 * Sends a join or leave request for a course code to the school server, as the signed-in user. The
 * constructor takes the stored username and password hash from the preferences, and buildUrl puts
 * them into a GET joincourse URL. The action value there tells join from leave. When the response
 * or a cancel arrives, the task first clears itself from the calling activity and hides its
 * progress. A successful join saves the returned course and opens the course info screen, while a
 * failed join marks the code field. A successful leave clears the stored course and closes the
 * screen.
 */
package app.course;

import android.app.Activity;
import android.content.Intent;

import ads.AdHolder;

import app.account.AccountManager;
import app.util2.AnalyticsTracker;

import com.calrilia.allevik.R;
import com.calrilia.allevik.school.course.activity.CourseInfoActivity;
import com.calrilia.allevik.school.course.activity.JoinCourseActivity;
import com.calrilia.allevik.school.course.activity.LeaveCourseActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferencesUtils;

import sync.ServerRequestTask;

/**
 * Joins (kind 0, from JoinCourseActivity) or leaves (kind 1, from LeaveCourseActivity) the course
 * with the given code, as the signed-in user.
 */
public final class CourseRequestTask extends ServerRequestTask {
    public final Activity target;
    public final String courseCode;
    public final int kind;

    /**
     * target must be a JoinCourseActivity when kind is 0 and a LeaveCourseActivity otherwise,
     * because later methods cast it by kind.
     */
    public CourseRequestTask(Activity target, Activity activity, AdHolder client, String courseCode, int kind) {
        // An account that is not stored gives empty strings here.
        super(activity,
                PreferencesUtils.getPreferences(activity).getString("KEY_SIGNED_IN_USERNAME", ""),
                PreferencesUtils.getPreferences(activity).getString("KEY_SIGNED_IN_PWD_HASH", ""),
                client);
        this.target = target;
        this.courseCode = courseCode;
        this.kind = kind;
    }

    @Override
    public final String buildUrl() {
        try {
            String encoding = "UTF-8";
            // Each value is form-encoded, so a course code "AB 12" is sent as "AB+12". Kind 0
            // sends action=1 (join) and every other kind sends action=0.
            return ServerRequestTask.baseUrl(context, "https://school.sample-app.example") + "/joincourse?username=" + URLEncoder.encode(username, encoding)
                    + "&pwdhash=" + URLEncoder.encode(passwordHash, encoding)
                    + "&coursecode=" + URLEncoder.encode(courseCode, encoding)
                    + "&action=" + (kind == 0 ? "1" : "0");
        } catch (UnsupportedEncodingException e) {
            // On the encoding error, the exception is reported and null is returned in place of a
            // URL.
            AnalyticsTracker.getInstance(context);
            AnalyticsTracker.reportException(e);
            return null;
        }
    }

    @Override
    public final void configure(HttpURLConnection httpUrlConnection) throws ProtocolException {
        httpUrlConnection.setRequestMethod("GET");
        httpUrlConnection.setDoInput(true);
    }

    @Override
    public final void onCancelled() {
        // A cancelled request is cleaned up the same way as a finished one, so the progress
        // display does not stay on.
        finishRequest();
    }

    @Override
    public final void onPostExecute(Object result) {
        JSONObject response = (JSONObject) result;
        // The cleanup runs before checkError, so it also happens when the response is an error.
        finishRequest();
        if (checkError(response)) {
            return;
        }
        // Only error code 1 counts as success.
        boolean ok = ServerRequestTask.errorCode(response) == 1;
        if (kind == 0) {
            JoinCourseActivity activity = (JoinCourseActivity) target;
            CourseDetails course = null;
            if (ok) {
                try {
                    course = CourseDetails.fromJson(response);
                } catch (JSONException e) {
                    // If the course details cannot be read, the method returns without saving
                    // anything or showing an error.
                    return;
                }
            }
            if (course != null) {
                course.save(activity);
                Intent intent = new Intent(activity, CourseInfoActivity.class);
                intent.putExtra("PARAM_WELCOME", true);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // A failed join, or a successful one without course details, leaves the screen
                // open and marks the course code field.
                activity.courseCodeInput.setError(activity.getString(R.string.school_course_code_invalid));
                activity.courseCodeInput.requestFocus();
            }
        } else if (ok) {
            // All nulls and zeros clear the stored course. A failed leave changes nothing and
            // keeps the screen open.
            AccountManager.saveCourse(target, null, null, null, null, 0, 0, null);
            target.finish();
        }
    }

    /**
     * Dropping the activity's task reference lets that activity start a new request.
     */
    private void finishRequest() {
        if (kind == 0) {
            JoinCourseActivity activity = (JoinCourseActivity) target;
            activity.joinTask = null;
            activity.showProgress(false);
        } else {
            LeaveCourseActivity activity = (LeaveCourseActivity) target;
            activity.leaveTask = null;
            activity.showProgress(false);
        }
    }
}
