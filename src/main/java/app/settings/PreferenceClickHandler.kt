/*
 * Dispatches a click on a settings preference to one of seventeen branches chosen by the action
 * code. Most branches start another activity; several build an AlertDialog that preselects the
 * stored value and attach DialogClickListener2, OptionClickListener or LocaleClickListener to
 * write the choice back, so both sides must agree on the preference key and its encoding. One
 * branch fills the exercise database with thousands of generated practice sessions.
 * onPreferenceClick returns true for every branch, marking the click as handled.
 */
package app.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import app.account.AccountManager
import arrays.ArrayUtils
import app.allevik.theory.Exercise as TheoryExercise
import app.exercise2.ExerciseType
import androidx.preference.Preference
import prefs.PreferencesUtils
import app.settings2.LocaleClickListener
import app.settings2.Languages
import app.settings2.TonalExercisesSettingsDialog
import app.training2.createExercise
import app.training.ScoreBoard
import app.util2.AnalyticsTracker
import app.util2.AudioPermissionHelper
import clefs.DefaultClefs
import com.calrilia.allevik.AboutActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.inappbilling.UpgradeActivity
import com.calrilia.allevik.school.course.activity.JoinCourseActivity
import com.calrilia.allevik.school.course.activity.LeaveCourseActivity
import com.calrilia.allevik.serversync.account.DeleteAccountActivity
import com.calrilia.allevik.serversync.account.RegisterAndLoginActivity
import com.calrilia.allevik.serversync.diagnostic.ServerSyncDiagnosisActivity
import com.calrilia.allevik.settings.subscreens.SettingsNoteRangeActivity
import com.calrilia.allevik.settings.subscreens.SingSensitivitySettingsActivity
import com.calrilia.allevik.settings.subscreens.TempoSettingsActivity
import allevik.data.ExerciseDatabase
import java.util.Date
import java.util.Random

/**
 * Handle clicks on the main settings screen.
 */
