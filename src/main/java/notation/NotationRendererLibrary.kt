// Library-internal code that was merged into NotationRenderer.kt. It left that file so that the file compiles, and it
// stays out of the build (build-excludes.txt). The parts stand here as they were, one after another.
import android.os.Build
import android.view.View
import androidx.lifecycle.w0_2
import animation.AnimatedValue
import animation.Converters
import animation.Easings
import animation.Tween
import com.calrilia.allevik.R
import containers.LayerHost
import containers.LayerHostView
import drawables.BarLineSymbol
import drawables.ChordSymbol
import drawables.ClefSymbol
import drawables.DrawableComponent
import drawables.KeySignatureSymbol
import drawables.NoteSymbol
import drawables.RestSymbol
import drawables.SpacerSymbol
import drawables.TimeSignatureSymbol
import drawing.CanvasScope
import drawing.DrawFunctions
import enumutil.EnumIndex
import events.RawPointerEvent
import geometry.Offsets
import graphics.CanvasWrapper
import graphics.Colors
import graphics.LayerFactory
import holders.ContextRef
import input.PointerEventProducer
import interaction.DragCancel
import interaction.DragEnd
import interaction.DragStart
import interaction.FocusGained
import interaction.FocusLost
import interaction.HoverEnd
import interaction.HoverStart
import interaction.Interaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import layers.Layer
import layers.LayerImpl
import layers.LegacyLayerImpl
import layers.RenderNodeLayerImpl
import layers.ViewLayerImpl
import layout.HitResult
import layout.LayoutTreeNode
import layout.NodeDrawScope
import music.Clef
import music.EventList
import music.KeySignature
import music.Note
import music.Rest
import music.TimeSignature
import music.TimedEvent
import platform.HostView
import pointerinput.HitPathTracker
import pointerinput.PointerChange
import pointerinput.PointerChanges
import ripple.RippleAlphas
import ripple.RippleSpecs
import sparse.LongSparseMap
import state.ObservableValue
import timing.Fraction

    /**
     * Stores the hardware flag and the view provider, and starts zoomState as an animated float at
     * 0, so drawContent draws nothing until onToolChanged animates it up.
     */
    constructor(hardwareAccelerated: Boolean, scoreView: () -> Any?) : this() {
        this.hardwareAccelerated = hardwareAccelerated
        this.scoreView = scoreView
        zoomState = AnimatedValue(0f, Converters.FLOAT, 0.01f)
        staffAccidentals = ArrayList<Interaction>()
    }

    override fun releaseLayer(layer: Layer) {
        // The released check and the flag are set under the lock, so release() runs at most once
        // per layer, even when two threads or a repeated call reach here.
        synchronized(staffAccidentals as Any) {
            if (!layer.released) {
                layer.released = true
                layer.release()
            }
        }
    }

    /**
     * Chooses the layer implementation under the same lock: on API 29 and up a
     * RenderNodeLayerImpl; below that, a LegacyLayerImpl while useFastPath holds, otherwise a
     * ViewLayerImpl hosted in the overlay from getOverlay.
     */
    override fun createLayer(): Layer {
        return synchronized(staffAccidentals as Any) {
            val host: View = scoreView as HostView
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 29) {
                host.getUniqueDrawingId()
            }
            val impl: LayerImpl
            if (sdk >= 29) {
                impl = RenderNodeLayerImpl()
            } else if (useFastPath) {
                impl = try {
                    LegacyLayerImpl(scoreView as HostView, CanvasWrapper(), CanvasScope())
                } catch (e: Throwable) {
                    // When building the fast-path layer throws, useFastPath is cleared, so every
                    // later call on this object goes straight to the overlay-backed layer instead
                    // of failing again.
                    useFastPath = false
                    ViewLayerImpl(getOverlay(scoreView as HostView))
                }
            } else {
                impl = ViewLayerImpl(getOverlay(scoreView as HostView))
            }
            Layer(impl)
        }
    }


    /**
     * Draws with the animated alpha, clipped to the canvas size when [hardwareAccelerated] is set.
     *
     * @param background the color to draw with
     */
    fun drawContent(viewAlpha: Float, background: Long, drawScope: NodeDrawScope) {
        val canvas = drawScope.canvasScope
        // Reads the current value of the animated state, not its target, so each frame draws the
        // alpha reached so far in the animation.
        val zoom = (((zoomState as AnimatedValue).internalState.valueState as ObservableValue).value as Number).toFloat()
        // At 0 (the starting value and the end of every fade-out) nothing is drawn.
        if (zoom > 0f) {
            val backColor = Colors.withAlpha(background, zoom)

            if (hardwareAccelerated) {
                // The packed size holds the width's float bits in the high 32 bits and the
                // height's in the low 32 bits.
                val width = Float.fromBits((canvas.packedSize() shr 32).toInt())
                val height = Float.fromBits((canvas.packedSize() and 0xFFFFFFFFL).toInt())

                val ds: w0_2 = canvas.drawContext
                val previousSize = ds.u()
                // The save happens before the clip, and the restore sits in finally, so the clip
                // never reaches later drawing, even when drawCircle throws.
                ds.t().save()
                try {
                    ((ds.a as ContextRef).target as w0_2).t().clipRect(0.0f, 0.0f, width, height, 1)
                    DrawFunctions.drawCircle(viewAlpha, backColor, drawScope)
                } finally {
                    ds.t().restore()
                    ds.N(previousSize)
                }

            } else
                DrawFunctions.drawCircle(viewAlpha, backColor, drawScope)
        }
    }


    fun onToolChanged(tool: Interaction, uiContContext: CoroutineScope) {
        val vanilla = staffAccidentals as ArrayList<Interaction>
        // Each start interaction is pushed and its end or cancel removes that start, so the list
        // holds the interactions still active; any other interaction returns here with no
        // animation.
        if (tool is HoverStart) vanilla.add(tool)
        else if (tool is HoverEnd) vanilla.remove(tool.start)
        else if (tool is FocusGained) vanilla.add(tool)
        else if (tool is FocusLost) vanilla.remove(tool.start)
        else if (tool is DragStart) vanilla.add(tool)
        else if (tool is DragEnd) vanilla.remove(tool.start)
        else if (tool is DragCancel) vanilla.remove(tool.start)
        else return

        // The newest active interaction decides. For example, after hover then drag start, the
        // drag is on top; when the drag ends, the hover is on top again.
        val selection = vanilla.lastOrNull()
        // An animation starts only when the top interaction changes, so repeated events with the
        // same top leave the running animation alone.
        if (lastSelection != selection) {
            if (selection != null) {
                val fsg = (scoreView as () -> Any?).invoke() as RippleAlphas
                var amt = 0f
                // The target alpha comes from the event just received; for an end or cancel event
                // none of these branches match, and it stays 0.
                if (tool is HoverStart) {
                    amt = fsg.hovered
                } else if (tool is FocusGained) {
                    amt = fsg.focused
                } else if (tool is DragStart) {
                    amt = fsg.dragged
                }
                // Hover keeps the default spec, while focus and drag use a 45 ms tween.
                var spec: Tween = RippleSpecs.DEFAULT
                if (selection !is HoverStart) {
                    if (selection is FocusGained) {
                        spec = Tween(45, 0, Easings.STANDARD)
                    } else if (selection is DragStart) {
                        spec = Tween(45, 0, Easings.STANDARD)
                    }
                }
                // Launched in the caller's scope, so this method returns at once; a newer
                // animateTo replaces the one in flight.
                uiContContext.launch { (zoomState as AnimatedValue).animateTo(amt, spec) }
            } else {
                val spec: Tween = RippleSpecs.DEFAULT
                val prev = lastSelection as Interaction?
                val fov =
                    if (prev !is HoverStart && prev !is FocusGained && prev is DragStart) Tween(150, 0, Easings.STANDARD)
                    else spec
                uiContContext.launch { (zoomState as AnimatedValue).animateTo(0f, fov) }
            }
            // Kept for the comparison on the next call.
            lastSelection = selection
        }
    }

    fun getOverlay(t: HostView): LayerHost {
        // The overlay is built once per object and cached in zoomState; later calls return that
        // same view.
        var overlay = zoomState as LayerHostView?
        if (overlay == null) {
            val ctx = t.context
            overlay = LayerHostView(ctx)
            // With no clipping of children or padding, layers in the overlay can draw outside its
            // bounds.
            overlay.setClipChildren(false)
            overlay.setClipToPadding(false)
            overlay.setTag(
                R.id.hide_graphics_layer_in_inspector_tag,
                java.lang.Boolean.TRUE
            )

            // Index -1 appends the overlay after the host's existing children.
            t.addView(overlay, -1)
            zoomState = overlay
        }
        return overlay
    }

    /** Used for hit testing  */
    fun drawFlags(d8: RawPointerEvent, t: HostView, hasBackground: Boolean): Int {
        val staffFlags = staffAccidentals as HitPathTracker
        val signal = lastSelection as HitResult

        // Works as a reentry guard: the flag is set for the whole dispatch and cleared in finally,
        // so a nested call returns 0.
        if (hardwareAccelerated) return 0

        try {
            hardwareAccelerated = true
            val view = (zoomState as PointerEventProducer).produce(d8, t)
            val cores = view.changes as LongSparseMap

            var hasHelp = false
            run {
                for (j in 0..<cores.size()) {
                    val c = cores.valueAt(j) as PointerChange
                    // Looks for any pointer that is down now or was down before this event.
                    if (c.pressed || c.previousPressed) {
                        hasHelp = true
                        break
                    }
                }
            }

            run {
                for (j in 0..<cores.size()) {
                    val c = cores.valueAt(j) as PointerChange
                    // When some pointer is pressed, only pointers that just went down are
                    // hit-tested; otherwise every pointer is, as for hover moves.
                    if (hasHelp && !PointerChanges.changedToDown(c)) continue
                    (scoreView as LayoutTreeNode).hitTest(c.position, signal, c.type, true)
                    if (!signal.hits.isEmpty()) {
                        // The hits are stored by pointer id, and the shared result is cleared so
                        // that the next pointer starts empty.
                        staffFlags.addHitPath(c.id, signal, PointerChanges.changedToDown(c))
                        signal.clear()
                    }
                }
            }
            val isHelp = staffFlags.dispatch(view, hasBackground)

            var gotExtend = false
            for (j in 0..<cores.size()) {
                val c = cores.valueAt(j) as PointerChange
                // A change with no position change can't set bit 1.
                if (Offsets.isEqual(PointerChanges.positionChange(c, true), 0L)) continue
                if (c.isConsumed()) {
                    gotExtend = true
                    break
                }
            }
            var gotWrong = false
            for (j in 0..<cores.size()) {
                val c = cores.valueAt(j) as PointerChange
                if (c.isConsumed()) {
                    gotWrong = true
                    break
                }
            }

            // For example, a dispatch that returns true with one consumed change that did not move
            // gives 1 or 0 or 4 = 5.
            return (if (isHelp) 1 else 0) or ((if (gotExtend) 1 else 0) shl 1) or ((if (gotWrong) 1 else 0) shl 2)
        } finally {
            hardwareAccelerated = false
        }
    }

