// Library-internal code that was merged into ExerciseUtilsKt.kt. It left that file so that the file compiles, and it
// stays out of the build (build-excludes.txt). The parts stand here as they were, one after another.
import m9.PurchaseUtils

import n0.Applier
import n0.ComposerDefaults
import n0.ComposerImpl
import n0.Effects
import n0.SlotWriter
import n0.SnapshotMutableState

import n1.PackingConstants

import n9.KSerializer

import app.density.Density
import app.density.LayoutDirection
import app.density.LinearFontScaleConverter
import app.density.ScaledDensity

import r2.FontScaleConverterFactory

import r3.EdgeEffectApi31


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


        AnalyticsTracker.logEvent(params)
    }
    if (exercise.testSession != null) {
        val answeredParams = HashMap<String, String>()
        answeredParams["Questions answered"] = "" + answered
        AnalyticsTracker.getInstance(fragment.context)
        AnalyticsTracker.logEvent(answeredParams)

fun getEdgeDistance(effect: EdgeEffect): Float {
    // Below API 31 no distance is available, so 0 is reported.
    if (Build.VERSION.SDK_INT >= 31) {
        return EdgeEffectApi31.getDistance(effect)
    }
    return 0.0f
}


fun <T : Any> KSerializer<T>.asNullable(): KSerializer<T?> {
    // A serializer that is already nullable is returned as is, so it is never wrapped twice.
    if (descriptor.isNullable) {
        return this as KSerializer<T?>
    }
    return NullableSerializer(this)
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

