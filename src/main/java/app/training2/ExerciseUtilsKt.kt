/*
 * Helpers shared by the training screens: argument checks, resource closing, reflective ViewModel
 * creation, pitch maths, note-range and preference lookups. Stored exercise rows are turned into
 * playable Exercise objects by choosing a subclass from the row's training type, with loadExercise
 * fetching the row by id first. When an exercise ends, finishExercise decides between the result
 * screen and simply leaving. It also triggers a sync for signed-in users, notifies MainActivity
 * and recomputes analytics user properties from the whole result and exercise history. Most
 * functions read default SharedPreferences and fall back to fixed defaults when a value is absent.
 */
@file:JvmName("ExerciseUtilsKt")

package app.training2

import app.account.AccountManager

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.calrilia.allevik.MainActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.dao.DBExerciseResult

import java.io.Closeable
import java.io.File
import java.lang.reflect.Constructor
import java.util.Arrays
import java.util.Collections
import java.util.Comparator

import sync.SyncWorker

import arrays.ArrayUtils

import purchase.PurchaseUtils

import app.util2.AnalyticsTracker

import app.exercise2.CommonParams
import app.exercise2.Exercise

import app.exercise3.ChordExercise
import app.exercise3.ChordProgressionExercise
import app.exercise3.ChordScaleIntervalExercise
import app.exercise3.IntervalExercise
import app.exercise3.IntervalExercise2
import app.exercise3.IntervalListExercise
import app.exercise3.InversionExercise
import app.exercise3.MelodyExercise
import app.exercise3.MelodyExercise2
import app.exercise3.MelodyExercise3
import app.exercise3.NoteExercise
import app.exercise3.RhythmExercise
import app.exercise3.ScaleExercise

import app.training.TrainingResultFragment

import arrays.IntArrays

import androidx.preference.PreferenceManager

import prefs.PreferencesUtils

import app.allevik.theory.Interval

import allevik.data.ExerciseDatabase

/**
 * Valid element indexes run from 0 to size minus one, so index 3 with size 3 throws.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Unlike an element index, a position may equal size (an insertion point), so index 3 with size 3
 * passes.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Bounds are tested before order, so fromIndex 5, toIndex 2, size 1 throws
 * IndexOutOfBoundsException rather than IllegalArgumentException.
 */
fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

/**
 * A null closeable is ignored. With no cause, a close failure propagates. With a cause, the close
 * failure is added to the cause as suppressed and swallowed, so the earlier error is not masked.
 */
fun closeWithCause(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (t: Throwable) {
            cause.addSuppressed(t)
        }
    }
}

/**
 * Returns null only when no row has this id; a row with a bad type or params still throws from
 * createExercise.
 */
fun loadExercise(context: Context, id: Long): Exercise? {
    val exercise = ExerciseDatabase.getInstance(context).getExerciseById(id) ?: return null
    return createExercise(exercise)
}

/**
 * Types 12, 13 and 14 all build ChordScaleIntervalExercise, with second argument 2, 0 and 1
 * respectively. Only type 12 then fills its fields from params.
 */
fun createExercise(exercise: DBExercise): Exercise {
    try {
        val trainingType = exercise.trainingType
        if (trainingType == 0) {
            return IntervalExercise(exercise)
        }
        if (trainingType == 1) {
            return ChordExercise(exercise)
        }
        if (trainingType == 5) {
            return InversionExercise(exercise)
        }
        if (trainingType == 2) {
            return ScaleExercise(exercise)
        }
        if (trainingType == 3) {
            return MelodyExercise(exercise)
        }
        if (trainingType == 4) {
            return ChordProgressionExercise(exercise)
        }
        if (trainingType == 6) {
            return NoteExercise(exercise)
        }
        if (trainingType == 7) {
            return MelodyExercise2(exercise)
        }
        if (trainingType == 8) {
            return IntervalExercise2(exercise)
        }
        if (trainingType == 9) {
            return RhythmExercise(exercise)
        }
        if (trainingType == 10) {
            return MelodyExercise3(exercise)
        }
        if (trainingType == 11) {
            return IntervalListExercise(exercise)
        }
        // Type 12 params are three ';'-separated fields: common params, an interval list and an
        // integer amount. A missing field throws an index error, which is wrapped below.
        if (trainingType == 12) {
            val multiMode = ChordScaleIntervalExercise(exercise, 2)
            val ss = exercise.params.split(";")
            multiMode.settings = CommonParams.parse(ss[0])
            multiMode.choices = Arrays.asList(*IntArrays.parseIntervals(ss[1]))
            multiMode.mode = Integer.parseInt(ss[2])
            return multiMode
        }
        if (trainingType == 13) {
            return ChordScaleIntervalExercise(exercise, 0)
        }
        // Any type not matched above, such as 15 or -1, throws here, and the catch below wraps
        // that exception as well.
        if (trainingType != 14) {
            throw RuntimeException("createExercise: unknown exercise type [$trainingType]")
        }
        return ChordScaleIntervalExercise(exercise, 1)
    } catch (e: Exception) {
        throw RuntimeException(
            "Exercise create error trType=" + exercise.trainingType + " params=[" + exercise.params + " ]", e
        )
    }
}

