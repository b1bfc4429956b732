/*
 * Builds a score Measure staff by staff by appending symbols to each staff's column. Notes get a
 * vertical position from the latest clef on their staff. Accidentals are printed only when they
 * change what is already in effect for that letter on that staff. A time cursor, checked against
 * the time signature, inserts bar lines on staff 0 whenever a bar fills. initScore must run first,
 * a clef must be on a staff before notes are positioned there, and addTimeSignature must come
 * before any call that advances time; create performs the opening steps for a one-staff score.
 */
package notation

import android.content.Context
import android.graphics.PointF
import app.notation.element.BarLine as BarLineSymbol
import app.notation.element.Chord as ChordSymbol
import app.notation.element.Clef as ClefSymbol
import app.notation.element.Element as DrawableComponent
import app.notation.element.KeySignature as KeySignatureSymbol
import app.notation.element.Note as NoteSymbol
import app.notation.element.Rest as RestSymbol
import app.notation.element.SpacerElement as SpacerSymbol
import app.notation.element.Stem as TimeSignatureSymbol
import app.ui.Ratio as Fraction
import music.theory.Clef
import music.theory.IntPair as TimeSignature
import music.theory.IntervalStack as EventList
import music.theory.KeySignature
import music.theory.Note
import music.theory.PlacedInterval as TimedEvent
import music.theory.Rest
import arrays.ArrayUtils as EnumIndex

/**
 * scoreView is set by initScore. The untyped fields change meaning with use: after initScore,
 * staffAccidentals holds per-staff accidental tables. After addTimeSignature, zoomState is the bar cursor and
 * lastSelection the time signature.
 */
class NotationRenderer() {

    /**
     * When true, addNote puts every note on staff 0 at a fixed height with no accidental, skipping
     * the clef lookup and the accidental tables.
     */
    @JvmField
    var hardwareAccelerated = false

    /**
     * Reading this before initScore has run throws, because it is lateinit.
     */
    lateinit var scoreView: Measure

    /**
     * Holds the time since the last bar line; advanceTo sets it back to zero or to the
     * carried-over remainder whenever a bar line is added.
     */
    @JvmField
    var zoomState: Any? = null

    @JvmField
    var staffAccidentals: Any? = null

    @JvmField
    var lastSelection: Any? = null

    /**
     * Must be called before any other method, since each of them casts scoreView and
     * staffAccidentals.
     */
    fun initScore(num_staves: Int, ctx: Context): Measure {
        val engineParams = ScoreStyle(ctx)
        scoreView = Measure(engineParams, num_staves, false)
        staffAccidentals = ArrayList<Array<Accidental?>>()
        // Adds one seven-slot table per staff, indexed by EnumIndex.toIndex of a note letter; null
        // means no accidental is in effect for that letter.
        for (i in 0..<(scoreView as Measure).columns.size) {
            (staffAccidentals as ArrayList<Array<Accidental?>>).add(arrayOfNulls(7))
        }
        return scoreView as Measure
    }

    fun addClef(clef: Clef?, staff: Int): ClefSymbol {
        val clefNote = ClefSymbol(clef)
        (scoreView as Measure).addItem(clefNote, staff)
        return clefNote
    }

    fun addKeySignature(k: KeySignature, staff: Int, clef: Clef?) {
        val ks = KeySignatureSymbol(
            clef, accidentalFromCode(k.accidentalType), k.index
        )
        (scoreView as Measure).addItem(ks, staff)
        applyKeySignature(ks, staff)
    }

    fun addNote(n: Note, mark: Int?, advance: Boolean, allowOverflow: Boolean): NoteSymbol {
        val note: NoteSymbol
        // Notes below octave 4 go to staff 1 only when the score has more than one staff, so with
        // a single staff every note lands on staff 0.
        val left = (scoreView as Measure).columns.size != 1 && n.octave < 4
        if (hardwareAccelerated) {
            note = NoteSymbol(
                n, 3.0f, Accidental.NONE
            )
            note.color = mark
            (scoreView as Measure).addItem(note, 0)
        } else {
            val y = computeNoteY(n, if (left) 1 else 0)
            val acc = getAccidental(n, if (left) 1 else 0)
            note = NoteSymbol(n, y, acc)
            note.color = mark
            (scoreView as Measure).addItem(note, if (left) 1 else 0)
        }

        // Only when advance is set does the note's length move the bar cursor, which may add a bar
        // line.
        if (advance) advanceTo(n.duration.toFraction(), allowOverflow)
        return note
    }

