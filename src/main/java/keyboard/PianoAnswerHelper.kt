package keyboard

import app.exercise2.Exercise
import app.exercise2.ExerciseType
import app.exercise2.Question
import app.training.TrainingIdentFragment
import music.theory.Note
import music.theory.PitchClass

/**
 * The piano answer of one question: the expected keys, the keys entered so far and how they are
 * checked. The first note of the question is the reference key that the piano marks; the answer is
 * the notes after it, in order except for chords.
 */
class PianoAnswerHelper(fragment: TrainingIdentFragment, @JvmField val range: String?) {
    @JvmField
    val listener: TrainingIdentFragment = fragment

    @JvmField
    val exercise: Exercise = fragment.exercise

    @JvmField
    val correctAnswers = ArrayList<PitchClass>()

    @JvmField
    val expectedNotes = correctAnswers

    @JvmField
    val userAnswers = ArrayList<PitchClass>()

    @JvmField
    val userNotes = userAnswers

    @JvmField
    var referenceNote: PitchClass? = null

    @JvmField
    val ordered = exercise.type != ExerciseType.CHORDS && exercise.type != ExerciseType.CHORD_INVERSIONS

    @JvmField
    val hasReferenceNote = true

    @JvmField
    val referenceNoteInAnswer = false

    val question: Question?
        get() = listener.question

    @Synchronized
    fun setNotes(notes: List<*>) {
        correctAnswers.clear()
        userAnswers.clear()
        referenceNote = if (notes.isEmpty()) null else PitchClass((notes[0] as Note).toMidi())
        for (i in notes.indices) {
            if (i == 0 && !referenceNoteInAnswer) continue
            correctAnswers.add(PitchClass((notes[i] as Note).toMidi()))
        }
    }

    /** The entered keys as semitones joined by commas, e.g. "60,64,". */
    @Synchronized
    fun getAnswerString(): String {
        val sb = StringBuilder()
        for (pc in userAnswers) sb.append(pc.semitone).append(',')
        return sb.toString()
    }
}
