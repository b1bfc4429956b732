/*
 * Asks the user to confirm leaving the current course and, on confirmation, sends a leave request
 * through a ServerTask subclass. The confirmation text includes the stored course name, and the
 * request uses the stored course code. On an OK result the saved course settings are overwritten
 * with null and zero values and the activity closes; otherwise the form returns and the failure is
 * only sent to analytics. leaveTask is non-null only while a request is in flight, which blocks
 * duplicate requests.
 */
package com.calrilia.allevik.school;

import course.CourseSettings;
import course.ServerTask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import analytics.AnalyticsTracker;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LeaveCourseActivity extends MyLocaleAwareActivity {

    private TextView messageView;
    private View loginStatus;
    private View loginForm;
    LeaveCourseTask leaveTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leave_course_form);

        String courseName = CourseSettings.getCourseName(this);

        messageView = (TextView)findViewById(R.id.textViewLeaveCourse);
        // The course name fills the placeholder in the confirmation string.
        messageView.setText(getResources().getString(R.string.school_course_leave_confirm, courseName));

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        findViewById(R.id.leave_course_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLeave();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.student_login, menu);
        return true;
    }

    public void attemptLeave() {
        // A leave request is already running, so further clicks do nothing.
        if (leaveTask != null) {
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // leave the course.
        showProgress(true);
        // There is no input to validate; the code is read from CourseSettings.
        leaveTask = new LeaveCourseTask(this, CourseSettings.getCourseCode(this));
        leaveTask.execute((Void)null);
    }

    /**
     * Shows or hides the progress UI, hiding the form while the progress is shown.
     */
    void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Same cross-fade as the join form: both views are set visible first so a GONE view can
        // fade in, and the end listeners apply the final GONE or VISIBLE state.
        loginStatus.setVisibility(View.VISIBLE);
        loginStatus.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginStatus.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });

        loginForm.setVisibility(View.VISIBLE);
        loginForm.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginForm.setVisibility(show ? View.GONE
                                : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Asynchronous task that leaves the current course on the server.
     */
    @SuppressWarnings("WeakerAccess")
    class LeaveCourseTask extends ServerTask {

        @SuppressWarnings("WeakerAccess")
        String courseCode;

        public LeaveCourseTask(Activity activity, String courseCode) {
            super(activity);
            this.courseCode = courseCode;
        }

        @Override
        protected String buildUrl() {
            try {
                // Same path and parameters as the join request except action 0; every value is
                // URL-encoded as UTF-8.
                return "https://school.sample-app.example/joincourse?" +
                        "username=" + URLEncoder.encode(username, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8") +
                        "&coursecode=" + URLEncoder.encode(courseCode, "UTF-8") +
                        "&action=0";
            } catch (UnsupportedEncodingException ex) {
                // On an encoding failure the exception goes to analytics and null is returned in
                // place of a URL.
                AnalyticsTracker.getInstance(LeaveCourseActivity.this).trackException(ex);
                return null;
            }
        }

        @Override
        protected void configureHeaders(HttpURLConnection connection) {
        }

        @Override
        protected void configureGetRequest(HttpURLConnection connection) throws ProtocolException {
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // Cleared first so another attempt can start as soon as this one finishes.
            leaveTask = null;
            showProgress(false);

            // Error results only restore the form; nothing else is recorded.
            if (isErrorResult(result)) {
                showProgress(false);
                return;
            }

            ServerResultCode resultCode = ServerTask.getResultCode(result);
            if (ServerResultCode.OK.equals(resultCode)) {
                // Successfully left the course
                CourseSettings.saveCourse(activity, null, null, null, null, 0, 0, null);
                finish();
            } else {
                // Non-OK codes leave the activity open with the form restored; only this analytics
                // event records the failure.
                AnalyticsTracker.getInstance(LeaveCourseActivity.this).trackEvent("Leave", "Error:" + resultCode, "");
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling restores the form and allows a new attempt.
            leaveTask = null;
            showProgress(false);
        }
    }
}