    fun addNoteDefault(n: Note, mark: Int?) {
        // Passes advance as false, so the cursor stays put and allowOverflow has no effect.
        addNote(n, mark, false, true)
    }

    fun addChord(notes: List<Note>, marks: Array<Int?>, highlightBeat: Float) {
        if (notes.size == 0) return

        val right = ArrayList<Float>()
        val left = ArrayList<Float>()
        val rightAccs = ArrayList<Accidental>()
        val leftAccs = ArrayList<Accidental>()
        val rightNotes = ArrayList<Note>()
        val leftNotes = ArrayList<Note>()
        // Accidentals are worked out in list order, so an accidental printed for one chord note
        // changes what a later note of the same letter on that staff gets.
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

        // A staff with no notes still gets a spacer as long as the first note on the other staff,
        // which keeps the two staves in step; this cannot fail, because notes is not empty.
        if (rightNotes.size == 0) {
            val rest: DrawableComponent = SpacerSymbol(leftNotes[0].duration)
            (scoreView as Measure).addItem(rest, 0)
        } else {
            val component: DrawableComponent = ChordSymbol(rightNotes, right, rightAccs, marks)
            (scoreView as Measure).addItem(component, 0)
        }
        // Staff 1 is filled only in a multi-staff score; with one staff every note was already
        // sent to staff 0.
        if ((scoreView as Measure).columns.size > 1) {
            if (leftNotes.size == 0) {
                val rest: DrawableComponent = SpacerSymbol(rightNotes[0].duration)
                (scoreView as Measure).addItem(rest, 1)
            } else {
                val component: DrawableComponent = ChordSymbol(leftNotes, left, leftAccs, marks)
                (scoreView as Measure).addItem(component, 1)
            }
        }
    }

    fun addTimeSignature(t: TimeSignature) {
        // Starts the bar cursor at zero and stores the signature that advanceTo measures each bar
        // against.
        zoomState = Fraction.ZERO
        lastSelection = t
        val ts = TimeSignatureSymbol()
        ts.position = PointF(0f, 0f)
        ts.timeSignature = t
        (scoreView as Measure).addItem(ts, 0)
    }

    fun addEvents(events: EventList, allowOverflow: Boolean) {
        // Each interval must hold either a Note or a Rest; anything else fails the cast to Rest.
        for (evt in events.intervals) {
            val ev: Rest
            val nv = (evt as TimedEvent).interval
            if (nv is Note) {
                addNote(nv, null, true, allowOverflow)
            } else {
                ev = nv as Rest
                // Rests always go on staff 0 and move the cursor by their duration, just as notes
                // do here with advance set.
                val rest = RestSymbol(ev)
                rest.color = null
                (scoreView as Measure).addItem(rest, 0)
                advanceTo(rest.restData.duration.toFraction(), allowOverflow)
            }
        }
    }

    fun getAccidental(n: Note, staff: Int): Accidental {
        val saStaff = (staffAccidentals as ArrayList<Array<Accidental?>>)[staff]
        val mc8 = saStaff[EnumIndex.toIndex(n.letter)] // already set for this note?
        val accRq = n.accidental // Accidental required by this note
        var acc = Accidental.NONE

        // The error names in accidentalFromCode list 5 as NATURAL, so codes 0 and 5 both count as
        // having no written accidental.
        if (accRq != 0 && accRq != 5) {
            val macc = accidentalFromCode(accRq)
            // note needed an accidental: which one?
            acc = if (macc != mc8) macc else Accidental.NONE
        } else {    // no accidental: should it be natural?
            // A plain note whose letter carries a sharp or flat from the key or from earlier in
            // the bar needs a natural, unless a natural is already in effect.
            if (mc8 != null) acc =
                if (mc8 == Accidental.NATURAL) Accidental.NONE else Accidental.NATURAL
        }
        // Storing what was printed means a second note of the same letter and accidental gets
        // NONE. For example, stored SHARP plus a required sharp gives NONE.
        if (acc != Accidental.NONE) saStaff[EnumIndex.toIndex(n.letter)] = acc
        return acc
    }

