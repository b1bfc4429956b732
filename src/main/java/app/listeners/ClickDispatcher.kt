/*
 * Routes click events from many screens through one View.OnClickListener: each instance pairs a
 * target object with an integer action, and onClick casts the target to the type that action
 * expects and runs that branch. Most branches read input views, check numbers, write them to
 * shared preferences, and then either finish the screen or show an error dialog. Other branches
 * open dialogs, start activities, share a screenshot or launch training fragments. The action-10
 * branch reads the two singing-range keys that the action-8 branch writes, and it throws when
 * either is missing. No state is kept between clicks beyond the two constructor values.
 */
package app.listeners

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import purchase.PurchaseUtils
import app.cache.BoundedCache
import app.course.CourseRequestTask
import androidx.appcompat.app.AlertDialog as AppDialog
import app.allevik.theory.Chord
import arrays.ArrayUtils
import app.exercise2.ExerciseType
import app.exercise3.ChordProgressionExercise
import app.learn.LessonFragment
import ads.AdHolder
import settings.AppSettings
import prefs.PreferencesUtils
import app.settings.DialogClickListener2
import app.settings.InputMethod
import app.settings2.LocaleClickListener
import app.settings2.SingingAction
import app.settings2.SingingRangeFragment
import app.share.ShareFragment
import app.sound.SoundManager
import app.sound.SoundsInitFragment
import app.statistics.StatisticsOverviewFragment
import app.training.ExerciseStartDialog
import app.training.TrainingIdentFragment
import app.training.TrainingSingFragment
import app.training.TrainingType
import app.training2.loadExercise
import display.DisplayUtils
import app.util.AppUtils
import app.util2.AnalyticsTracker
import com.calrilia.allevik.AboutActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.inappbilling.UpgradeActivity
import com.calrilia.allevik.school.course.activity.JoinCourseActivity
import com.calrilia.allevik.school.course.activity.LeaveCourseActivity
import com.calrilia.allevik.serversync.diagnostic.ServerSyncDiagnosisActivity
import com.calrilia.allevik.settings.subscreens.SingSensitivitySettingsActivity
import com.calrilia.allevik.settings.subscreens.TempoSettingsActivity
import exercise.edit.AddChordClickListener
import exercise.edit.ChordProgressionsFragment
import exercise.edit.ChordSpinnerListener
import exercise.edit.ChordToggleClickListener
import exercise.edit.ChordsEditFragment
import exercise.edit.CustomChordAddListener
import exercise.edit.DialogDismissListener
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import sync.SyncWorker

/**
 * Each instance is bound to one target and one action code for its lifetime. A target whose type
 * does not match the branch chosen by action fails with ClassCastException when the view is
 * clicked, not when the listener is built.
 */
