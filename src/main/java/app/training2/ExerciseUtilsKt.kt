package app.training2

import a.RegistrationUtils

import a4.SuspendBlock

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EdgeEffect

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.runtime.tooling.DiagnosticComposeException
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.calrilia.allevik.MainActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.dao.DBExerciseResult

import j7.IntervalSortKey

import java.io.Closeable
import java.io.File
import java.lang.reflect.Constructor
import java.util.Arrays
import java.util.Collections
import java.util.Comparator
import java.util.UUID

import k0.LayoutRestartLambda
import k0.StateLambda

import sync.SyncWorker

import app.util.enums.EnumEntriesList

import m0.ArrayUtils

import purchase.PurchaseUtils

import n0.Applier
import n0.ComposerDefaults
import n0.ComposerImpl
import n0.Effects
import n0.SlotWriter
import n0.SnapshotMutableState

import n1.PackingConstants

import n9.KSerializer

import app.util2.AnalyticsTracker

import app.density.Density
import app.density.LayoutDirection
import app.density.LinearFontScaleConverter
import app.density.ScaledDensity

import r2.FontScaleConverterFactory

import r3.EdgeEffectApi31

import app.exercise2.CommonParams
import app.exercise2.Exercise

import serialization.NullableSerializer

import app.exercise3.MultiModeExercise
import app.exercise3.Type0Exercise
import app.exercise3.Type10Exercise
import app.exercise3.Type11Exercise
import app.exercise3.Type1Exercise
import app.exercise3.Type2Exercise
import app.exercise3.Type3Exercise
import app.exercise3.Type4Exercise
import app.exercise3.Type5Exercise
import app.exercise3.Type6Exercise
import app.exercise3.Type7Exercise
import app.exercise3.Type8Exercise
import app.exercise3.Type9Exercise

import t1.MeasurePolicy
import t1.RecomposeLambda

import t2.PopupDisposer
import t2.PopupHost
import t2.PopupIdFactory
import t2.PopupProperties
import t2.PopupUpdater
import t2.StackMeasurePolicy

import app.training.TrainingResultFragment

import t8.IntArrays

import u4.PreferenceManager

import app.state.ComposableContent

import app.compose.singletons.NodeSetters

import app.allevik.theory.Interval

import w0.RememberSaveable

import w1.AndroidViewLocals
import w1.UiLocals

import w4.ComposeHelpers

import allevik.data.ExerciseDatabase

import z0.Modifier
import z0.ModifierMaterializer

/**
 * Attaches the diagnostics as one suppressed DiagnosticComposeException. Returns true only when a
 * non-empty list was attached.
 */
fun Throwable.attachDiagnostics(diagnostics: () -> List<*>): Boolean {
    // A throwable that already carries diagnostics is left as it is, so a rethrown error is never
    // annotated twice.
    if (suppressedExceptions.any { it is DiagnosticComposeException }) return false

    var attached = false
    var error: Throwable? = null
    // If building the list throws, that failure is added as suppressed in its place and the result
    // stays false. The receiver itself is never replaced.
    try {
        val list = diagnostics()
        attached = list.isNotEmpty()
        if (attached) {
            error = DiagnosticComposeException(list as List<Nothing>)
        }
    } catch (t: Throwable) {
        error = t
    }
    if (error != null) {
        addSuppressed(error)
    }
    return attached
}

fun createDensity(context: Context): ScaledDensity {
    // When the factory has no converter for this scale, a linear converter with the same factor is
    // used.
    val fontScale = context.resources.configuration.fontScale
    return ScaledDensity(
        context.resources.displayMetrics.density,
        fontScale,
        FontScaleConverterFactory.forScale(fontScale) ?: LinearFontScaleConverter(fontScale)
    )
}