    fun computeNoteY(n: Note, staff: Int): Float {
        val col = (scoreView as Measure).columns[staff] as Column
        val ll = col.items
        var clef: ClefSymbol? = null
        // Searches backwards so the most recently added clef on this staff decides the position;
        // with no clef present, the !! below throws.
        for (j in ll.size - 1 downTo 0) {
            if (ll[j] is ClefSymbol) {
                clef = ll[j] as ClefSymbol
                break
            }
        }
        val clefStep = clef!!.clefSpec.referenceNote()
        val stave12 = clef.clefOffset
        // Counts diatonic steps as letter index plus seven per octave, so notes an octave apart
        // are 7 steps apart.
        val md = EnumIndex.toIndex(n.letter) + n.octave * 7
        val cd = EnumIndex.toIndex(clefStep.letter) + clefStep.octave * 7
        val diff = md - cd
        // Each step moves half a unit from the clef's offset. For example, a note 4 steps above
        // the clef's reference note gives 2.0 plus clefOffset.
        return diff * 0.5f + stave12
    }

    fun resetAccidentals() {
        // Returns each staff's table to its latest key signature, clearing any accidentals written
        // since.
        for (i in 0..<(scoreView as Measure).columns.size) {
            val list = ((scoreView as Measure).columns[i] as Column).items
            var ks: KeySignatureSymbol? = null
            for (j in list.size - 1 downTo 0) {
                if (list[j] is KeySignatureSymbol) {
                    ks = list[j] as KeySignatureSymbol
                    break
                }
            }
            // With no key signature on a staff, a zero-count signature is used, which just clears
            // that staff's table.
            if (ks == null) {
                ks = KeySignatureSymbol(Clef.TREBLE, Accidental.SHARP, 0)
            }
            applyKeySignature(ks, i)
        }
    }

    fun applyKeySignature(ks: KeySignatureSymbol, staff: Int) {
        val acc = ks.accidental
        val saStaff = (staffAccidentals as ArrayList<Array<Accidental?>>)[staff]
        // The table is cleared first so that nothing from a previous key or bar survives.
        for (i in saStaff.indices) {
            saStaff[i] = null
        }
        var order: IntArray? = null
        if (acc == Accidental.SHARP) {
            order = KeySignatureSymbol.sharpOrder
        } else if (acc == Accidental.FLAT) {
            order = KeySignatureSymbol.flatOrder
        }
        // Marks the first count letters of the sharp or flat order. A count above zero needs SHARP
        // or FLAT, because otherwise order stays null.
        for (i in 0..<ks.count) {
            saStaff[EnumIndex.toIndex(order!![i])] = acc
        }
    }

    /** Moves the time cursor and adds a bar line when the bar is complete. */
    fun advanceTo(time: Fraction, allowOverflow: Boolean) {
        val cursor = (zoomState as Fraction).add(time, true)
        zoomState = cursor
        val ts = lastSelection as TimeSignature
        // compareTo returning 1 means the cursor has passed the bar length; the bar length is
        // taken as the signature's first over its second number.
        val cmp = cursor.compareTo(Fraction(ts.first, ts.second))
        if (cmp == 1) {
            // When overflow is not allowed, an event running past the bar line is an error.
            if (!allowOverflow) {
                throw RuntimeException("bar calc")
            }
            val barLine = BarLineSymbol()
            (scoreView as Measure).addItem(barLine, 0)
            // Carries the excess into the next bar. For example, in 3/4 with the cursor at 1/2,
            // adding 1/2 gives 1, so a bar line is added and the cursor becomes 1/4.
            zoomState = cursor.add(Fraction(-ts.first, ts.second), true)
        } else if (cmp == 0) {
            val barLine = BarLineSymbol()
            (scoreView as Measure).addItem(barLine, 0)
            // Filling the bar exactly, for example 1/2 plus 1/4 in 3/4, adds a bar line and
            // restarts at zero.
            zoomState = Fraction.ZERO
        }
    }

    companion object {
        @JvmStatic
        fun create(ctx: Context, clef: Clef?, sig: KeySignature?, zoom: Float?): NotationRenderer {
            val hook = NotationRenderer()
            // Builds a single staff, so every later call made through this renderer uses staff 0.
            val res = hook.initScore(1, ctx)
            hook.addClef(clef, 0)
            if (sig != null) hook.addKeySignature(sig, 0, clef)
            if (zoom != null) res.style.setScale(zoom)
            return hook
        }

        @JvmStatic
        fun accidentalFromCode(code: Int): Accidental {
            // Code 0 returns NONE directly; every other code is mapped through its EnumIndex
            // index, and only indexes 1 to 7 are supported.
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
            // Any code whose index falls outside 1 to 7 ends here; the message uses the raw code,
            // not its index, to pick a name.
            throw RuntimeException("convertAcc macc=" + name)
        }
    }
}
