/*
 * Collects stateless helpers that the app calls statically: reading and writing keyed settings in
 * shared preferences, edge-to-edge window and inset setup, analytics logging for training starts,
 * small integer and array arithmetic, and decoding raw PCM resources. The only shared state is the
 * preferences storage, and several methods come in pairs that must build the same key:
 * setDbHelperUpdateDone with isDbHelperUpdateDone, saveInputMethod with loadInputMethod, and
 * saveCustomIntervalSongName with loadCustomIntervalSongName. configureStatusBar lets content draw
 * under the system bars, so applyRootInsets and applyStatusBarInsets are then needed to pad or
 * size views by the bar insets. toDeltas and toPrefixSums undo each other.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity

import com.calrilia.allevik.R

import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

import app.util2.AnalyticsTracker
import arrays.ArrayUtils
import display.DisplayUtils
import resources.DrawableMap
import app.exercise2.Exercise
import app.exercise2.ExerciseType
import prefs.PreferencesUtils
import app.settings.InputMethod
import text.StringUtils

abstract class AppUtils {

    companion object {

        /**
         * The suffix is appended to the key with no separator, so suffix "2" writes
         * "KEY_DB_HELPER_UPDATE_DONE2"; isDbHelperUpdateDone must be given the same suffix to see
         * the flag.
         */
        @JvmStatic
        fun setDbHelperUpdateDone(context: Context, suffix: String) {
            val sharedPreferences = context.getSharedPreferences(
                PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE
            )
            val edit = sharedPreferences.edit()
            edit.putBoolean("KEY_DB_HELPER_UPDATE_DONE$suffix", true)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this call already sees true.
            edit.apply()
        }

        @JvmStatic
        fun configureStatusBar(window: Window, activity: AppCompatActivity) {
            // Turning off decor fitting makes the layout draw behind the status and navigation
            // bars, which is why the inset listeners in this object exist.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val decorView = window.decorView
            val controller = WindowInsetsControllerCompat(window, decorView)
            // False asks for light bar icons, which suits the dark theme color set below.
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = false

            val statusBarColor = ContextCompat.getColor(activity, R.color.main_theme_color)
            window.statusBarColor = statusBarColor
        }

        @JvmStatic
        fun applyRootInsets(rootView: View) {
            // The status bar inset goes to the status bar background view; the root takes the rest.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Top padding stays 0 because the separate status bar background view takes the
                // top inset as its height; the insets are returned unconsumed so child views still
                // receive them.
                view.setPadding(bars.left, 0, bars.right, bars.bottom)
                insets
            }
        }

        @JvmStatic
        fun applyStatusBarInsets(statusBarBackgroundView: View) {
            ViewCompat.setOnApplyWindowInsetsListener(statusBarBackgroundView) { view, insets ->
                val params = view.layoutParams
                // The view's height becomes exactly the status bar's top inset, and reassigning
                // layoutParams makes the new height take effect in the next layout pass.
                params.height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                view.layoutParams = params
                insets
            }
        }

        @JvmStatic
        fun saveInputMethod(context: Context, type: ExerciseType, method: InputMethod) {
            val sharedPreferences = PreferencesUtils.getPreferences(context)
            val edit = sharedPreferences.edit()
            // The ordinal is stored rather than a name, so reordering InputMethod constants would
            // change what already-saved values mean.
            edit.putInt("input_method_" + type, method.ordinal)
            edit.apply()
        }

        @JvmStatic
        fun saveCustomIntervalSongName(context: FragmentActivity, score: Int, prefixValue: Int, value: String?) {
            val edit = PreferencesUtils.getPreferences(context).edit()
            // Passing a null value to putString removes the key, so saving null clears a custom
            // name; loadCustomIntervalSongName builds the identical key.
            edit.putString(
                "KEY_INTERVAL_SONG_CUSTOM_" + DrawableMap.nameFor(prefixValue) + "_" + score, value
            )
            edit.apply()
        }

        @JvmStatic
        fun savePredefExercisesVersion(version: Int, context: Context) {
            val sharedPreferences = context.getSharedPreferences(
                PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE
            )
            val edit = sharedPreferences.edit()
            edit.putInt("KEY_PREDEF_EXERCISES_VERSION", version)
            edit.apply()
        }

        @JvmStatic
        fun putIntPreference(context: Context, key: String, value: Int) {
            val sharedPreferences = PreferencesUtils.getPreferences(context)
            val edit = sharedPreferences.edit()
            edit.putInt(key, value)
            edit.apply()
        }

        /**
         * For example, a 400 dp wide screen counts as wide only for the two listed types and
         * THEORY_ types, while from 500 dp every type does.
         */
        @JvmStatic
        fun isWideExercise(activity: FragmentActivity, exercise: Exercise): Boolean {
            val type = exercise.type
            // These two types and the theory types (nothing but their notation) count as wide on
            // any screen. Others count as wide from 500 dp of width.
            return type == ExerciseType.RHYTHM_DICTATION
                    || type == ExerciseType.TONAL_MELODIES
                    || type.name.startsWith("THEORY_")
                    || DisplayUtils.getScreenWidthDp(activity) >= 500
        }

        @JvmStatic
        fun logTrainingStart(context: FragmentActivity, exercise: Exercise, method: InputMethod) {
            val type: ExerciseType = exercise.type
            // exercise.params are joined after the type name with "|" as separator, so the event
            // records the type together with its parameters.
            val params = StringUtils.join(type.name, "|", exercise.params)
            val bundle = Bundle()
            bundle.putString("training_type", type.name)
            bundle.putString("training_type_and_input", type.name + "|" + method.key)
            bundle.putString("params_with_tr_type", params)
            AnalyticsTracker.getInstance(context).firebaseAnalytics.logEvent("training_start", bundle)
        }

        /**
         * Each output element is the difference from the previous input, with an implied 0 before
         * the first: [3, 5, 9] becomes [3, 2, 4]. An empty array gives an empty array, and Int
         * subtraction wraps on overflow.
         */
        @JvmStatic
        fun toDeltas(input: IntArray): IntArray {
            val len = input.size
            val output = IntArray(len)
            for (i in 0 until len) {
                val previousValue = if (i == 0) 0 else input[i - 1]
                val currentValue = input[i]
                output[i] = currentValue - previousValue
            }
            return output
        }

        @JvmStatic
        fun applyThemeMode(context: ContextWrapper) {
            val prefs = PreferencesUtils.getPreferences(context)
            // With no stored theme, index 2 is used, and it reaches the else branch below.
            val themeIndex: Int = prefs.getInt("KEY_THEME", 2)
            val mode = ArrayUtils.values(3)[themeIndex]
            // Ordinal 0 forces light mode and 1 forces dark; any other value follows the system
            // setting from API 29 on, and on older versions it uses the battery-saver-driven mode.
            when (ArrayUtils.ordinal(mode)) {
                0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> if (Build.VERSION.SDK_INT >= 29) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                }
            }
        }

        /**
         * An equal minimum and maximum is allowed and returns that bound. A NaN value fails both
         * comparisons and is returned unchanged. For example, coerceDouble(12.5, 0.0, 10.0)
         * returns 10.0.
         */
        @JvmStatic
        fun coerceDouble(value: Double, minimum: Double, maximum: Double): Double {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceFloat(value: Float, minimum: Float, maximum: Float): Float {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /**
         * For example, coerceInt(-3, 0, 10) returns 0, and a reversed range such as (5, 10, 0)
         * throws before any comparison.
         */
        @JvmStatic
        fun coerceInt(value: Int, minimum: Int, maximum: Int): Int {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /**
         * Only presence is checked, so a key mapped to null still passes.
         */
        @JvmStatic
        fun requireBundleKey(bundle: Bundle, key: String) {
            if (!bundle.containsKey(key)) {
                throw IllegalArgumentException("Bundle must contain $key")
            }
        }

        @JvmStatic
        fun isDbHelperUpdateDone(context: Context, suffix: String): Boolean {
            val sharedPreferences = context.getSharedPreferences(
                PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE
            )
            return sharedPreferences.getBoolean("KEY_DB_HELPER_UPDATE_DONE$suffix", false)
        }

        @JvmStatic
        fun loadInputMethod(context: Context, exerciseType: ExerciseType): InputMethod {
            val sharedPreferences = PreferencesUtils.getPreferences(context)
            val intMethod = sharedPreferences.getInt("input_method_" + exerciseType, -1)
            // -1 marks that nothing was saved; the type's first instrument is then the default, so
            // instruments must not be empty.
            if (intMethod == -1) return exerciseType.instruments[0]
            val m = InputMethod.values()[intMethod]
            // A saved method that this exercise type does not offer falls through to the first
            // instrument; identity comparison works because enum constants are singletons.
            for (meth in exerciseType.instruments) {
                if (meth === m) {
                    return m
                }
            }
            return exerciseType.instruments[0]
        }

        @JvmStatic
        fun loadCustomIntervalSongName(context: Context, score: Int, prefixValue: Int): String? {
            return PreferencesUtils.getPreferences(context).getString(
                "KEY_INTERVAL_SONG_CUSTOM_" + DrawableMap.nameFor(prefixValue) + "_" + score,
                null
            )
        }

        /**
         * Returns the value closest to end, not beyond it, that stepping from start by step
         * reaches. start 0, end 10, step 3 gives 9; start 10, end 0, step -3 gives 1. When start
         * is already at or past end in the step's direction, end is returned, and a zero step
         * throws.
         */
        @JvmStatic
        fun roundToStep(start: Int, end: Int, step: Int): Int {
            if (step > 0) {
                if (start < end) {
                    val endRem = end % step
                    // Kotlin's % keeps the sign of the dividend, so a negative remainder is
                    // shifted up by step: -1 % 3 is -1 and becomes 2.
                    val endMod = if (endRem < 0) endRem + step else endRem
                    val startRem = start % step
                    // The difference of the two remainders lies in (-step, step); the outer % and
                    // the shift on the next line turn it into the distance in [0, step) to
                    // subtract from end.
                    val diff = (endMod - (if (startRem < 0) startRem + step else startRem)) % step
                    return end - (if (diff < 0) diff + step else diff)
                }
            } else {
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (start > end) {
                    val stepSizeAbs = -step
                    val startRem = start % stepSizeAbs
                    val startMod = if (startRem < 0) startRem + stepSizeAbs else startRem
                    val endRem = end % stepSizeAbs
                    val diff = (startMod - (if (endRem < 0) endRem + stepSizeAbs else endRem)) % stepSizeAbs
                    // Here the offset is added to end, so the result never drops below end; start
                    // 10, end 0, step -3 gives startMod 1, endMod 0, result 1.
                    return (if (diff < 0) diff + stepSizeAbs else diff) + end
                }
            }
            return end
        }

        @JvmStatic
        fun getExerciseTempo(context: Context, exercise: Exercise): Int {
            // A tempo set on the exercise itself takes precedence over every preference.
            val exTempo: Int? = exercise.tempo
            if (exTempo != null) {
                return exTempo
            }
            // The mapping depends on the declaration order of ExerciseType constants; several
            // ordinals share one key, and any ordinal above 14 throws.
            return when (exercise.type.ordinal) {
                0 -> getTempoPreference(context, "KEY_TEMPO_INTERVALS")
                1 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                2 -> getTempoPreference(context, "KEY_TEMPO_SCALES")
                3 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                4 -> getTempoPreference(context, "KEY_TEMPO_CHORDPROGS")
                5 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                6 -> getTempoPreference(context, "KEY_TEMPO_INTERVALS")
                7 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                8 -> getTempoPreference(context, "KEY_TEMPO_INTERVALS")
                9 -> getTempoPreference(context, "KEY_TEMPO_RHYTHM")
                10 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                11 -> getTempoPreference(context, "KEY_TEMPO_INTERVALS")
                12 -> getTempoPreference(context, "KEY_TEMPO_INTERVALS")
                13 -> getTempoPreference(context, "KEY_TEMPO_MELODIES")
                14 -> getTempoPreference(context, "KEY_TEMPO_SCALES")
                else -> throw RuntimeException("getTempo")
            }
        }

        @JvmStatic
        fun getTempoPreference(context: Context, key: String): Int {
            // The per-category value falls back to the general "tempo" entry in the named
            // preferences file, and that falls back to 100; the fallback is read on every call,
            // even when the key exists.
            return PreferencesUtils.getPreferences(context).getInt(
                key,
                context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE)
                    .getInt("tempo", 100)
            )
        }

        // Loads a PCM sample file and returns it as a short array.
        @JvmStatic
        fun readPcmSamples(context: Context, resourceId: Int, numBytes: Int): ShortArray {
            // A missing resource is reported to analytics and rethrown unchecked, so callers need
            // no checked-exception handling.
            val inputStream: InputStream = try {
                context.resources.openRawResource(resourceId)
            } catch (e: Resources.NotFoundException) {
                AnalyticsTracker.getInstance(context)
                AnalyticsTracker.reportException(e)
                throw RuntimeException(e)
            }

            val bytes = ByteArray(numBytes)
            try {
                // skip wave file header
                val skipped = inputStream.skip(702)
                // skip may move fewer bytes than asked for, and that is treated as a read failure.
                if (skipped != 702L) {
                    throw IOException("skipping header failed")
                }

                inputStream.read(bytes)
            } catch (e: IOException) {
                // The stream is closed before rethrowing, and a failing close is ignored so that
                // the original error propagates.
                try {
                    inputStream.close()
                } catch (ignore: IOException) {
                }
                throw RuntimeException(e)
            }
            try {
                inputStream.close()
            } catch (ignore: IOException) {
            }

            // Bytes are paired little-endian into 16-bit samples: bytes 0x34, 0x12 give 0x1234.
            // numBytes 4 yields 2 samples, and with an odd count the last byte is dropped.
            val bb = ByteBuffer.wrap(bytes)
            bb.order(ByteOrder.LITTLE_ENDIAN)
            val shortBuffer = bb.asShortBuffer()
            val samples = ShortArray(shortBuffer.capacity())
            shortBuffer.get(samples)

            return samples
        }

        /**
         * Only whether the key exists is tested, so a stored empty string counts as present.
         */
        @JvmStatic
        fun hasCustomIntervalSongName(score: Int, context: Context): Boolean {
            return PreferencesUtils.getPreferences(context).contains("KEY_INTERVAL_SONG_CUSTOM_NAME_" + score)
        }

        /**
         * Each output element is the running total up to that index: [3, 2, 4] becomes [3, 5, 9],
         * which undoes toDeltas. The Int sum wraps silently on overflow.
         */
        @JvmStatic
        fun toPrefixSums(input: IntArray): IntArray {
            val length = input.size
            val output = IntArray(length)
            var runningSum = 0
            for (i in 0 until length) {
                runningSum += input[i]
                output[i] = runningSum
            }
            return output
        }
    }
}
