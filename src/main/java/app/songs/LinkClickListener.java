/*
 * Runs one of two click actions chosen by kind, with target and argument cast to the types that
 * action needs. Kind 0 opens a song's video link through a view intent. Any other kind saves a
 * preference flag for showing the course on startup, then starts the app's own launch intent with
 * an extra flag.
 */
package app.songs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.calrilia.allevik.school.course.activity.CourseInfoActivity;

import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

public final class LinkClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public final Object argument;

    /**
     * target and argument are untyped. Callers must pass a SongSelectionAdapter and a Song for
     * kind 0, or CourseInfoActivity instances for every other kind, or the casts in onClick fail.
     */
    public LinkClickListener(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.target;
        Object obj2 = this.argument;
        switch (kind) {
            case 0:
                SongSelectionAdapter songSelectionAdapter = (SongSelectionAdapter) obj;
                AnalyticsTracker.getInstance(songSelectionAdapter.context);
                songSelectionAdapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((Song) obj2).videoLink)));
                return;
            default:
                AnalyticsTracker.getInstance((CourseInfoActivity) obj2);
                CourseInfoActivity courseInfoActivity = (CourseInfoActivity) obj;
                SharedPreferences.Editor edit = PreferencesUtils.getPreferences(courseInfoActivity).edit();
                edit.putBoolean("KEY_COURSE_SHOW_ON_STARTUP", true);
                edit.apply();
                Intent launchIntentForPackage = courseInfoActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(courseInfoActivity.getBaseContext().getPackageName());
                launchIntentForPackage.addFlags(67108864);
                courseInfoActivity.startActivity(launchIntentForPackage);
                return;
        }
    }
}