class ClickDispatcher(val target: Any, val action: Int) : View.OnClickListener {
    /**
     * The clicked view v is not used; only action and target decide what happens. Branches return
     * early on invalid input, so nothing after an error dialog or toast runs.
     */
    override fun onClick(v: View) {
        when (action) {
            // Opens a fixed web page with an ACTION_VIEW intent; activity!! throws if the fragment
            // is no longer attached.
            0 -> (target as HelpFragment).activity!!.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.app-site.example/article_solfege?app")))
            3 -> {
                val lessonFragment = target as LessonFragment
                AnalyticsTracker.getInstance(lessonFragment.context)
                // Sends the user to the app's store listing through the AboutActivity helper.
                AboutActivity.openPlayStore(lessonFragment.activity)
            }
            4 -> {
                val joinCourseActivity = target as JoinCourseActivity
                val num = JoinCourseActivity.DEFAULT_INT
                // The whole join flow, including reading its inputs, is left to the activity.
                joinCourseActivity.attemptJoin()
            }
            5 -> {
                val leaveCourseActivity = target as LeaveCourseActivity
                // leaveTask doubles as a busy flag: while a leave request is pending, further
                // clicks do nothing, so only one request runs at a time.
                if (leaveCourseActivity.leaveTask == null) {
                    leaveCourseActivity.showProgress(true)
                    // The course code is read from the preferences file named by PreferencesUtils,
                    // opened in private mode (0).
                    val courseRequestTask = CourseRequestTask(leaveCourseActivity, leaveCourseActivity, AdHolder(BoundedCache(11), 19), leaveCourseActivity.getSharedPreferences(PreferencesUtils.getPreferencesName(leaveCourseActivity), 0).getString("KEY_COURSE_CODE", ""), 1)
                    // Stored before execute so that a quick second click already sees a non-null
                    // task.
                    leaveCourseActivity.leaveTask = courseRequestTask
                    // Started with no parameters; the task was given the activity in its
                    // constructor.
                    courseRequestTask.execute(null as Void?)
                }
            }
            6 -> {
                val serverSyncDiagnosisActivity = target as ServerSyncDiagnosisActivity
                val num2 = ServerSyncDiagnosisActivity.DEFAULT_FLAGS
                val syncWorker = SyncWorker.instance
                // SyncWorker.instance can be null, and then the click has no effect.
                if (syncWorker != null) {
                    // Resets the counter to 0 and sets skipWait on the shared worker instance; the
                    // worker reads these fields on its own schedule.
                    syncWorker.syncCount = 0
                    syncWorker.skipWait = true
                }
            }
            7 -> {
                val singSensitivitySettingsActivity = target as SingSensitivitySettingsActivity
                var iParseInt: Int
                try {
                    // Any parse failure, including an empty field, shows an error and leaves the
                    // screen open without saving.
                    iParseInt = Integer.parseInt(singSensitivitySettingsActivity.rangeInput.text.toString())
                } catch (e: Exception) {
                    DisplayUtils.showMessageDialog(singSensitivitySettingsActivity, "Error", "Not a valid number", "OK", null)
                    return
                }
                // The range is accepted only in 1..100 inclusive, so 0 or 101 show the bounds
                // message.
                if (iParseInt in 1..100) {
                    // The range is saved before the minimum time is checked. A valid range with an
                    // invalid minimum time is therefore still stored while the activity stays
                    // open.
                    val editorEdit = PreferencesUtils.getPreferences(singSensitivitySettingsActivity).edit()
                    editorEdit.putInt("KEY_SINGING_SENSITIVITY_RANGE", iParseInt)
                    editorEdit.apply()
                    var iParseInt2: Int
                    try {
                        iParseInt2 = Integer.parseInt(singSensitivitySettingsActivity.minTimeInput.text.toString())
                    } catch (e2: Exception) {
                        DisplayUtils.showMessageDialog(singSensitivitySettingsActivity, "Error", "Not a valid number", "OK", null)
                        return
                    }
                    if (iParseInt2 in 1..100) {
                        val editorEdit2 = PreferencesUtils.getPreferences(singSensitivitySettingsActivity).edit()
                        editorEdit2.putInt("KEY_SINGING_SENSITIVITY_MIN_TIME", iParseInt2)
                        editorEdit2.apply()
                        // Finishes only after both values passed their checks and were saved.
                        singSensitivitySettingsActivity.finish()
                    } else
                      DisplayUtils.showMessageDialog(singSensitivitySettingsActivity, "Error", "Use values between 1 and 100", "OK", null)
                } else
                  DisplayUtils.showMessageDialog(singSensitivitySettingsActivity, "Error", "Use values between 1 and 100", "OK", null)
            }
            8 -> {
                val singingRangeFragment = target as SingingRangeFragment
                // Spinner positions map to MIDI values by adding 40, as done below, so the highest
                // note must be at least 12 positions above the lowest. Example: lowest at position
                // 0 (MIDI 40) and highest at 11 (MIDI 51) gives 52 > 51, which is rejected.
                // Highest at 12 gives 52 > 52, which is false, so the range is accepted.
                if (singingRangeFragment.lowestNoteSpinner.selectedItemPosition + 52 > singingRangeFragment.highestNoteSpinner.selectedItemPosition + 40) {
                    DisplayUtils.showMessageDialog(singingRangeFragment.context, null, "Highest note has to be at least one octave higher than lowest note", "OK", null)
                } else {
                    // Both bounds are stored as MIDI values (position + 40). The training start
                    // path in action 10 reads these two keys and throws if either is absent.
                    val editorMin = PreferencesUtils.getPreferences(singingRangeFragment.context).edit()
                    editorMin.putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", singingRangeFragment.lowestNoteSpinner.selectedItemPosition + 40)
                    editorMin.apply()
                    val editorMax = PreferencesUtils.getPreferences(singingRangeFragment.context).edit()
                    editorMax.putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", singingRangeFragment.highestNoteSpinner.selectedItemPosition + 40)
                    editorMax.apply()
                    // With START_TRAINING the range screen is popped and the chosen exercise is
                    // opened; any other action finishes the hosting activity.
                    if (singingRangeFragment.action == SingingAction.START_TRAINING) {
                        singingRangeFragment.requireActivity().getSupportFragmentManager().popBackStack()
                        val activity = singingRangeFragment.requireActivity()
                        val exerciseId = singingRangeFragment.exerciseId
                        // Throws if no exercise is found for the stored id.
                        val exercise = loadExercise(activity, exerciseId)!!
                        val subtitle = exercise.getSubtitle(activity)
                        // A non-null subtitle is shown as a plain message, and the start dialog is
                        // not opened on that click.
                        if (subtitle != null) {
                            DisplayUtils.showMessageDialog(activity, null, subtitle, "OK", null)
                        } else {
                            val exerciseStartDialog = ExerciseStartDialog()
                            val bundle = Bundle()
                            // Arguments go through a Bundle so the fragment manager can recreate
                            // the dialog with the same exercise id and training type.
                            bundle.putSerializable("exid", exercise.exerciseId)
                            bundle.putSerializable("tft", TrainingType.SINGING)
                            exerciseStartDialog.setArguments(bundle)
                            exerciseStartDialog.show(activity.getSupportFragmentManager(), "ExerciseStartDialog")
                        }
                    } else
                      singingRangeFragment.requireActivity().finish()
                }
            }
            9 -> {
                val tempoSettingsActivity = target as TempoSettingsActivity
                var iParseInt3: Int
                try {
                    // The five tempo fields are checked in a fixed order: intervals, scales,
                    // melodies, chord progressions, rhythm. Each value is saved as soon as it
                    // passes, so an error on a later field leaves the earlier ones stored.
                    iParseInt3 = Integer.parseInt(tempoSettingsActivity.intervalInput.text.toString())
                } catch (e3: Exception) {
                    DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Not a valid number", "OK", null)
                    return
                }
                // Inclusive range 20..500, and every tempo field uses the same bounds.
                if (iParseInt3 in 20..500) {
                    AppUtils.putIntPreference(tempoSettingsActivity, "KEY_TEMPO_INTERVALS", iParseInt3)
                    var iParseInt4: Int
                    try {
                        iParseInt4 = Integer.parseInt(tempoSettingsActivity.scalesInput.text.toString())
                    } catch (e4: Exception) {
                        DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Not a valid number", "OK", null)
                        return
                    }
                    if (iParseInt4 in 20..500) {
                        AppUtils.putIntPreference(tempoSettingsActivity, "KEY_TEMPO_SCALES", iParseInt4)
                        var iParseInt5: Int
                        try {
                            iParseInt5 = Integer.parseInt(tempoSettingsActivity.melodiesInput.text.toString())
                        } catch (e5: Exception) {
                            DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Not a valid number", "OK", null)
                            return
                        }
                        if (iParseInt5 in 20..500) {
                            AppUtils.putIntPreference(tempoSettingsActivity, "KEY_TEMPO_MELODIES", iParseInt5)
                            var iParseInt6: Int
                            try {
                                iParseInt6 = Integer.parseInt(tempoSettingsActivity.chordProgsInput.text.toString())
                            } catch (e6: Exception) {
                                DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Not a valid number", "OK", null)
                                return
                            }
                            if (iParseInt6 in 20..500) {
                                AppUtils.putIntPreference(tempoSettingsActivity, "KEY_TEMPO_CHORDPROGS", iParseInt6)
                                var iParseInt7: Int
                                try {
                                    iParseInt7 = Integer.parseInt(tempoSettingsActivity.rhythmInput.text.toString())
                                } catch (e7: Exception) {
                                    DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Not a valid number", "OK", null)
                                    return
                                }
                                if (iParseInt7 in 20..500) {
                                    AppUtils.putIntPreference(tempoSettingsActivity, "KEY_TEMPO_RHYTHM", iParseInt7)
                                    // Reached only when all five values parsed, were in range and
                                    // were saved.
                                    tempoSettingsActivity.finish()
                                } else
                                  DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Use values between 20 and 500", "OK", null)
                            } else
                              DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Use values between 20 and 500", "OK", null)
                        } else
                          DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Use values between 20 and 500", "OK", null)
                    } else
                      DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Use values between 20 and 500", "OK", null)
                } else
                  DisplayUtils.showMessageDialog(tempoSettingsActivity, "Error", "Use values between 20 and 500", "OK", null)
            }
            10 -> {
                val exerciseStartDialog2 = target as ExerciseStartDialog
                val exercise2 = exerciseStartDialog2.exercise
                val type = exercise2.type
                // The unlimited checkbox takes precedence, and the question-count text field is
                // not read while it is checked.
                if (exerciseStartDialog2.chkUnlimitedQuestions.isChecked) {
                    val editorEdit3 = PreferencesUtils.getPreferences(exerciseStartDialog2.context).edit()
                    editorEdit3.putBoolean("unlimited_roundS_count", true)
                    editorEdit3.apply()
                } else {
                    // toIntOrNull returns null for empty or non-numeric text, which is rejected
                    // with a toast of duration 1, which is LENGTH_LONG.
                    val numB = exerciseStartDialog2.editTextQuestions.text.toString().toIntOrNull()
                    if (numB == null) {
                        Toast.makeText(exerciseStartDialog2.context, "Question count value not valid", 1).show()
                        return
                    }
                    val iIntValue: Int = numB
                    // Negative counts are rejected and so are values above 1000, while exactly
                    // 1000 passes.
                    if (iIntValue < 0) {
                        Toast.makeText(exerciseStartDialog2.context, "Question count value not valid", 1).show()
                        return
                    } else if (iIntValue > 1000) {
                        Toast.makeText(exerciseStartDialog2.context, "Question count must be less than 1000", 1).show()
                        return
                    } else {
                        val editorEdit4 = PreferencesUtils.getPreferences(exerciseStartDialog2.context).edit()
                        // Zero means unlimited: it sets the same flag as the checkbox and leaves
                        // rounds_count untouched. Example: 25 stores unlimited as false and
                        // rounds_count as 25.
                        if (iIntValue == 0) {
                            editorEdit4.putBoolean("unlimited_roundS_count", true)
                        } else {
                            editorEdit4.putBoolean("unlimited_roundS_count", false)
                            editorEdit4.putInt("rounds_count", iIntValue)
                        }
                        editorEdit4.apply()
                    }
                }
                // The piano or buttons choice is saved only for exercise types that offer more
                // than one instrument; for other types the radio buttons are ignored.
                if (type.instruments.asList().size > 1) {
                    if (exerciseStartDialog2.radioInputMethodPiano.isChecked) {
                        AppUtils.saveInputMethod(exerciseStartDialog2.requireContext(), type, InputMethod.PIANO)
                    } else
                      AppUtils.saveInputMethod(exerciseStartDialog2.requireContext(), type, InputMethod.BUTTONS)
                }
                // Only these three exercise types store a tonal context. The spinner position
                // indexes the array from ArrayUtils.values(5), and the stored int is
                // ArrayUtils.ordinal of the chosen element, not the spinner position itself.
                if (type == ExerciseType.SOLFEGE_NOTE || type == ExerciseType.SOLFEGE_MELODY || type == ExerciseType.TONAL_MELODIES) {
                    val context = exerciseStartDialog2.context
                    val intArrayOf = ArrayUtils.values(5)
                    val contextType = intArrayOf[exerciseStartDialog2.spinnerTonalCenterSound.selectedItemPosition]
                    val editorTonal = PreferencesUtils.getPreferences(context).edit()
                    editorTonal.putInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", ArrayUtils.ordinal(contextType))
                    editorTonal.apply()
                }
                exerciseStartDialog2.dismiss()
                // Every training type except LISTENING goes through sound loading and
                // TrainingSingFragment, while LISTENING opens TrainingIdentFragment.
                if (exerciseStartDialog2.trainingFragmentType != TrainingType.LISTENING) {
                    val requireActivity = exerciseStartDialog2.requireActivity()
                    val soundLoader = SoundManager.getInstance(requireActivity).soundLoader
                    var i = PreferencesUtils.getPreferences(requireActivity).getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1)
                    // A missing minimum bound (default -1) is a hard error; there is no fallback
                    // range.
                    if (i == -1)
                      throw RuntimeException("singing range not set")
                    // The range is widened by 24 semitones on each side of the stored singing
                    // range. It is then clamped by SoundManager.minMidiNote below and
                    // SoundManager.maxMidiNote above. Example: a stored minimum of 52 gives 28, unless
                    // minMidiNote is larger.
                    var iMax = Math.max(i - 24, SoundManager.minMidiNote)
                    i = PreferencesUtils.getPreferences(requireActivity).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1)
                    if (i == -1)
                      throw RuntimeException("singing range not set")
                    // Despite the names, iMax holds the lower end and iMin the upper end of the
                    // note span to check. Example: a stored maximum of 76 gives 100, unless
                    // maxMidiNote is smaller.
                    val iMin = Math.min(i + 24, SoundManager.maxMidiNote)
                    // Skip over notes whose sounds are already loaded; start right away only if nothing is missing
                    while (true) {
                        // Here the walk has passed the top without meeting a missing note.
                        // Training starts at once only if the loader's loaded map is as large as
                        // its sound list; otherwise the loading screen is shown anyway.
                        if (iMax > iMin) {
                            if ((soundLoader.loadedSounds as Map<*, *>).size == (soundLoader.sounds as List<*>).size) {
                                TrainingSingFragment.launch(requireActivity, exercise2)
                                return
                            }
                            break
                        }
                        // The first note in the span without an entry in loadedSounds ends the
                        // walk and leads to the loading screen.
                        if (!(soundLoader.loadedSounds as Map<*, *>).containsKey(iMax))
                            break
                        iMax++
                    }
                    // The runnable set as transition captures this click's activity and exercise
                    // and opens training once SoundsInitFragment runs it.
                    val soundsInitFragment = SoundsInitFragment()
                    soundsInitFragment.transition = Runnable {
                        // the loading screen leaves the back stack, so leaving training does not load again
                        requireActivity.supportFragmentManager.popBackStack()
                        TrainingSingFragment.launch(requireActivity, exercise2)
                    }
                    val supportFragmentManager = requireActivity.getSupportFragmentManager()
                    val a_2VarA = supportFragmentManager.beginTransaction()
                    // Replaces the main fragment and adds the change to the back stack; this is
                    // the entry that the transition runnable pops.
                    a_2VarA.replace(R.id.main_fragment, soundsInitFragment, null)
                    a_2VarA.addToBackStack(null)
                    a_2VarA.commit()
                } else {
                    val requireActivity2 = exerciseStartDialog2.requireActivity()
                    var inputMethod: InputMethod? = null
                    // An input method stored on the exercise is an index into the type's
                    // instrument list, and an index outside that list throws.
                    val inputMethodIndex = exercise2.inputMethod
                    if (inputMethodIndex != null)
                      inputMethod = type.instruments.asList()[inputMethodIndex]
                    val exerciseId2 = exercise2.exerciseId

                    if (inputMethod == null) {
                        // Fallback order: a chord-progression exercise with a positive progression
                        // length uses CHORD_PROG_BUTTONS; any other exercise uses the method saved
                        // for its type, which may be the one written earlier in this click.
                        inputMethod = if (exercise2 is ChordProgressionExercise && exercise2.progressionLength > 0) InputMethod.CHORD_PROG_BUTTONS else AppUtils.loadInputMethod(requireActivity2, type)
                    }
                    val trainingIdentFragment = TrainingIdentFragment()
                    val bundle2 = Bundle()
                    // TrainingIdentFragment receives the exercise id and the resolved input method
                    // through these argument keys.
                    bundle2.putLong("SAVED_INSTANCE_STATE_EXERCISE_ID", exerciseId2)
                    bundle2.putSerializable("SAVED_INSTANCE_STATE_INPUT_METHOD", inputMethod)
                    trainingIdentFragment.setArguments(bundle2)
                    // The training start is logged with the resolved input method before the
                    // fragment transaction.
                    AppUtils.logTrainingStart(requireActivity2, exercise2, inputMethod)
                    val supportFragmentManager2 = requireActivity2.getSupportFragmentManager()
                    val a_2VarA2 = supportFragmentManager2.beginTransaction()
                    // Tagged TrainingFragment so this fragment can be looked up by that tag
                    // through the fragment manager.
                    a_2VarA2.replace(R.id.main_fragment, trainingIdentFragment, "TrainingFragment")
                    a_2VarA2.addToBackStack(null)
                    a_2VarA2.commit()
                }
            }
            11 -> {
                val shareFragment = target as ShareFragment
                val activity = shareFragment.requireActivity()
                val bitmap2 = shareFragment.canvasBitmap
                AnalyticsTracker.getInstance(activity)
                try {
                    // The screenshot goes into an images folder under the app's private files
                    // directory and is shared as a FileProvider content URI rather than a file
                    // path. The authority string comes from a resource and has to match a declared
                    // provider that covers this folder.
                    val file = File(activity.getFilesDir(), "images")
                    val file2 = File(file, "myeartrining_screeshot.jpg")
                    file.mkdirs()
                    val fileOutputStream = FileOutputStream(file2)
                    // JPEG at quality 90. The file name is fixed, so each share overwrites the
                    // previous image.
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    val uriD = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.socialshare_provider_authorities), file2)
                    val intent = Intent("android.intent.action.SEND")
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
                    // the content URI.
                    intent.addFlags(1)
                    intent.setType("image/jpeg")
                    // setDataAndType replaces the type from setType with the one the content
                    // resolver reports for the URI.
                    intent.setDataAndType(uriD, activity.getContentResolver().getType(uriD))
                    intent.putExtra("android.intent.extra.TEXT", "Just finished #MyAlleVik exercise")
                    intent.putExtra("android.intent.extra.STREAM", uriD)
                    activity.startActivity(Intent.createChooser(intent, "Just finished #MyAlleVik exercise"))
                } catch (e8: Exception) {
                    AnalyticsTracker.getInstance(activity)
                    AnalyticsTracker.reportException(e8)
                    Toast.makeText(activity, "Sharing failed", 0).show()
                }
            }
            12 -> {
                val statisticsOverviewFragment = target as StatisticsOverviewFragment
                val inflate = statisticsOverviewFragment.requireActivity().getLayoutInflater().inflate(R.layout.statistics_overview_groupby_dialog, null)
                val radioGroup = inflate.findViewById<RadioGroup>(R.id.radioGroupGroupBy)!!
                val iL = AppSettings.getGroupBy(statisticsOverviewFragment.context)
                // Group-by codes 1 to 4 select days, weeks, months and years; any other stored
                // value leaves no radio button checked.
                if (iL == 1) {
                    radioGroup.check(R.id.radioDays)
                } else if (iL == 2) {
                    radioGroup.check(R.id.radioWeeks)
                } else if (iL == 3) {
                    radioGroup.check(R.id.radioMonths)
                } else if (iL == 4) {
                    radioGroup.check(R.id.radioYears)
                }
                val textView = inflate.findViewById<TextView>(R.id.groupByWarning)!!
                val iP = AppSettings.getMaxGroupBy(statisticsOverviewFragment.context)
                // The maximum allowed grouping disables every coarser option and shows the
                // warning. Example: a maximum of 2 disables months and years. Any value other than
                // 1, 2 or 3 hides the warning with GONE (8) and leaves all options enabled.
                if (iP == 1) {
                    inflate.findViewById<View>(R.id.radioWeeks)!!.setEnabled(false)
                    inflate.findViewById<View>(R.id.radioMonths)!!.setEnabled(false)
                    inflate.findViewById<View>(R.id.radioYears)!!.setEnabled(false)
                    textView.setVisibility(0)
                } else if (iP == 2) {
                    inflate.findViewById<View>(R.id.radioMonths)!!.setEnabled(false)
                    inflate.findViewById<View>(R.id.radioYears)!!.setEnabled(false)
                    textView.setVisibility(0)
                } else if (iP == 3) {
                    inflate.findViewById<View>(R.id.radioYears)!!.setEnabled(false)
                    textView.setVisibility(0)
                } else {
                    textView.setVisibility(8)
                }
                val builder = AlertDialog.Builder(statisticsOverviewFragment.requireActivity())
                // Nothing is stored in this branch; the radio group is handed to the
                // positive-button listener, and the negative button gets its own listener.
                builder.setPositiveButton(statisticsOverviewFragment.getResources().getString(R.string.general_ok), DialogClickListener2(statisticsOverviewFragment, radioGroup, 2))
                builder.setNegativeButton(statisticsOverviewFragment.getResources().getString(R.string.general_cancel), LocaleClickListener(1))
                builder.setTitle(statisticsOverviewFragment.getResources().getString(R.string.stats_groupby_title))
                builder.setView(inflate)
                builder.create().show()
            }
            13 -> {
                val cPF = target as ChordProgressionsFragment
                val strArr = ChordProgressionsFragment.baseScales
                val inflate1 = cPF.requireActivity().getLayoutInflater().inflate(R.layout.add_chord_progression, null)
                val selectedItemPosition = cPF.typeSpinner.selectedItemPosition
                val arrayList = ArrayList<Spinner>()
                val arrayList2 = ArrayList<Spinner>()
                // Type position 0 means a single chord; otherwise the length spinner position plus
                // 2 gives the chord count. Example: length position 1 gives 3 chords. The count
                // must stay at most 4, the size of the id arrays below.
                val iSelectedItemPosition2 = if (selectedItemPosition == 0) 1 else cPF.lengthSpinner.selectedItemPosition + 2
                // These four id arrays are parallel: index i names the degree spinner, type
                // spinner, label and row layout of chord slot i.
                val intArrayOf2 = intArrayOf(R.id.spinnerChordDegree1, R.id.spinnerChordDegree2, R.id.spinnerChordDegree3, R.id.spinnerChordDegree4)
                val intArrayOf3 = intArrayOf(R.id.spinnerChordType1, R.id.spinnerChordType2, R.id.spinnerChordType3, R.id.spinnerChordType4)
                val intArrayOf4 = intArrayOf(R.id.textViewChord1, R.id.textViewChord2, R.id.textViewChord3, R.id.textViewChord4)
                val intArrayOf5 = intArrayOf(R.id.spinnersLayout1, R.id.spinnersLayout2, R.id.spinnersLayout3, R.id.spinnersLayout4)
                // Each visible slot gets fresh adapters of roman numerals and chord qualities. Its
                // spinners are collected in slot order for AddChordClickListener.
                for (i2 in 0..iSelectedItemPosition2 - 1) {
                    val spinner = inflate1.findViewById<Spinner>(intArrayOf2[i2])!!
                    val spinner2 = inflate1.findViewById<Spinner>(intArrayOf3[i2])!!
                    val arrayAdapter = ArrayAdapter(cPF.requireContext(), android.R.layout.simple_spinner_item, cPF.romanNumerals)
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val arrayAdapter2 = ArrayAdapter(cPF.requireContext(), android.R.layout.simple_spinner_item, cPF.qualityNames)
                    arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner.setAdapter(arrayAdapter)
                    spinner2.setAdapter(arrayAdapter2)
                    arrayList.add(spinner)
                    arrayList2.add(spinner2)
                }
                // Rows from the chord count up to index 3 are hidden with GONE (8). Example: a
                // count of 3 hides only slot index 3.
                for (i3 in iSelectedItemPosition2..3) {
                    inflate1.findViewById<View>(intArrayOf5[i3])!!.setVisibility(8)
                    inflate1.findViewById<View>(intArrayOf4[i3])!!.setVisibility(8)
                }
                // A single-chord progression also hides the first chord label.
                if (selectedItemPosition == 0)
                    inflate1.findViewById<View>(R.id.textViewChord1)!!.setVisibility(8)
                val builder2 = AlertDialog.Builder(cPF.requireActivity())
                builder2.setView(inflate1)
                val alertDialogCreate2 = builder2.create()
                inflate1.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(DialogDismissListener(alertDialogCreate2, 0))
                // The cancel and OK views inside the layout close or confirm this dialog instance,
                // since the builder is given no buttons of its own.
                inflate1.findViewById<View>(R.id.btnOK)!!.setOnClickListener(AddChordClickListener(cPF, arrayList, arrayList2, selectedItemPosition, alertDialogCreate2))
                alertDialogCreate2.show()
            }
            14 -> {
                val builtInChords = target as ChordsEditFragment
                val builtInChords2 = ChordsEditFragment.presetChords
                // Non-premium users are sent to the upgrade screen, and no dialog is built.
                if (!PurchaseUtils.isPremium(builtInChords.context)) {
                    UpgradeActivity.start(builtInChords.requireActivity())
                } else {
                    val inflate2 = builtInChords.requireActivity().getLayoutInflater().inflate(R.layout.custom_chord, null)
                    val size = builtInChords2.size
                    val strArr2 = arrayOfNulls<String>(size)
                    // Each preset chord is described with describeWithInversion to fill the
                    // base-chord spinner, in the same order as presetChords.
                    for (i4 in 0..size - 1) {
                        strArr2[i4] = (builtInChords2[i4] as Chord).describeWithInversion(builtInChords.requireActivity(), null, 0, false)
                    }
                    val arrayAdapter3 = ArrayAdapter<String?>(builtInChords.requireActivity(), android.R.layout.simple_spinner_item, strArr2)
                    arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val spinner3 = inflate2.findViewById<Spinner>(R.id.spinnerBaseChords)!!
                    spinner3.setAdapter(arrayAdapter3)
                    // Listener mode 0 goes on each "none" option and mode 1 on each flat, natural
                    // and sharp option, for the 9th, 11th and 13th alike.
                    val chordToggleClickListener = ChordToggleClickListener(builtInChords, inflate2, 0)
                    val chordToggleClickListener2 = ChordToggleClickListener(builtInChords, inflate2, 1)
                    inflate2.findViewById<View>(R.id.radioButton9none)!!.setOnClickListener(chordToggleClickListener)
                    inflate2.findViewById<View>(R.id.radioButton9flat)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton9)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton9sharp)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton11none)!!.setOnClickListener(chordToggleClickListener)
                    inflate2.findViewById<View>(R.id.radioButton11flat)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton11)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton11sharp)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton13none)!!.setOnClickListener(chordToggleClickListener)
                    inflate2.findViewById<View>(R.id.radioButton13flat)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton13)!!.setOnClickListener(chordToggleClickListener2)
                    inflate2.findViewById<View>(R.id.radioButton13sharp)!!.setOnClickListener(chordToggleClickListener2)
                    spinner3.setOnItemSelectedListener(ChordSpinnerListener(builtInChords, inflate2))
                    // Called once after all listeners are wired and before the dialog is shown.
                    builtInChords.buildChordFromViews(inflate2, false)
                    val builder3 = AlertDialog.Builder(builtInChords.requireActivity())
                    builder3.setView(inflate2)
                    val alertDialogCreate3 = builder3.create()
                    inflate2.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(DialogDismissListener(alertDialogCreate3, 1))
                    // As in the progression dialog, the cancel and confirm views from the layout
                    // are bound to this dialog instance.
                    inflate2.findViewById<View>(R.id.btnOK)!!.setOnClickListener(CustomChordAddListener(builtInChords, inflate2, alertDialogCreate3))
                    alertDialogCreate3.show()
                }
            }
            else -> (target as AppDialog).dismiss()
        }
    }
}
