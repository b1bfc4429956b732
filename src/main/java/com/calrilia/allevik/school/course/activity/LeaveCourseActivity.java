/*
 * Asks the user to confirm leaving the current course. It fills the course name into the
 * confirmation text and sends leave-button clicks to a shared click dispatcher. showProgress swaps
 * the form for the status view with opposite fades, and it needs onCreate to have set both view
 * fields first.
 */
package com.calrilia.allevik.school.course.activity;

import app.account.AccountManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ClickDispatcher;

import com.calrilia.allevik.R;

import app.course.CourseRequestTask;
import courses.ProgressListener;

public class LeaveCourseActivity extends  AppCompatActivity {
    // UI reference
	public View loginForm;
	public View loginStatus;

	public CourseRequestTask leaveTask = null;
	/**
	 * Same cross-fade as the join screen. ProgressListener is passed show and 0 for the
	 * status view or 1 for the form.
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

		setContentView(R.layout.leave_course_form);
        TextView leaveText = (TextView)findViewById(R.id.textViewLeaveCourse);
        // The course name is passed as the format argument of the confirmation string resource,
        // filling that string's placeholder.
        leaveText.setText(getResources().getString(R.string.school_course_leave_confirm, AccountManager.getCourseName(this)));
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        
        View leaveCourseButton = findViewById(R.id.leave_course_button);
        // Clicks go through ClickDispatcher with this activity and the code 5; the join screen
        // uses the same mechanism with its own code.
        leaveCourseButton.setOnClickListener(new ClickDispatcher(this, 5));
	}


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Shares the student_login menu with the join screen.
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.student_login, menu);
		return true;
	}
}