fun showPopup(
    onDismissRequest: () -> Unit,
    properties: PopupProperties,
    content: ComposableContent,
    composer: ComposerImpl,
    changed: Int
) {
    composer.startRestartGroup(826668973)
    // Each parameter owns a 3-bit slot: 4/32/256 mean changed and 2/16/128 mean unchanged. Slots
    // the caller already filled in changed are kept as given.
    var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onDismissRequest)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.changed(properties)) 32 else 16
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or if (composer.changedInstance(content)) 256 else 128
    }
    // 0x93 masks bit 0 plus the three "unchanged" bits. The body may be skipped only when that
    // mask is exactly 146 (2|16|128).
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val view = composer.consume(AndroidViewLocals.localView) as View
        val density = composer.consume(UiLocals.localDensity) as Density
        val layoutDirection = composer.consume(UiLocals.localLayoutDirection) as LayoutDirection
        val parentComposition = Effects.rememberCompositionContext(composer)
        val currentContent = SnapshotStateKt.rememberUpdatedState(content, composer)
        val inputs = arrayOfNulls<Any>(0)
        val empty = ComposerDefaults.empty
        var idFactory = composer.rememberedValue()
        if (idFactory === empty) {
            idFactory = PopupIdFactory.instance
            composer.updateRememberedValue(idFactory)
        }
        // With no inputs, rememberSaveable keeps the same UUID across recomposition and
        // saved-state restore.
        val popupId = RememberSaveable.rememberSaveable(
            Arrays.copyOf(inputs, 0),
            RememberSaveable.defaultSaver,
            idFactory as () -> Any?,
            composer,
            3456,
            0
        ) as UUID
        // A new host is built only on first composition or when the view or density changes. Other
        // parameter changes reach the existing host through the updater below.
        val viewChanged = composer.changed(view) or composer.changed(density)
        var remembered = composer.rememberedValue()
        if (viewChanged || remembered === empty) {
            val newHost = PopupHost(onDismissRequest, properties, view, layoutDirection, density, popupId)
            remembered = newHost
            // Content is read through rememberUpdatedState, so new content shows without
            // rebuilding the host.
            val popupContent = ComposableContent(346960332, StateLambda(currentContent, 1), true)
            val popupView = newHost.popupView
            popupView.setParentCompositionContext(parentComposition)
            (popupView.content as SnapshotMutableState).value = popupContent
            popupView.createOnAttach = true
            if (popupView.composition == null && !popupView.isAttachedToWindow) {
                throw IllegalStateException("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.")
            }
            popupView.createComposition()
            composer.updateRememberedValue(remembered)
        }
        val host = remembered as PopupHost

        // The launch block is rebuilt only when the host instance changes; the effect key is Unit.
        val launchChanged = composer.changedInstance(host)
        var launchBlock = composer.rememberedValue()
        if (launchChanged || launchBlock === empty) {
            launchBlock = SuspendBlock(host, null, 2)
            composer.updateRememberedValue(launchBlock)
        }
        Effects.launchedEffect(Unit, composer, launchBlock as Function2<Any?, Any?, Any?>)

        val disposeChanged = composer.changedInstance(host)
        var disposer = composer.rememberedValue()
        if (disposeChanged || disposer === empty) {
            disposer = PopupDisposer(host, 0)
            composer.updateRememberedValue(disposer)
        }
        // Keyed on host, so replacing the host reruns this effect with the new disposer.
        Effects.disposableEffect(host, disposer as Function1<Any?, Any?>, composer)

        // The updater is rebuilt when the host, a changed onDismissRequest (slot 4), changed
        // properties (slot 32) or the layout direction differs. Content is left out because it is
        // read through state.
        val updateChanged = composer.changedInstance(host) or ((dirty and 0xe) == 4) or
            ((dirty and 0x70) == 32) or composer.changedInt(layoutDirection.ordinal)
        var updater = composer.rememberedValue()
        if (updateChanged || updater === empty) {
            updater = PopupUpdater(host, onDismissRequest, properties, layoutDirection)
            composer.updateRememberedValue(updater)
        }
        Effects.sideEffect(updater as Function0<Any?>, composer)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The scope block calls this function again with the same arguments and the original
        // changed flags.
        scope.block = RecomposeLambda(onDismissRequest, properties, content, changed, 1)
    }
}

// Places the value in the high 32 bits; the low 32 bits stay zero.
fun packHighInt(value: Int): Long {
    val base = PackingConstants.base
    return (value.toLong() shl 32) or (0L and 0xffffffffL)
}