/**
 * Requires a public no-argument constructor; a missing or non-public one is reported as
 * RuntimeException before any instance is made.
 */
fun createViewModel(modelClass: Class<*>): ViewModel {
    val declaredConstructor: Constructor<*>
    try {
        declaredConstructor = modelClass.getDeclaredConstructor()
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
    // getDeclaredConstructor also returns private and protected constructors, so this check is
    // what rejects them.
    if (!java.lang.reflect.Modifier.isPublic(declaredConstructor.modifiers)) {
        throw RuntimeException("Cannot create an instance of $modelClass")
    }
    try {
        return declaredConstructor.newInstance() as ViewModel
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
}

/**
 * Only builds the path under the app's files directory; nothing is created on disk.
 */
fun Context.dataStoreFile(fileName: String): File {
    return File(applicationContext.filesDir, "datastore/$fileName")
}

/**
 * The fragment must be attached to a MainActivity that has a support action bar, since several
 * casts and non-null assertions depend on it. Order matters: navigation happens before
 * onExerciseFinished, and analytics properties are refreshed last.
 */
fun finishExercise(fragment: Fragment, exercise: Exercise, result: DBExerciseResult?, answered: Int) {
    (fragment.activity as AppCompatActivity).supportActionBar!!.show()
    // The result screen is shown only when a result exists and the "exercise_stats" preference
    // (default true) is on, which also makes the later result!! safe.
    val showStats = result != null &&
        PreferenceManager.getDefaultSharedPreferences(fragment.requireActivity()).getBoolean("exercise_stats", true)
    val type = exercise.type
    val params = HashMap<String, String>()
    params["Type"] = type.name
    if (answered <= 3) {
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.iterateEntries(params)
    } else {
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.iterateEntries(params)
    }
    // Sync is scheduled only for signed-in accounts; forceSend is set only if a SyncWorker
    // instance currently exists.
    if (AccountManager.isSignedIn(PreferenceManager.getDefaultSharedPreferences(fragment.requireActivity()))) {
        ExerciseDatabase.getInstance(fragment.context).scheduleSync()
        val worker = SyncWorker.instance
        if (worker != null) {
            worker.forceSend = true
        }
    }
    if (showStats) {
        val resultFragment: Fragment = TrainingResultFragment()
        val bundle = Bundle()
        bundle.putLong("PARAM_RESULT_ID", result!!.id)
        resultFragment.arguments = bundle
        // The exercise's back-stack entry is popped before the result screen is pushed, so the
        // result takes its place instead of stacking above it.
        fragment.activity!!.supportFragmentManager.popBackStack()
        val supportFragmentManager = fragment.activity!!.supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment, resultFragment, null)
        transaction.addToBackStack(null)
        transaction.commit()
    } else {
        fragment.activity!!.supportFragmentManager.popBackStack()
    }
    (fragment.activity as MainActivity).onExerciseFinished()

    // Refresh the analytics user properties.
    val tracker = AnalyticsTracker.getInstance(fragment.context)
    // Throws if the fragment has already been detached from its context.
    val context = fragment.context!!
    val analytics = tracker.firebaseAnalytics
    val premium = PurchaseUtils.isPremium(PreferenceManager.getDefaultSharedPreferences(context))
    val falseValue = "false"
    analytics.setUserProperty("premium_upgrade", if (premium) "true" else "false")
    analytics.setUserProperty(
        "registered",
        if (AccountManager.isSignedIn(
                context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0)
            )
        ) "true" else "false"
    )
    // Results whose exercise id is missing from the index are skipped. The rest count as practice
    // when learnModeId is null and as learn otherwise.
    val results = ExerciseDatabase.getInstance(context).getResultsNewestFirst()
    val exercisesById = ExerciseDatabase.indexById(ExerciseDatabase.getInstance(context).getAllExercises())
    var learnCount = 0
    var practiceCount = 0
    for (exerciseResult in results) {
        val resultExercise = exercisesById[exerciseResult.exerciseId] ?: continue
        if (resultExercise.learnModeId == null) {
            practiceCount++
            continue
        }
        learnCount++
    }
    var customCount = 0
    for (id in exercisesById.keys) {
        if (exercisesById[id]!!.custom == 1) {
            customCount++
        }
    }
    // Ties go to "practice"; for example, 4 learn and 4 practice results report "practice".
    analytics.setUserProperty("mode_preferred", if (learnCount > practiceCount) "learn" else "practice")
    val total = learnCount + practiceCount
    var customLabel = "<20"
    // Buckets the total result count; for example, 19 gives "<20" and 100 gives ">=100".
    analytics.setUserProperty(
        "results_count",
        if (total < 10) "<10" else if (total < 20) "<20" else if (total < 50) "<50" else if (total < 100) "<100" else ">=100"
    )
    // customLabel starts as "<20", so counts 10 to 19 keep it; for example 0 gives "=0", 3 gives
    // "<5", 7 gives "<10" and 25 gives ">=20".
    if (customCount == 0) {
        customLabel = "=0"
    } else if (customCount < 5) {
        customLabel = "<5"
    } else if (customCount < 10) {
        customLabel = "<10"
    } else if (customCount >= 20) {
        customLabel = ">=20"
    }
    analytics.setUserProperty("custom_exercises", customLabel)
    // This flag is read from the app-named preferences file, not from the default preferences used
    // elsewhere.
    analytics.setUserProperty(
        "rate_us_clicked",
        if (context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0)
                .getBoolean("KEY_HOME_RATE_US_CLICKED", false)
        ) "true" else falseValue
    )
}

