package com.calrilia.allevik.school.course.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ClickDispatcher;

import com.calrilia.allevik.R;

import courses.CourseCodeEditorListener;
import app.course.CourseRequestTask;
import courses.ProgressListener;

import app.cache.BoundedCache;

import ads.AdHolder;

public class JoinCourseActivity extends AppCompatActivity {

	// UI reference
	public EditText courseCodeInput;
	public View loginForm;
	public View loginStatus;
    public static final int DEFAULT_INT = 0;

	/**
	 * Non-null while a join request is in flight. attemptJoin returns early while it is set, so
	 * repeated taps start no second request.
	 */
	public CourseRequestTask joinTask = null;
	/**
	 * Cross-fades the progress view and the form in opposite directions. Both are made visible
	 * first so the fade shows from either state. Each ProgressListener gets show and which

	 * view it belongs to: 0 for status, 1 for form.
	 */
	public final void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		loginStatus.setVisibility(View.VISIBLE);
		loginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
				.setListener(new ProgressListener(loginStatus, show, 0));

		loginForm.setVisibility(View.VISIBLE);
		loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
				.setListener(new ProgressListener(loginForm, show, 1));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.join_course_form);

        courseCodeInput = (EditText) findViewById(R.id.courseCode);
        courseCodeInput.setOnEditorActionListener(new CourseCodeEditorListener(this));

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        
        View joinCourseButton = findViewById(R.id.join_course_button);
        joinCourseButton.setOnClickListener(new ClickDispatcher(this, 4));
	}


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.student_login, menu);
		return true;
	}

	/**
	 * Validates the course code and starts at most one background join request.
	 */
	public final void attemptJoin() {
		if (joinTask != null) {
			return;
		}

		// Reset errors.
		courseCodeInput.setError(null);

		// Store values at the time of the join attempt.
		String courseCode = courseCodeInput.getText().toString();

        View focusView = null;

        boolean cancel = false;
        
        // Check that a course code was entered.
        if (TextUtils.isEmpty(courseCode)) {
            courseCodeInput.setError(getString(R.string.account_error_field_required));
            focusView = courseCodeInput;
            cancel = true;
        }
        

        // focusView is always set whenever cancel is true, so requestFocus cannot hit null.
        if (cancel) {
            // There was an error; don't attempt to join and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // join the course.
            showProgress(true);
            AdHolder adHolder = new AdHolder(new BoundedCache(11), 19);
            // Assigned before execute, so a second call during the request hits the early return.
            joinTask = new CourseRequestTask(this, this, adHolder, courseCode, 0);
            joinTask.execute((Void) null);
        }
	}
}