fun stackLayout(modifier: Modifier, content: (ComposerImpl, Int) -> Unit, composer: ComposerImpl, changed: Int) {
    composer.startRestartGroup(1090521195)
    var dirty = if ((changed and 6) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.changedInstance(content)) 32 else 16
    }
    // 0x13/18 follows the same rule as above, for the modifier and content slots.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
        var policy = composer.rememberedValue()
        if (policy === ComposerDefaults.empty) {
            policy = StackMeasurePolicy.instance
            composer.updateRememberedValue(policy)
        }
        val measurePolicy = policy as MeasurePolicy
        val compositeKeyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(composer, modifier)
        val factory = NodeSetters.constructor
        // Only (contentFlags shr 6) and 0xe is used below, which equals the content slot of dirty
        // moved down three bits. For example, content changed (32) reaches content as 4.
        val contentFlags = ((((dirty shl 3) and 0x70) or (((dirty shr 3) and 0xe) or 0x180)) shl 6 and 0x380) or 6
        composer.startReusableNode()
        // A new node is created with factory only while inserting; otherwise the node already at
        // this position is reused.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Effects.setNodeValue(measurePolicy, composer, NodeSetters.setMeasurePolicy)
        Effects.setNodeValue(localMap, composer, NodeSetters.setCompositionLocalMap)
        val setKeyHash = NodeSetters.setCompositeKeyHash
        // The key hash is written on insert or when it differs from the remembered one, so
        // unchanged recompositions skip the write.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            ComposeHelpers.applyCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
        }
        Effects.setNodeValue(materialized, composer, NodeSetters.setModifier)
        content.invoke(composer, (contentFlags shr 6) and 0xe)
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = LayoutRestartLambda(modifier, content, changed, 1)
    }
}

/**
 * Valid indexes are 0 until size; an empty list rejects every index.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * index == size is allowed here, as the position just past the last element.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Half-open range [fromIndex, toIndex); from == to is an allowed empty range. Bounds are checked
 * before ordering, so an out-of-bounds pair throws IndexOutOfBoundsException even when from > to.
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
 * A null closeable is a no-op. With no cause, close failures propagate. With a cause, they are
 * added as suppressed so the cause stays the primary error.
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

fun loadExercise(context: Context, id: Long): Exercise? {
    // Null only when no row has this id; an unknown type still throws from createExercise.
    val exercise = ExerciseDatabase.getInstance(context).getExercise(id) ?: return null
    return createExercise(exercise)
}

/**
 * Maps trainingType 0–14 to exercise classes. An unknown type or any construction failure becomes
 * a RuntimeException naming the type and params, with the original as cause.
 */
fun createExercise(exercise: DBExercise): Exercise {
    try {
        val trainingType = exercise.trainingType
        if (trainingType == 0) {
            return Type0Exercise(exercise)
        }
        if (trainingType == 1) {
            return Type1Exercise(exercise)
        }
        if (trainingType == 5) {
            return Type5Exercise(exercise)
        }
        if (trainingType == 2) {
            return Type2Exercise(exercise)
        }
        if (trainingType == 3) {
            return Type3Exercise(exercise)
        }
        if (trainingType == 4) {
            return Type4Exercise(exercise)
        }
        if (trainingType == 6) {
            return Type6Exercise(exercise)
        }
        if (trainingType == 7) {
            return Type7Exercise(exercise)
        }
        if (trainingType == 8) {
            return Type8Exercise(exercise)
        }
        if (trainingType == 9) {
            return Type9Exercise(exercise)
        }
        if (trainingType == 10) {
            return Type10Exercise(exercise)
        }
        if (trainingType == 11) {
            return Type11Exercise(exercise)
        }
        // Type 12 params are three ';'-separated fields: common params, an int array and an
        // integer amount. A missing field throws an index error, which is wrapped below.
        if (trainingType == 12) {
            val multiMode = MultiModeExercise(exercise, 2)
            val ss = exercise.params.split(";")
            multiMode.baseParams = CommonParams.parse(ss[0])
            multiMode.values = Arrays.asList(*IntArrays.parseArray(ss[1]))
            multiMode.amount = Integer.parseInt(ss[2])
            return multiMode
        }
        if (trainingType == 13) {
            // Types 13 and 14 need no extra parsing and differ only in the mode argument (0 and 1;
            // type 12 uses 2).
            return MultiModeExercise(exercise, 0)
        }
        if (trainingType != 14) {
            throw RuntimeException("createExercise: unknown exercise type [$trainingType]")
        }
        return MultiModeExercise(exercise, 1)
    } catch (e: Exception) {
        throw RuntimeException(
            "Exercise create error trType=" + exercise.trainingType + " params=[" + exercise.params + " ]", e
        )
    }
}