/**
 * Sorts a copy by halfTones ascending, leaving the caller's list untouched; an empty list yields
 * an empty string.
 */
fun joinIntervalNames(context: Context, intervals: ArrayList<Interval>): String {
    val names = ArrayList<String>()
    val sorted = ArrayList<Interval>(intervals)
    Collections.sort(sorted, Comparator.comparingInt<Interval> { it.halfTones })
    for (interval in sorted) {
        names.add(interval.toLabel(context, null, 0))
    }
    return java.lang.String.join(", ", names)
}

// MIDI note number to frequency in Hz, with note 69 at 440 Hz.
fun noteToFrequency(note: Float): Float {
    // For example, note 81 is 12 semitones above 69, giving 2^1 × 440 = 880 Hz.
    return (Math.pow(2.0, ((note - 69.0f) / 12.0f).toDouble()) * 440.0f).toFloat()
}

// Frequency in Hz to MIDI note number, with 440 Hz at note 69.
fun frequencyToNote(frequency: Float): Float {
    // Inverse of noteToFrequency, so 880 Hz gives 81. A frequency of 0 gives negative infinity and
    // a negative one gives NaN.
    return (Math.log((frequency / 440.0f).toDouble()) / Math.log(2.0) * 12.0 + 69.0).toFloat()
}

/**
 * The exercise's range value at index 1 wins unless it is -1; otherwise the stored preference is
 * used, defaulting to 83.
 */
fun getMaxNote(context: Context, exercise: Exercise?): Int {
    if (exercise != null) {
        val note = exercise.getRangeValue(1, context)
        if (note != -1) {
            return note
        }
    }
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_OCTAVE_RANGE_MAX_NOTE", 83)
}

/**
 * Same fallback as getMaxNote, using range index 0 and a default of 48.
 */
fun getMinNote(context: Context, exercise: Exercise?): Int {
    if (exercise != null) {
        val note = exercise.getRangeValue(0, context)
        if (note != -1) {
            return note
        }
    }
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_OCTAVE_RANGE_MIN_NOTE", 48)
}

/**
 * A limit of zero or below selects the unlimited format, which shows only the question number.
 */
fun getQuestionNumberText(context: Context, limit: Int, number: Int): String {
    if (limit > 0) {
        return String.format(context.getString(R.string.training_question_nr_limited), number, limit)
    }
    return String.format(context.getString(R.string.training_question_nr_unlimited), number)
}

/**
 * The stored int is used as an index into the array from ArrayUtils.intEnumValues(2); a stored
 * value outside that array throws.
 */
fun getToneNamesMode(context: Context): Int {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    return ArrayUtils.intEnumValues(2)[preferences.getInt("KEY_TONAL_EXERCISES_TONE_NAMES", 0)]
}

// Converts a packed pair of ints into a packed pair of floats.
fun intPairToFloatPair(packed: Long): Long {
    // Each 32-bit half is read as an int, converted to float, and its raw float bits stored back
    // in the same half. For example, a high half of 1 and a low half of 2 become 0x3F800000 and
    // 0x40000000.
    val high = (packed shr 32).toInt().toFloat().toRawBits().toLong()
    // Masking the low half's bits with 0xffffffff stops sign extension of a negative float from
    // overwriting the high half.
    return ((packed and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}
