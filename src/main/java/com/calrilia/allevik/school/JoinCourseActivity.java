/*
 * Lets the user join a course by entering a course code. Either the keyboard action or the join
 * button calls attemptJoin, which rejects an empty code with a field error, otherwise swaps the
 * form for a progress view and starts a JoinCourseTask. The task, built on ServerTask, sends a GET
 * request carrying the user's credentials and the code; onPostExecute stores the returned
 * CourseInfo and closes the activity on success, or marks the code field invalid. joinTask is
 * non-null only while a request is running, which keeps attempts from overlapping.
 */
package com.calrilia.allevik.school;

import course.ServerTask;
import course.CourseStorage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import analytics.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

import coursedata.CourseInfo;

@SuppressWarnings("deprecation")
public class JoinCourseActivity extends MyLocaleAwareActivity {

    private EditText courseCodeField;
    private View loginStatus;
    private View loginForm;
    /**
     * Reset to null in both onPostExecute and onCancelled, so a new attempt is possible after
     * either outcome.
     */
    JoinCourseTask joinTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_course_form);

        courseCodeField = (EditText)findViewById(R.id.courseCode);
        courseCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Done action and id 1234 both submit; any other editor action returns false
                // and is left unhandled here.
                if (id == 1234 || id == EditorInfo.IME_ACTION_DONE) {
                    attemptJoin();
                    return true;
                }
                return false;
            }
        });

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        findViewById(R.id.join_course_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptJoin();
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

    public void attemptJoin() {
        // A request is already running, so extra clicks or Done presses are ignored.
        if (joinTask != null) {
            return;
        }

        // Reset errors.
        courseCodeField.setError(null);

        // Store values at the time of the join attempt.
        String courseCode = courseCodeField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a course code.
        if (TextUtils.isEmpty(courseCode)) {
            courseCodeField.setError(getString(R.string.account_error_field_required));
            focusView = courseCodeField;
            cancel = true;
        }

        // Only one check exists, so cancel is true exactly when the code is empty, and focusView
        // is then the code field.
        if (cancel) {
            // There was an error; don't attempt to join and focus the
            // form field with the error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // join the course.
            showProgress(true);
            joinTask = new JoinCourseTask(this, courseCode);
            // The task runs off the main thread; its result comes back in onPostExecute.
            joinTask.execute((Void)null);
        }
    }

    /**
     * Shows or hides the progress UI, hiding the form while the progress is shown.
     */
    void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Both views are made visible before animating so a view left GONE can fade in, and each
        // end listener sets the final visibility. With show true the status fades to alpha 1 and
        // ends visible while the form fades to 0 and ends GONE; false reverses this.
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
     * Asynchronous task that joins a course on the server.
     */
    @SuppressWarnings("WeakerAccess")
    class JoinCourseTask extends ServerTask {

        @SuppressWarnings("WeakerAccess")
        String courseCode;

        public JoinCourseTask(Activity activity, String courseCode) {
            super(activity);
            this.courseCode = courseCode;
        }

        @Override
        protected String buildUrl() {
            try {
                // Every value is URL-encoded as UTF-8; action 1 is what separates this request
                // from the leave request, which uses the same path with action 0.
                return "https://school.sample-app.example/joincourse?" +
                        "username=" + URLEncoder.encode(username, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8") +
                        "&coursecode=" + URLEncoder.encode(courseCode, "UTF-8") +
                        "&action=1";
            } catch (UnsupportedEncodingException ex) {
                // On an encoding failure the exception goes to analytics and null is returned in
                // place of a URL.
                AnalyticsTracker.getInstance(JoinCourseActivity.this).trackException(ex);
                return null;
            }
        }

        /**
         * No extra headers are added to the request.
         */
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
            // Cleared first so the user can retry as soon as the result arrives.
            joinTask = null;
            showProgress(false);

            // On an error result the form is restored but no field error is set.
            if (isErrorResult(result)) {
                showProgress(false);
                return;
            }

            CourseInfo courseInfo;
            // A parse failure leaves courseInfo null, which the check below treats like a server
            // rejection.
            try {
                courseInfo = CourseInfo.fromJson(result);
            } catch (JSONException ex) {
                courseInfo = null;
            }

            ServerResultCode resultCode = ServerTask.getResultCode(result);
            // Success needs both an OK result code and parsed course info; the info is saved and
            // the activity closes.
            if (ServerResultCode.OK.equals(resultCode) && courseInfo != null) {
                // Successfully joined the course
                CourseStorage.save(activity, courseInfo);
                finish();
            } else {
                // Any other outcome is sent to analytics with the code in the label, and the field
                // shows the invalid-code message with focus on it.
                AnalyticsTracker.getInstance(JoinCourseActivity.this).trackEvent("Join", "Error:" + resultCode, "");
                // Show an error
                courseCodeField.setError(activity.getResources().getString(R.string.school_course_code_invalid));
                courseCodeField.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            joinTask = null;
            showProgress(false);
        }
    }
}