/**
 * Requires a public no-arg constructor; a missing or non-public one fails before instantiation. An
 * exception thrown inside the constructor arrives as InvocationTargetException, which is not
 * caught here.
 */
fun createViewModel(modelClass: Class<*>): ViewModel {
    val declaredConstructor: Constructor<*>
    try {
        declaredConstructor = modelClass.getDeclaredConstructor()
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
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

fun Context.dataStoreFile(fileName: String): File {
    // applicationContext makes every context resolve to the same file, e.g. "a.pb" →
    // filesDir/datastore/a.pb.
    return File(applicationContext.filesDir, "datastore/$fileName")
}

fun <E : Enum<E>> createEnumEntries(entries: Array<E>): EnumEntriesList<E> {
    return EnumEntriesList(entries)
}

fun finishExercise(fragment: Fragment, exercise: Exercise, result: DBExerciseResult?, answered: Int) {
    (fragment.activity as AppCompatActivity).supportActionBar!!.show()
    // The stats screen is shown only when a result exists and "exercise_stats" (default true) is
    // on.
    val showStats = result != null &&
        PreferenceManager.getDefaultSharedPreferences(fragment.activity).getBoolean("exercise_stats", true)
    val type = exercise.type
    val params = HashMap<String, String>()
    params["Type"] = type.name
    if (answered <= 3) {
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.logEvent(params)
    } else {
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.logEvent(params)
    }
    if (exercise.testSession != null) {
        val answeredParams = HashMap<String, String>()
        answeredParams["Questions answered"] = "" + answered
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.logEvent(answeredParams)
    }
    // For registered users, a sync is scheduled and any running worker is flagged to sync again.
    if (RegistrationUtils.isRegistered(PreferenceManager.getDefaultSharedPreferences(fragment.activity))) {
        ExerciseDatabase.getInstance(fragment.context).scheduleSync()
        val worker = SyncWorker.instance
        if (worker != null) {
            worker.needsSync = true
        }
    }
    if (showStats) {
        val resultFragment: Fragment = TrainingResultFragment()
        val bundle = Bundle()
        bundle.putLong("PARAM_RESULT_ID", result!!.id)
        resultFragment.arguments = bundle
        // The exercise entry is popped before the result screen is added to the back stack in its
        // place.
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
    val context = fragment.context!!
    val analytics = tracker.firebaseAnalytics
    val premium = PurchaseUtils.isPremium(PreferenceManager.getDefaultSharedPreferences(context))
    val falseValue = "false"
    analytics.setUserProperty("premium_upgrade", if (premium) "true" else "false")
    analytics.setUserProperty(
        "registered",
        if (RegistrationUtils.isRegistered(
                context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0)
            )
        ) "true" else "false"
    )
    val results = ExerciseDatabase.getInstance(context).getResults()
    val exercisesById = ExerciseDatabase.mapById(ExerciseDatabase.getInstance(context).getExercises())
    var learnCount = 0
    var practiceCount = 0
    // Results whose exercise no longer exists are skipped. A result counts as learn when its
    // exercise has a learnModeId; otherwise it counts as practice.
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
    // A tie counts as "practice".
    analytics.setUserProperty("mode_preferred", if (learnCount > practiceCount) "learn" else "practice")
    val total = learnCount + practiceCount
    var customLabel = "<20"
    // Buckets by upper bound, e.g. 37 results → "<50" and 100 → ">=100".
    analytics.setUserProperty(
        "results_count",
        if (total < 10) "<10" else if (total < 20) "<20" else if (total < 50) "<50" else if (total < 100) "<100" else ">=100"
    )
    // Counts 0 → "=0", 1–4 → "<5", 5–9 → "<10", 10–19 keep the default "<20", and 20 and above →
    // ">=20".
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
    analytics.setUserProperty(
        "rate_us_clicked",
        if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0)
                .getBoolean("KEY_HOME_RATE_US_CLICKED", false)
        ) "true" else falseValue
    )
}

