/*
 * Hosts SettingsFragment under a white-text toolbar and completes runtime permission requests by
 * handing each result to a callback registered in AudioPermissionHelper.pendingCallbacks.
 * onRequestPermissionsResult only stores the request code and outcome; onResume reads and clears
 * them, then calls launchExercise on a grant or prepare otherwise.
 */
package com.calrilia.allevik.settings;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrilia.allevik.R;

import java.util.Map;

import app.util.AppUtils;

import app.util2.PermissionType;
import app.util2.AudioPermissionHelper;

import app.settings.SettingsFragment;
import app.settings.ExerciseLauncher;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Both stay null until a permission result arrives; onResume treats a non-null
     * pendingRequestCode as the sign that a result is waiting.
     */
    public Integer pendingRequestCode = null;
    public Boolean pendingGranted = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.activity_with_toolbar);
        View rootView = findViewById(R.id.main_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(myToolbar);
        AppUtils.applyRootInsets(rootView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        // The fragment is replaced on every onCreate, including recreation after a configuration
        // change.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new SettingsFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_title);
        }
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pendingRequestCode = requestCode;
        // Only the first entry is checked; an empty results array, as Android delivers for an
        // interrupted request, counts as denied.
        pendingGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (pendingRequestCode != null) {
            // Hands the permission result stored in onRequestPermissionsResult to its registered callback
            int requestCode = pendingRequestCode;
            boolean granted = pendingGranted;
            // Cleared before dispatch so a later resume cannot deliver the same result twice.
            pendingRequestCode = null;
            pendingGranted = null;
            Map callbacks = AudioPermissionHelper.pendingCallbacks;
            // The request code is used as an index into PermissionType.values(), so requests must
            // use the ordinal of their PermissionType; code 0 selects the first constant, and a
            // code at or past the number of constants throws.
            PermissionType permissionType = PermissionType.values()[requestCode];
            if (granted) {
                ((ExerciseLauncher) callbacks.get(permissionType)).launchExercise(this);
                return;
            }
            ((ExerciseLauncher) callbacks.get(permissionType)).prepare(this);
        }
    }
}
