package notation

import android.content.Context
import android.graphics.PointF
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
 * The untyped fields change meaning with use. With the two-argument constructor they serve layers
 * and interaction alpha. After initScore, scoreView is a Measure and staffAccidentals holds
 * per-staff accidental tables. After addTimeSignature, zoomState is the bar cursor and
 * lastSelection the time signature.
 */
class NotationRenderer() : LayerFactory {

    @JvmField
    var hardwareAccelerated = false

    @JvmField
    var scoreView: Any? = null

    @JvmField
    var zoomState: Any? = null

    @JvmField
    var staffAccidentals: Any? = null

    @JvmField
    var lastSelection: Any? = null

    /**
     * Here scoreView is a function that returns RippleAlphas (see onToolChanged). zoomState is the
     * animated alpha, starting at 0, and staffAccidentals is the list of active interactions.
     */
    constructor(hardwareAccelerated: Boolean, scoreView: () -> Any?) : this() {
        this.hardwareAccelerated = hardwareAccelerated
        this.scoreView = scoreView
        zoomState = AnimatedValue(0f, Converters.FLOAT, 0.01f)
        staffAccidentals = ArrayList<Interaction>()
    }

    /**
     * Locks the same object as createLayer. The released flag turns a second release of one layer
     * into a no-op.
     */
    override fun releaseLayer(layer: Layer) {
        synchronized(staffAccidentals as Any) {
            if (!layer.released) {
                layer.released = true
                layer.release()
            }
        }
    }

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
                    useFastPath = false
                    ViewLayerImpl(getOverlay(scoreView as HostView))
                }
            } else {
                impl = ViewLayerImpl(getOverlay(scoreView as HostView))
            }
            Layer(impl)
        }
    }

    fun initScore(num_staves: Int, ctx: Context): Measure {
        val engineParams = ScoreStyle(ctx)
        scoreView = Measure(engineParams, num_staves, false)
        // One 7-slot array per column, indexed by note step through EnumIndex. Null means no
        // accidental is in force for that step.
        staffAccidentals = ArrayList<Array<Accidental?>>()
        for (i in 0..<(scoreView as Measure).columns.size) {
            (staffAccidentals as ArrayList<Array<Accidental?>>).add(arrayOfNulls(7))
        }
        return scoreView as Measure
    }

    fun addClef(clef: Clef?, staff: Int): ClefSymbol {
        val clefNote = ClefSymbol(clef)
        (scoreView as Measure).add(clefNote, staff)
        return clefNote
    }

    fun addKeySignature(k: KeySignature, staff: Int, clef: Clef?) {
        val ks = KeySignatureSymbol(
            clef, accidentalFromCode(k.accidental), k.count
        )
        (scoreView as Measure).add(ks, staff)
        applyKeySignature(ks, staff)
    }

    fun addNote(n: Note, mark: Int?, advance: Boolean, allowOverflow: Boolean): NoteSymbol {
        val note: NoteSymbol
        // Notes below octave 4 go to staff 1 only when the measure has more than one column;
        // otherwise everything stays on staff 0.
        val left = (scoreView as Measure).columns.size != 1 && n.octave < 4
        // In this mode the note gets a fixed y of 3.0 and no accidental, always on staff 0. The
        // accidental table is neither read nor updated.
        if (hardwareAccelerated) {
            note = NoteSymbol(
                n, 3.0f, Accidental.NONE
            )
            note.mark = mark
            (scoreView as Measure).add(note, 0)
        } else {
            val y = computeNoteY(n, if (left) 1 else 0)
            val acc = getAccidental(n, if (left) 1 else 0)
            note = NoteSymbol(n, y, acc)
            note.mark = mark
            (scoreView as Measure).add(note, if (left) 1 else 0)
        }

        if (advance) advanceTo(n.duration.toFraction(), allowOverflow)
        return note
    }

    /**
     * Does not move the time cursor, so no bar line can result.
     */
    fun addNoteDefault(n: Note, mark: Int?) {
        addNote(n, mark, false, true)
    }

    /**
     * Splits notes per staff with the same octave rule as addNote. A staff that got no notes gets
     * a spacer with the other staff's first duration, which keeps the columns aligned. The time
     * cursor is not advanced, and marks go to both chords.
     */
    fun addChord(notes: List<Note>, marks: Array<Int?>, highlightBeat: Float) {
        if (notes.size == 0) return

        val right = ArrayList<Float>()
        val left = ArrayList<Float>()
        val rightAccs = ArrayList<Accidental>()
        val leftAccs = ArrayList<Accidental>()
        val rightNotes = ArrayList<Note>()
        val leftNotes = ArrayList<Note>()
        for (n in notes) {
            val left1 = (scoreView as Measure).columns.size != 1 && n.octave < 4
            val y = computeNoteY(n, if (left1) 1 else 0)
            val acc = getAccidental(n, if (left1) 1 else 0)
            if (left1) {
                left.add(y)
                leftAccs.add(acc)
                leftNotes.add(n)
            } else {
                right.add(y)
                rightAccs.add(acc)
                rightNotes.add(n)
            }
        }

        // Reaching here means every note went to staff 1, so leftNotes is not empty.
        if (rightNotes.size == 0) {
            val rest: DrawableComponent = SpacerSymbol(leftNotes[0].duration)
            rest.highlight = highlightBeat
            (scoreView as Measure).add(rest, 0)
        } else {
            val component: DrawableComponent = ChordSymbol(rightNotes, right, rightAccs, marks)
            component.highlight = highlightBeat
            (scoreView as Measure).add(component, 0)
        }
        if ((scoreView as Measure).columns.size > 1) {
            if (leftNotes.size == 0) {
                val rest: DrawableComponent = SpacerSymbol(rightNotes[0].duration)
                rest.highlight = highlightBeat
                (scoreView as Measure).add(rest, 1)
            } else {
                val component: DrawableComponent = ChordSymbol(leftNotes, left, leftAccs, marks)
                component.highlight = highlightBeat
                (scoreView as Measure).add(component, 1)
            }
        }
    }

    /**
     * Must run before anything that advances: advanceTo reads the cursor and the signature set
     * here.
     */
    fun addTimeSignature(t: TimeSignature) {
        zoomState = Fraction.ZERO
        lastSelection = t
        val ts = TimeSignatureSymbol()
        ts.position = PointF(0f, 0f)
        ts.timeSignature = t
        (scoreView as Measure).add(ts, 0)
    }

    /**
     * Each event must be a TimedEvent wrapping a Note or a Rest, otherwise the cast throws. Rests
     * always go on staff 0 and advance the cursor.
     */
    fun addEvents(events: EventList, allowOverflow: Boolean) {
        for (evt in events.events) {
            val ev: Rest
            val nv = (evt as TimedEvent).event
            if (nv is Note) {
                addNote(nv, null, true, allowOverflow)
            } else {
                ev = nv as Rest
                val rest = RestSymbol(ev)
                rest.mark = null
                (scoreView as Measure).add(rest, 0)
                advanceTo(rest.event.duration.toFraction(), allowOverflow)
            }
        }
    }

    /**
     * Compares the requested accidental with the one in force for the step. For example, if the
     * table holds SHARP, a sharp prints nothing. A plain note on that step prints NATURAL and
     * stores it, so the next plain note prints nothing.
     */
    fun getAccidental(n: Note, staff: Int): Accidental {
        val saStaff = (staffAccidentals as ArrayList<Array<Accidental?>>)[staff]
        val mc8 = saStaff[EnumIndex.toIndex(n.step)] // already set for this note?
        val accRq = n.accidental // Accidental required by this note
        var acc = Accidental.NONE

        // Codes 0 and 5 are both treated as "nothing requested".
        if (accRq != 0 && accRq != 5) {
            val macc = accidentalFromCode(accRq)
            // note needed an accidental: which one?
            acc = if (macc != mc8) macc else Accidental.NONE
        } else {    // no accidental: should it be natural?
            if (mc8 != null) acc =
                if (mc8 == Accidental.NATURAL) Accidental.NONE else Accidental.NATURAL
        }
        // Only printed accidentals are stored, so NONE never erases the table entry.
        if (acc != Accidental.NONE) saStaff[EnumIndex.toIndex(n.step)] = acc
        return acc
    }

    /**
     * Draws with the animated alpha, clipped to the canvas size when [hardwareAccelerated] is set.
     *
     * @param background the color to draw with
     */
    fun drawContent(viewAlpha: Float, background: Long, drawScope: NodeDrawScope) {
        val canvas = drawScope.canvasScope
        val zoom = (((zoomState as AnimatedValue).internalState.valueState as ObservableValue).value as Number).toFloat()
        // At alpha 0 nothing is drawn.
        if (zoom > 0f) {
            val backColor = Colors.withAlpha(background, zoom)

            if (hardwareAccelerated) {
                // packedSize holds width in the high 32 bits and height in the low 32, as float
                // bits. For example, 0x43C8000043480000 gives width 400f and height 200f.
                val width = Float.fromBits((canvas.packedSize() shr 32).toInt())
                val height = Float.fromBits((canvas.packedSize() and 0xFFFFFFFFL).toInt())

                val ds: w0_2 = canvas.drawContext
                val previousSize = ds.u()
                // Restored in finally so the clip and previous size are undone even if drawing
                // throws.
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

    /**
     * Uses the latest clef on the staff and throws if the staff has none. Positions count diatonic
     * steps, 7 per octave. For example, a note 3 steps above the clef's reference note gives
     * clef.y + 1.5.
     */
    fun computeNoteY(n: Note, staff: Int): Float {
        val col = (scoreView as Measure).columns[staff] as Column
        val ll = col.components
        var clef: ClefSymbol? = null
        for (j in ll.size - 1 downTo 0) {
            if (ll[j] is ClefSymbol) {
                clef = ll[j] as ClefSymbol
                break
            }
        }
        val clefStep = clef!!.clef.referenceNote()
        val stave12 = clef.y
        val md = EnumIndex.toIndex(n.step) + n.octave * 7
        val cd = EnumIndex.toIndex(clefStep.step) + clefStep.octave * 7
        val diff = md - cd
        return diff * 0.5f + stave12
    }

    /**
     * Start events are added and their end or cancel removes the matching start. Other types
     * return without animating. The alpha animates only when the newest interaction changes, to 0
     * when none remain.
     */
    fun onToolChanged(tool: Interaction, uiContContext: CoroutineScope) {
        val vanilla = staffAccidentals as ArrayList<Interaction>
        if (tool is HoverStart) vanilla.add(tool)
        else if (tool is HoverEnd) vanilla.remove(tool.start)
        else if (tool is FocusGained) vanilla.add(tool)
        else if (tool is FocusLost) vanilla.remove(tool.start)
        else if (tool is DragStart) vanilla.add(tool)
        else if (tool is DragEnd) vanilla.remove(tool.start)
        else if (tool is DragCancel) vanilla.remove(tool.start)
        else return

        val selection = vanilla.lastOrNull()
        if (lastSelection != selection) {
            if (selection != null) {
                val fsg = (scoreView as () -> Any?).invoke() as RippleAlphas
                var amt = 0f
                if (tool is HoverStart) {
                    amt = fsg.hovered
                } else if (tool is FocusGained) {
                    amt = fsg.focused
                } else if (tool is DragStart) {
                    amt = fsg.dragged
                }
                // The tween is chosen from the newest remaining interaction, while the target
                // alpha comes from the incoming event.
                var spec: Tween = RippleSpecs.DEFAULT
                if (selection !is HoverStart) {
                    if (selection is FocusGained) {
                        spec = Tween(45, 0, Easings.STANDARD)
                    } else if (selection is DragStart) {
                        spec = Tween(45, 0, Easings.STANDARD)
                    }
                }
                uiContContext.launch { (zoomState as AnimatedValue).animateTo(amt, spec) }
            } else {
                val spec: Tween = RippleSpecs.DEFAULT
                val prev = lastSelection as Interaction?
                val fov =
                    if (prev !is HoverStart && prev !is FocusGained && prev is DragStart) Tween(150, 0, Easings.STANDARD)
                    else spec
                uiContContext.launch { (zoomState as AnimatedValue).animateTo(0f, fov) }
            }
            lastSelection = selection
        }
    }

    /**
     * Created once and then cached in zoomState. Child clipping is off so layer content past the
     * overlay's bounds is not cut.
     */
    fun getOverlay(t: HostView): LayerHost {
        var overlay = zoomState as LayerHostView?
        if (overlay == null) {
            val ctx = t.context
            overlay = LayerHostView(ctx)
            overlay.setClipChildren(false)
            overlay.setClipToPadding(false)
            overlay.setTag(
                R.id.hide_graphics_layer_in_inspector_tag,
                java.lang.Boolean.TRUE
            )

            t.addView(overlay, -1)
            zoomState = overlay
        }
        return overlay
    }

    /** Used for hit testing  */
    fun drawFlags(d8: RawPointerEvent, t: HostView, hasBackground: Boolean): Int {
        val staffFlags = staffAccidentals as HitPathTracker
        val signal = lastSelection as HitResult

        if (hardwareAccelerated) return 0

        try {
            hardwareAccelerated = true
            val view = (zoomState as PointerEventProducer).produce(d8, t)
            val cores = view.changes as LongSparseMap

            var hasHelp = false
            run {
                for (j in 0..<cores.size()) {
                    val c = cores.valueAt(j) as PointerChange
                    // If any pointer is or was pressed, only pointers that just went down are hit
                    // tested; otherwise every pointer is.
                    if (c.pressed || c.previousPressed) {
                        hasHelp = true
                        break
                    }
                }
            }

            run {
                for (j in 0..<cores.size()) {
                    val c = cores.valueAt(j) as PointerChange
                    if (hasHelp && !PointerChanges.changedToDown(c)) continue
                    (scoreView as LayoutTreeNode).hitTest(c.position, signal, c.type, true)
                    if (!signal.hits.isEmpty()) {
                        staffFlags.addHitPath(c.id, signal, PointerChanges.changedToDown(c))
                        // signal is shared across pointers, so it is cleared after each stored
                        // path to keep hits from carrying over.
                        signal.clear()
                    }
                }
            }
            val isHelp = staffFlags.dispatch(view, hasBackground)

            var gotExtend = false
            for (j in 0..<cores.size()) {
                val c = cores.valueAt(j) as PointerChange
                // Pointers with no position change are skipped, so bit 1 reports consumed movement
                // only.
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

            return (if (isHelp) 1 else 0) or ((if (gotExtend) 1 else 0) shl 1) or ((if (gotWrong) 1 else 0) shl 2)
        } finally {
            hardwareAccelerated = false
        }
    }

    /**
     * Rebuilds each staff's table from its latest key signature. A staff without one gets a
     * zero-count signature, which leaves the table empty.
     */
    fun resetAccidentals() {
        for (i in 0..<(scoreView as Measure).columns.size) {
            val list = ((scoreView as Measure).columns[i] as Column).components
            var ks: KeySignatureSymbol? = null
            for (j in list.size - 1 downTo 0) {
                if (list[j] is KeySignatureSymbol) {
                    ks = list[j] as KeySignatureSymbol
                    break
                }
            }
            if (ks == null) {
                ks = KeySignatureSymbol(Clef.TREBLE, Accidental.SHARP, 0)
            }
            applyKeySignature(ks, i)
        }
    }

    /**
     * Clears the staff, then marks the first count steps of the sharp or flat order. For example,
     * 2 sharps set SHARP on the first two SHARP_ORDER steps. Any other accidental leaves order
     * null, so a nonzero count throws.
     */
    fun applyKeySignature(ks: KeySignatureSymbol, staff: Int) {
        val acc = ks.accidental
        val saStaff = (staffAccidentals as ArrayList<Array<Accidental?>>)[staff]
        for (i in saStaff.indices) {
            saStaff[i] = null
        }
        var order: IntArray? = null
        if (acc == Accidental.SHARP) {
            order = KeySignatureSymbol.SHARP_ORDER
        } else if (acc == Accidental.FLAT) {
            order = KeySignatureSymbol.FLAT_ORDER
        }
        for (i in 0..<ks.count) {
            saStaff[EnumIndex.toIndex(order!![i])] = acc
        }
    }

    /** Moves the time cursor and adds a bar line when the bar is complete. */
    fun advanceTo(time: Fraction, allowOverflow: Boolean) {
        val cursor = (zoomState as Fraction).add(time, true)
        zoomState = cursor
        val ts = lastSelection as TimeSignature
        val cmp = cursor.compareTo(Fraction(ts.beats, ts.beatType))
        if (cmp == 1) {
            if (!allowOverflow) {
                throw RuntimeException("bar calc")
            }
        } else if (cmp == 0) {
            val barLine = BarLineSymbol()
            (scoreView as Measure).add(barLine, 0)
            zoomState = Fraction.ZERO
        }
    }

    companion object {
        @JvmStatic
        fun create(ctx: Context, clef: Clef?, sig: KeySignature?, zoom: Float?): NotationRenderer {
            val hook = NotationRenderer()
            val res = hook.initScore(1, ctx)
            hook.addClef(clef, 0)
            if (sig != null) hook.addKeySignature(sig, 0, clef)
            if (zoom != null) res.style.setScale(zoom)
            return hook
        }

        @JvmField
        var useFastPath = true

        @JvmStatic
        fun accidentalFromCode(code: Int): Accidental {
            if (code == 0) return Accidental.NONE
            when (EnumIndex.toIndex(code)) {
                7 -> return Accidental.TRIPPLE_SHARP
                6 -> return Accidental.DOUBLE_SHARP
                5 -> return Accidental.SHARP
                4 -> return Accidental.NATURAL
                3 -> return Accidental.FLAT
                2 -> return Accidental.DOUBLE_FLAT
                1 -> return Accidental.TRIPPLE_FLAT
            }
            // name of the unsupported code for the error message
            val name = when (code) {
                1 -> "QUADRUPLE_FLAT"
                2 -> "TRIPPLE_FLAT"
                3 -> "DOUBLE_FLAT"
                4 -> "FLAT"
                5 -> "NATURAL"
                6 -> "SHARP"
                7 -> "DOUBLE_SHARP"
                8 -> "TRIPPLE_SHARP"
                9 -> "QUADRUPLE_SHARP"
                else -> "null"
            }
            throw RuntimeException("convertAcc macc=" + name)
        }
    }
}