fun getEdgeDistance(effect: EdgeEffect): Float {
    // Below API 31 no distance is available, so 0 is reported.
    if (Build.VERSION.SDK_INT >= 31) {
        return EdgeEffectApi31.getDistance(effect)
    }
    return 0.0f
}

fun joinIntervalNames(context: Context, intervals: ArrayList<Interval>): String {
    val names = ArrayList<String>()
    val sorted = ArrayList<Interval>(intervals)
    // The sort works on a copy, so the caller's list keeps its order; an empty list yields "".
    Collections.sort(sorted, Comparator.comparingInt(IntervalSortKey(1)))
    for (interval in sorted) {
        names.add(interval.getName(context))
    }
    return String.join(", ", names)
}

// MIDI note number to frequency in Hz, with note 69 at 440 Hz.
fun noteToFrequency(note: Float): Float {
    // Each semitone multiplies by 2^(1/12), e.g. note 81 → 880 Hz and note 60 → about 261.63 Hz.
    return (Math.pow(2.0, ((note - 69.0f) / 12.0f).toDouble()) * 440.0f).toFloat()
}

// Frequency in Hz to MIDI note number, with 440 Hz at note 69.
fun frequencyToNote(frequency: Float): Float {
    // Fractional results are in-between pitches, e.g. 450 Hz → about 69.39. Zero gives -Infinity
    // and a negative input gives NaN.
    return (Math.log((frequency / 440.0f).toDouble()) / Math.log(2.0) * 12.0 + 69.0).toFloat()
}

fun getMaxNote(context: Context, exercise: Exercise?): Int {
    if (exercise != null) {
        val note = exercise.getOctaveRangeNote(1, context)
        // -1 means the exercise sets no range, so the global preference is used (default 83).
        if (note != -1) {
            return note
        }
    }
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_OCTAVE_RANGE_MAX_NOTE", 83)
}

fun getMinNote(context: Context, exercise: Exercise?): Int {
    if (exercise != null) {
        val note = exercise.getOctaveRangeNote(0, context)
        // The same fallback as getMaxNote, with default 48.
        if (note != -1) {
            return note
        }
    }
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("KEY_OCTAVE_RANGE_MIN_NOTE", 48)
}

fun <T : Any> KSerializer<T>.asNullable(): KSerializer<T?> {
    // A serializer that is already nullable is returned as is, so it is never wrapped twice.
    if (descriptor.isNullable) {
        return this as KSerializer<T?>
    }
    return NullableSerializer(this)
}

fun getQuestionNumberText(context: Context, limit: Int, number: Int): String {
    // A limit of 0 or below means unlimited, and only the number is formatted.
    if (limit > 0) {
        return String.format(context.getString(R.string.training_question_nr_limited), number, limit)
    }
    return String.format(context.getString(R.string.training_question_nr_unlimited), number)
}

fun getToneNamesMode(context: Context): Int {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // The stored int indexes intEnumValues(2); a stored value outside that array throws.
    return ArrayUtils.intEnumValues(2)[preferences.getInt("KEY_TONAL_EXERCISES_TONE_NAMES", 0)]
}

fun pullEdgeEffect(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
    if (Build.VERSION.SDK_INT >= 31) {
        return EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
    }
    // Below API 31 the whole delta is reported as consumed.
    effect.onPull(deltaDistance, displacement)
    return deltaDistance
}

// Ends groups until the writer's current parent contains the given index.
fun closeGroupsTo(writer: SlotWriter, applier: Applier<*>, index: Int) {
    while (true) {
        val parent = writer.parent
        // Stops when index lies strictly inside the current parent group, or at the root when
        // index is 0.
        if (index > parent && index < writer.currentGroupEnd || parent == 0 && index == 0) {
            return
        }
        writer.skipToGroupEnd()
        // Leaving a node group also moves the applier up, so its position stays in step with the
        // writer.
        if (writer.isNode(writer.parent)) {
            applier.up()
        }
        writer.endGroup()
    }
}

// Converts a packed pair of ints into a packed pair of floats.
fun intPairToFloatPair(packed: Long): Long {
    // Each 32-bit half is converted separately, e.g. high 3 and low -2 become 3.0f and -2.0f.
    val high = (packed shr 32).toInt().toFloat().toRawBits().toLong()
    // The mask stops a negative low float's sign extension from overwriting the high half.
    return ((packed and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}
