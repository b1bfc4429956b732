/*
 * Shows the settings screen and keeps each preference's summary in step with stored values.
 * onCreatePreferences inflates the screen, keeps references to the preferences whose text changes,
 * and gives every clickable entry a PreferenceClickHandler with its own code. While the fragment
 * is resumed it listens on the app preferences, and any change redraws every summary through
 * updateSummaries. setThemeAndRestart is static, so dialog listeners can store a theme and
 * relaunch the app without a fragment.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.R;

import app.account.AccountManager;
import purchase.PurchaseUtils;
import arrays.ArrayUtils;
import app.model.UserAccount;
import music.theory.Clef;
import music.theory.Note;
import prefs.PreferencesUtils;
import clefs.DefaultClefs;
import app.util.AppUtils;
import app.util2.AnalyticsTracker;
import sync.SyncWorker;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreatePreferences and read by updateSummaries, so summaries can only be drawn after
     * the screen is inflated.
     */
    public Preference dailyPracticePref;
    public Preference diagnosisPref;
    public Preference premiumPref;
    public Preference pianoKeyWidthPref;
    public Preference themePref;
    public Preference signInPref;
    public Preference joinCoursePref;
    public Preference deleteAccountPref;
    public Preference singingClefPref;
    public Preference singingRangePref;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String root) {
        // inflate R.xml.settings and attach it as the root screen; with a key given, the screen
        // nested under that key becomes the root
        setPreferencesFromResource(R.xml.settings, root);

        // Every key must exist in R.xml.settings: findPreference returns null for an unknown key,
        // and the listener call below would then throw.
        Preference languagePref = findPreference("KEY_LANGUAGE_PREF");
        Preference tempoPref = findPreference("PREF_TEMPO");
        premiumPref = findPreference("KEY_PREMIUM_UPGRADE");
        signInPref = findPreference("KEY_SIGN_IN_REGISTER");
        joinCoursePref = findPreference("KEY_JOIN_COURSE");
        Preference rangePref = findPreference("octave_range");
        dailyPracticePref = findPreference("PREF_DAILY_PRACTICE_MINIMUM_DURATION");
        Preference generateRandomResultsCheckPref = findPreference("KEY_DEVELOPER_GENERATE_RANDOM_RESULTS");
        Preference tonalExercisesPref = findPreference("PREF_TONAL_EXERCISES");
        singingRangePref = findPreference("singing_range_pref");
        pianoKeyWidthPref = findPreference("PREF_PIANO_KEY_WIDTH");
        Preference singSensitivityPref = findPreference("KEY_PREF_SING_SENSITIVITY");
        themePref = findPreference("PREF_THEME");
        singingClefPref = findPreference("KEY_PREF_SING_CLEF");
        diagnosisPref = findPreference("KEY_PREF_DIAGNOSIS");
        deleteAccountPref = findPreference("KEY_DELETE_ACCOUNT");

        // Codes 0 to 16 are each used once, so every handler instance is told apart by its code
        // alone.
        languagePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
        premiumPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 15));
        signInPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 16));
        joinCoursePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
        deleteAccountPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
        rangePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 3));
        dailyPracticePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 4));
        tempoPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 5));
        generateRandomResultsCheckPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 6));
        tonalExercisesPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 7));
        singingRangePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 8));
        pianoKeyWidthPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 9));
        singSensitivityPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 10));
        singingClefPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 11));
        findPreference("KEY_PREF_ABOUT").setOnPreferenceClickListener(new PreferenceClickHandler(this, 12));
        themePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 13));
        diagnosisPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 14));
    }

    public final void updateSummaries(SharedPreferences settings) {
        // Defaults to 15 minutes; zero or less shows Not set, and for example 20 shows 20 minutes.
        int dailyPracticeTime = settings.getInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", 15);
        if (dailyPracticeTime > 0) {
            this.dailyPracticePref.setSummary(dailyPracticeTime + " minutes");
        } else {
            this.dailyPracticePref.setSummary("Not set");
        }

        // Defaults 48 and 83 apply when no range is saved; both ends are turned into notes and
        // joined as min - max.
        int minNoteIndex = settings.getInt("KEY_OCTAVE_RANGE_MIN_NOTE", 48);
        int maxNoteIndex = settings.getInt("KEY_OCTAVE_RANGE_MAX_NOTE", 83);

        Note minNote = Note.fromMidi(minNoteIndex, 6);
        Note maxNote = Note.fromMidi(maxNoteIndex, 6);
        findPreference("octave_range").setSummary(minNote.getFullName() + " - " + maxNote.getFullName());

        // -1 marks an unsaved voice range; the summary shows a range only when both ends are
        // saved, and the not-set text otherwise.
        int minVoiceRangeNote = settings.getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1);
        int maxVoiceRangeNote = settings.getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1);
        if (minVoiceRangeNote != -1 && maxVoiceRangeNote != -1) {
            Note singingMinNote = Note.fromMidi(minVoiceRangeNote, 6);
            Note singingMaxNote = Note.fromMidi(maxVoiceRangeNote, 6);
            singingRangePref.setSummary(singingMinNote.getFullName() + " - " + singingMaxNote.getFullName());
        } else {
            singingRangePref.setSummary(R.string.settings_voice_range_not_set);
        }

        // The stored index, default 2, picks an entry of ArrayUtils.values(4); entries 1 to 4 map
        // to the smallest, small, normal and large labels. Any other entry throws a
        // NullPointerException through throw null, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        int keyWidth = ArrayUtils.values(4)[settings.getInt("KEY_PIANO_KEY_WIDTH", 2)];
        int keyWidthLabel;
        if (keyWidth != 1) {
            if (keyWidth != 2) {
                if (keyWidth != 3) {
                    if (keyWidth != 4) {
                        throw null;
                    }
                    keyWidthLabel = R.string.piano_key_width_large;
                } else {
                    keyWidthLabel = R.string.piano_key_width_normal;
                }
            } else {
                keyWidthLabel = R.string.piano_key_width_small;
            }
        } else {
            keyWidthLabel = R.string.piano_key_width_smallest;
        }
        pianoKeyWidthPref.setSummary(keyWidthLabel);

        // The stored clef index, default 0, indexes DefaultClefs.defaultClefs; getContext is
        // non-null here because this runs only from onResume or from the listener registered
        // between onResume and onPause.
        Clef clef = DefaultClefs.defaultClefs[settings.getInt("KEY_SINGING_CLEF", 0)];
        Context context = getContext();
        singingClefPref.setSummary(context.getResources().getString(clef.nameRes));

        // Title and summary switch between the is-premium and upgrade texts on every refresh.
        if (PurchaseUtils.isPremium(settings)) {
            premiumPref.setTitle(premiumPref.getContext().getString(R.string.settings_is_premium));
            premiumPref.setSummary(R.string.settings_is_premium_summary);
        } else {
            premiumPref.setTitle(premiumPref.getContext().getString(R.string.settings_upgrade_to_premium));
            premiumPref.setSummary(R.string.settings_upgrade_summary);
        }

        // The signed-in branch turns the entry into sign out, enables joining a course and shows
        // account deletion; the else branch undoes all three.
        if (AccountManager.isSignedIn(settings)) {
            signInPref.setTitle(getResources().getString(R.string.school_sign_out));
            SyncWorker syncWorker = SyncWorker.instance;
            String userName = null;
            // The account name comes from the running SyncWorker's session when there is one;
            // without a worker or an account it stays null.
            if (syncWorker != null) {
                UserAccount userAccount = (UserAccount) syncWorker.session.first;
                if (userAccount != null) {
                    userName = userAccount.getName();
                }
            }
            // Example: account name A with stored username B gives A(B); without an account name
            // the summary is B alone, or empty when no username is stored.
            if (userName == null) {
                userName =  PreferencesUtils.getPreferences(getActivity()).getString("KEY_SIGNED_IN_USERNAME", "");
            } else {
                userName = userName + "(" + PreferencesUtils.getPreferences(getActivity()).getString("KEY_SIGNED_IN_USERNAME", "") + ")";
            }
            signInPref.setSummary(userName);
            // enable the join-course entry
            Preference joinCourse = this.joinCoursePref;
            if (!joinCourse.isEnabled()) {
                joinCourse.setEnabled(true);
            }
            // A non-empty course id shows the leave-course title with the course name and the
            // teacher name in parentheses; null or empty shows the join title with an empty
            // summary.
            String courseId = PreferencesUtils.getPreferences(getActivity()).getString("KEY_COURSE_ID", null);
            if (courseId != null && !courseId.isEmpty()) {
                joinCoursePref.setTitle(getResources().getString(R.string.school_leave_course));
                joinCoursePref.setSummary(getResources().getString(R.string.school_joined_in_course,
                        AccountManager.getCourseName(getActivity()) + "(" + settings.getString("KEY_TEACHER_NAME", "") + ")"));
            } else {
                joinCoursePref.setTitle(getResources().getString(R.string.school_join_course));
                joinCoursePref.setSummary("");
            }
            // show the delete-account entry
            Preference deleteAccount = this.deleteAccountPref;
            // Acts only on a change.
            if (!deleteAccount.isVisible()) {
                deleteAccount.setVisible(true);
            }
        } else {
            // Signed out, the join entry keeps its join title but explains that sign-in is needed,
            // and it is disabled.
            signInPref.setTitle(signInPref.getContext().getString(R.string.settings_login));
            signInPref.setSummary(R.string.settings_login_summary);
            joinCoursePref.setTitle(getResources().getString(R.string.school_join_course));
            joinCoursePref.setSummary(getResources().getString(R.string.school_need_to_sign_in));
            // disable the join-course entry
            Preference joinCourse = this.joinCoursePref;
            if (joinCourse.isEnabled()) {
                joinCourse.setEnabled(false);
            }
            // hide the delete-account entry
            Preference deleteAccount = this.deleteAccountPref;
            if (deleteAccount.isVisible()) {
                deleteAccount.setVisible(false);
            }
        }

        // Read from the app preferences rather than the settings argument, with default index 2;
        // ArrayUtils.values(3) entries 1, 2 and 3 give the light, dark and system labels, and any
        // other entry throws through throw null.
        int theme = PreferencesUtils.getPreferences(getActivity()).getInt("KEY_THEME", 2);
        int themeType = ArrayUtils.values(3)[theme];
        int themeLabel;
        if (themeType != 1) {
            if (themeType != 2) {
                if (themeType != 3) {
                    throw null;
                }
                themeLabel = R.string.settings_theme_type_system;
            } else {
                themeLabel = R.string.settings_theme_type_dark;
            }
        } else {
            themeLabel = R.string.settings_theme_type_light;
        }
        themePref.setSummary(themeLabel);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so no summary updates run while the fragment is
        // paused.
        PreferencesUtils.getPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("SettingsFragment");
        SharedPreferences settings = PreferencesUtils.getPreferences(getActivity());
        // Refreshes before registering so values changed while paused are shown, then listens for
        // later changes.
        updateSummaries(settings);
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    public static void setThemeAndRestart(FragmentActivity activity, int themeTypePropertiesIndex) {
        // Opens the preferences by name in private mode (0); the value written is
        // ArrayUtils.ordinal of the chosen type, under the KEY_THEME key that updateSummaries
        // reads.
        SharedPreferences settings = activity.getSharedPreferences(PreferencesUtils.getPreferencesName(activity), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("KEY_THEME", ArrayUtils.ordinal(themeTypePropertiesIndex));
        editor.apply();
        AnalyticsTracker.getInstance(activity);
        // Only types 1, 2 and 3 pass; any other throws a NullPointerException through throw null
        // before the theme is applied.
        if (themeTypePropertiesIndex != 1 && themeTypePropertiesIndex != 2 && themeTypePropertiesIndex != 3) {
            throw null;
        }
        // Applies the stored theme mode, then relaunches the package's launch activity with
        // FLAG_ACTIVITY_CLEAR_TOP so activities above it in the task are closed.
        AppUtils.applyThemeMode(activity);
        Intent in = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(in);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        // The changed key is ignored; every summary is redrawn on any change.
        updateSummaries(settings);
    }
}