class PreferenceClickHandler(
    private val host: SettingsFragment,
    private val action: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (action) {
            0 -> { // app language
                val ctx = host.requireActivity()
                val layout = ctx.layoutInflater.inflate(R.layout.settings_language, null)
                val radioGroup = layout.findViewById<RadioGroup>(R.id.radioGroupLanguages)!!
                // LocaleListCompat.get gives null when no per-app locale is set, which selects the
                // default radio.
                val appLocale = AppCompatDelegate.getApplicationLocales()[0]
                when {
                    appLocale == null -> radioGroup.check(R.id.radioLanguageDefault)
                    // UK English is tested before plain English because the English check compares
                    // only the language, so it would also match en-GB.
                    appLocale.language == Languages.ENGLISH_GB.language &&
                        appLocale.country == Languages.ENGLISH_GB.country ->
                        radioGroup.check(R.id.radioLanguageEnglishUk)
                    appLocale.language == Languages.ENGLISH.language -> radioGroup.check(R.id.radioLanguageEnglishUs)
                    appLocale.language == Languages.GERMAN.language -> radioGroup.check(R.id.radioLanguageGerman)
                    appLocale.language == Languages.FRENCH.language -> radioGroup.check(R.id.radioLanguageFrance)
                    appLocale.language == Languages.CZECH.language -> radioGroup.check(R.id.radioLanguageCzech)
                    appLocale.language == Languages.SLOVAK.language -> radioGroup.check(R.id.radioLanguageSlovak)
                    appLocale.language == Languages.ESTONIAN.language -> radioGroup.check(R.id.radioLanguageEstonia)
                    else -> {
                        // A language outside the list is reported to analytics as an exception,
                        // then shown as US English.
                        AnalyticsTracker.getInstance(ctx)
                        AnalyticsTracker.reportException(
                            java.lang.Exception("appLanguage $appLocale")
                        )
                        radioGroup.check(R.id.radioLanguageEnglishUs)
                    }
                }
                val builder = AlertDialog.Builder(ctx)
                // OptionClickListener action 1 reads the checked radio only when OK is pressed and
                // applies it as the app locale.
                builder.setPositiveButton(
                    ctx.getString(R.string.general_ok),
                    OptionClickListener(radioGroup, 1)
                )
                builder.setNegativeButton(
                    ctx.getString(R.string.general_cancel),
                    LocaleClickListener(0)
                )
                builder.setTitle(ctx.getString(R.string.settings_select_language))
                builder.setView(layout)
                builder.create().show()
            }

            1 -> { // course
                val ctx = host.requireActivity()
                val prefs = PreferencesUtils.getPreferences(ctx)
                val courseId =
                    prefs.getString("KEY_COURSE_ID", null)
                // isNullOrEmpty treats an empty stored course id like a missing one, so both open
                // the join screen and any other value opens the leave screen.
                if (courseId.isNullOrEmpty()) {
                    val intent = Intent(
                        ctx,
                        JoinCourseActivity::class.java
                    )
                    ctx.startActivity(intent)
                } else {
                    val intent = Intent(
                        ctx,
                        LeaveCourseActivity::class.java
                    )
                    ctx.startActivity(intent)
                }
            }

            2 -> { // delete account
                val ctx: Activity = host.requireActivity()
                val intent = Intent(ctx, DeleteAccountActivity::class.java)
                ctx.startActivity(intent)
            }

            3 -> { // select note range
                val ctx = host.requireActivity()
                val intent = Intent(ctx, SettingsNoteRangeActivity::class.java)
                ctx.startActivity(intent)
            }

            4 -> { // daily training minimum duration
                val ctx = host.requireActivity()
                val view = ctx.layoutInflater
                    .inflate(R.layout.daily_training_minimum_duration_dialog, null)
                val textViewDuration = view.findViewById<EditText>(R.id.editTextDuration)!!
                val prefs = PreferencesUtils.getPreferences(host.requireActivity())
                // The goal shows 15 when never saved; DialogClickListener2 kind 1 writes the
                // edited text back to this same key.
                val timeConfigured = prefs.getInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", 15)
                textViewDuration.setText(timeConfigured.toString())
                val builder = AlertDialog.Builder(host.requireActivity())
                // The EditText itself is passed as data, so its text is read when OK is pressed,
                // not when the dialog opens.
                builder.setPositiveButton(
                    host.resources.getString(R.string.general_ok),
                    DialogClickListener2(
                        host, textViewDuration, 1
                    )
                )
                builder.setNegativeButton(
                    host.resources.getString(R.string.general_cancel),
                    LocaleClickListener(1)
                )
                builder.setTitle("Daily practice goal")
                builder.setView(view)
                val alertDialog = builder.create()
                alertDialog.show()
            }

            5 -> { // tempo
                val intent = Intent(
                    host.requireActivity(),
                    TempoSettingsActivity::class.java
                )
                host.startActivity(intent)
            }

            6 -> { // stress test
                val db = ExerciseDatabase.getInstance(host.requireActivity())
                val ctx = host.requireActivity()
                val exercises: MutableList<DBExercise> = ArrayList()
                // Intervals, chords, scales and solfege-note exercises are pooled into one list to
                // pick from; if all four queries return nothing, nextInt(0) below throws
                // IllegalArgumentException.
                exercises.addAll(
                    db.queryExercises(ExerciseType.INTERVALS, false, true, null) as List<DBExercise>
                )
                exercises.addAll(
                    db.queryExercises(ExerciseType.CHORDS, false, true, null) as List<DBExercise>
                )
                exercises.addAll(
                    db.queryExercises(ExerciseType.SCALES, false, true, null) as List<DBExercise>
                )
                exercises.addAll(
                    db.queryExercises(ExerciseType.SOLFEGE_NOTE, false, true, null) as List<DBExercise>
                )
                val rand = Random()
                // The range is inclusive, so 5000 sessions are generated.
                for (i in 0..4999) {
                    val dbExercise = exercises[rand.nextInt(exercises.size)]
                    val date = Date()
                    // Moves the date back by a random whole number of minutes below 1,576,800
                    // (60*24*365*3, about three years); e.g. 1440 minutes shifts it one day. The L
                    // suffix keeps the millisecond product a Long, since 1,000,000*60000 would
                    // overflow Int.
                    date.time = date.time - rand.nextInt(60 * 24 * 365 * 3) * 60000L
                    val exercise = createExercise(dbExercise)
                    val scoreBoard = ScoreBoard()
                    // nextInt(30) gives 0 to 29, so each session has 20 to 49 questions.
                    val questions = rand.nextInt(30) + 20
                    for (j in 0 until questions) {
                        val question = exercise.generateQuestion(ctx, 1)
                        // Values 0 to 67 count as correct, so about 68 of every 100 answers are
                        // correct.
                        val correctAnswer = rand.nextInt(100) < 68
                        // Only each question's first choice is recorded, cast to the theory
                        // Exercise type.
                        scoreBoard.record(
                            question.choices[0] as TheoryExercise,
                            correctAnswer
                        )
                    }
                    // The saved result's duration is overwritten and persisted by update(): 2 per
                    // question plus 0 to 19, e.g. 30 questions give 60 to 79.
                    val result = db.saveResult(ctx, exercise.exerciseId, date, scoreBoard, null)
                    result.duration = 2 * questions + rand.nextInt(20)
                    result.update()
                    // Progress is logged at error level at i = 0, 100, ..., 4900.
                    if (i % 100 == 0) Log.e("stress test", "generated $i sessions")
                }
            }

            7 -> { // tonal exercises
                val fragmentManager = host.requireActivity().supportFragmentManager
                val dialog = TonalExercisesSettingsDialog()
                dialog.listenToSpinners = true
                dialog.setTargetFragment(host, 0)
                dialog.show(fragmentManager, "TonalExercisesSettingsDialogFragment")
            }

            8 -> { // grant audio permission
                // The ExerciseLauncher with action 0 goes to the permission request; its
                // launchExercise opens SingingRangeActivity from this fragment.
                AudioPermissionHelper.requestRecordAudio(
                    host.requireActivity(),
                    ExerciseLauncher(host, 0)
                )
            }

            9 -> { // select key width
                val ctx = host.requireActivity()
                val layout = ctx.layoutInflater
                    .inflate(R.layout.settings_piano_key_width, null)
                val radioGroup = layout.findViewById<RadioGroup>(R.id.radioGroup)!!
                val prefs = PreferencesUtils.getPreferences(host.requireActivity())
                // The stored value indexes the array from ArrayUtils.values(4), and index 2 is
                // used when unset. A stored value outside that array throws.
                val width = ArrayUtils.values(4)[prefs.getInt(
                    "KEY_PIANO_KEY_WIDTH", 2
                )]
                // Widths 1 to 3 pick their radios and anything else picks radioLarge, mirroring
                // DialogClickListener2 kind 0, which saves 4 for any unlisted radio.
                when (width) {
                    1 -> radioGroup.check(R.id.radioSmallest)
                    2 -> radioGroup.check(R.id.radioSmall)
                    3 -> radioGroup.check(R.id.radioNormal)
                    else -> radioGroup.check(R.id.radioLarge)
                }
                val builder = AlertDialog.Builder(host.requireActivity())
                // Kind 0 reads the checked radio when OK is pressed and stores its encoded width
                // under KEY_PIANO_KEY_WIDTH.
                builder.setPositiveButton(
                    host.resources.getString(R.string.general_ok),
                    DialogClickListener2(host, radioGroup, 0)
                )
                builder.setNegativeButton(
                    host.resources.getString(R.string.general_cancel),
                    LocaleClickListener(1)
                )
                builder.setTitle(
                    host.resources.getString(R.string.piano_key_width_dialog_title)
                )
                builder.setView(layout)
                builder.create().show()
            }

            10 -> { // select sing sensitivity
                val intent = Intent(
                    host.requireActivity(),
                    SingSensitivitySettingsActivity::class.java
                )
                host.startActivity(intent)
            }

            11 -> { // select clef
                val builder = AlertDialog.Builder(host.requireContext())
                builder.setTitle("Select clef")
                // Item labels follow the order of DefaultClefs.defaultClefs, so the index
                // OptionClickListener action 0 saves is a position in that list.
                builder.setItems(
                    DefaultClefs.defaultClefs.let { ids ->
                        Array(ids.size) { i ->
                            host.requireContext().resources.getString(
                                ids[i].nameRes
                            )
                        }
                    },
                    OptionClickListener(host, 0)
                )
                builder.create().show()
            }

            12 -> { // about
                val aboutIntent = Intent(
                    host.requireActivity(),
                    AboutActivity::class.java
                )
                host.requireActivity().startActivity(aboutIntent)
            }

            13 -> { // select theme
                val ctx = host.requireActivity()
                val prefs = PreferencesUtils.getPreferences(ctx)
                val theme = prefs.getInt("KEY_THEME", 2)
                // The stored theme index defaults to 2. ArrayUtils.ordinal maps the decoded value
                // back to 0 to 2 for the radio check below.
                val themeId = ArrayUtils.values(3)[theme]
                val layout = ctx.layoutInflater
                    .inflate(R.layout.settings_theme, null)
                val radioGroup = layout.findViewById<RadioGroup>(R.id.radioGroup1)!!
                // A value outside 0 to 2 leaves every radio unchecked.
                when (ArrayUtils.ordinal(themeId)) {
                    0 -> radioGroup.check(R.id.radio0)
                    1 -> radioGroup.check(R.id.radio1)
                    2 -> radioGroup.check(R.id.radio2)
                }
                // This dialog uses the AppCompat builder, unlike the other dialogs here, which use
                // android.app.AlertDialog.
                val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(ctx)
                dialogBuilder.setTitle(
                    ctx.resources.getString(R.string.settings_theme_dialog_title)
                )
                dialogBuilder.setView(layout)
                val dialog = dialogBuilder.create()
                // There is no OK button; the dialog is created first so each radio's
                // OverflowClickListener gets it together with the current themeId and that radio's
                // position 0 to 2.
                layout.findViewById<View>(R.id.radio0)!!
                    .setOnClickListener(
                        OverflowClickListener(
                            themeId,
                            ctx,
                            dialog,
                            0
                        )
                    )
                layout.findViewById<View>(R.id.radio1)!!
                    .setOnClickListener(
                        OverflowClickListener(
                            themeId,
                            ctx,
                            dialog,
                            1
                        )
                    )
                layout.findViewById<View>(R.id.radio2)!!
                    .setOnClickListener(
                        OverflowClickListener(
                            themeId,
                            ctx,
                            dialog,
                            2
                        )
                    )
                dialog.show()
            }

            14 -> { // server sync diagnosis
                val ctx = host.requireActivity()
                ctx.startActivity(Intent(ctx, ServerSyncDiagnosisActivity::class.java))
            }

            15 -> { // upgrade
                AnalyticsTracker.getInstance(host.requireActivity())
                val intent = Intent(host.requireActivity(), UpgradeActivity::class.java)
                host.startActivity(intent)
            }

            else -> {
                val ctx = host.requireActivity()
                val prefs = PreferencesUtils.getPreferences(ctx)
                // Sign-in state is read from the same preferences the rest of the screen uses.
                val signedIn = AccountManager.isSignedIn(prefs)

                // show sign in activity
                if (!signedIn) {
                    val intent = Intent(
                        ctx,
                        RegisterAndLoginActivity::class.java
                    )
                    ctx.startActivity(intent)
                } else {
                    // show sign out dialog
                    val dialog = AlertDialog.Builder(ctx)
                    // The labels are swapped relative to the buttons: the positive button says No,
                    // and the negative button, Sign out, runs DialogClickListener(ctx, 0).
                    dialog.setPositiveButton(
                        "No",
                        LocaleClickListener(1)
                    )
                    dialog.setNegativeButton(
                        "Sign out",
                        DialogClickListener(ctx, 0)
                    )
                    dialog.setMessage("Do you want to sign out?")
                    dialog.create().show()
                }
            }
        }
        return true
    }
}
