/*
 * Runs one ear-training or theory session inside a fragment: it loads an exercise, asks one
 * question per round, takes the answer from an answer view picked by input method, scores it and
 * saves the running result to the database. A round moves through nextQuestion, which calls
 * prepareQuestion to generate the question and load its sound. Next comes checkAnswer or
 * submitAnswers, which pass through recordAnswer and then showResult. Last, nextQuestionSync
 * starts another round or finishes the exercise. Shared fields such as roundNo, roundResult,
 * question and correctCount are written by these steps and read by updateCaption and the button
 * updaters. They are also saved in onSaveInstanceState and read back in onCreate so a recreated
 * fragment resumes the same round.
 */
package app.training

import android.content.Context
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.activity.OnBackPressedCallback
import com.google.android.gms.ads.AdView
import com.calrilia.allevik.MainActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExerciseResult
import com.calrilia.allevik.exerciseactivity.pianoview.PianoView
import com.calrilia.allevik.exerciseactivity.pianoview.SmallScrollPianoView
import com.calrilia.notationlib.NotationView
import app.exercise2.Exercise
import app.exercise2.Question
import app.exercise2.ExerciseType
import app.allevik.theory.ChordProgression
import app.allevik.theory.Melody
import app.allevik.theory.BarExercise
import app.allevik.theory.NoteSequence
import app.settings.InputMethod
import app.sound.SoundManager
import app.sound.ShortBuffer2
import app.exercise3.ChordProgressionExercise
import app.exercise3.MelodyExercise
import app.exercise3.MelodyExercise2
import app.exercise3.MelodyExercise3
import app.exercise3.NoteExercise
import app.exercise3.RhythmExercise
import app.answer.AnswerView
import app.answer.SeqAnswerView
import app.answer.ButtonAnswerView
import app.answer.ImageAnswerView
import app.answer.SequenceAnswerView
import app.answer.NotationAnswerView
import app.answer.IntervalAnswerView
import piano.PianoAnswerHandler
import piano.PracticePianoFragment
import keyboard.PianoAnswerHelper
import app.util.AppUtils
import prefs.PreferencesUtils
import display.DisplayUtils
import purchase.PurchaseUtils
import app.util2.AnalyticsTracker
import app.training2.finishExercise
import app.training2.getQuestionNumberText
import app.training2.loadExercise
import settings.AppSettings
import notation.Measure
import notation.NotationRenderer
import app.notation.element.TextElement
import app.songs.SongsFragment
import music.theory.Note
import music.theory.PitchClass
import music.theory.IntervalStack
import music.theory.Playable
import allevik.data.ExerciseDatabase
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap

/**
 * Controls an exercise session for identifying something.
 */
open class TrainingIdentFragment : Fragment() {
    /**
     * Shown only while the music stream volume is zero, and hidden otherwise, by updateVolumeIcon.
     */
    var volumeMutedIcon: ImageView? = null
    /**
     * Main score view; it is made visible only for wide exercises, and onResume sizes its height
     * from the staff count of the exercise.
     */
    lateinit var notationView: NotationView
    /**
     * Second score, hidden at each new round; showResult makes it visible when a rhythm answer is
     * wrong, and onResume copies the main view's height and startY onto it.
     */
    lateinit var notationView2: NotationView
    var notationView2Title: TextView? = null
    var playButton: ImageButton? = null
    var nextButton: ImageButton? = null
    var playArpeggioButton: ImageButton? = null
    var playRootButton: ImageButton? = null
    var playTonalButton: ImageButton? = null
    var submitButton: ImageButton? = null
    var deleteButton: ImageButton? = null
    var initProgressBar: ProgressBar? = null
    var rootLayout: RelativeLayout? = null
    var smallScrollPianoView: SmallScrollPianoView? = null
    var bottomButtonsLayout: LinearLayout? = null
    /**
     * Created in onCreate only when the input method is PIANO, so every use outside the piano
     * paths must allow for null; it holds userNotes and expectedNotes for the current round.
     */
    @JvmField
    var pianoAnswerHelper: PianoAnswerHelper? = null
    /**
     * Read from the fragment arguments on a fresh start or from the saved bundle on restore, and
     * selects which answer view onCreateView builds.
     */
    var inputMethod: InputMethod? = null
    /**
     * Answer view state taken from answerView.saveState in onDestroyView or from the saved bundle;
     * onCreateView hands it back to the view only when a question is also present.
     */
    var answerViews: HashMap<*, *>? = null
    /**
     * Start time of the session, set on a fresh start, kept across recreation and passed to
     * saveResult with every recorded answer.
     */
    var exerciseDate: Date? = null
    /**
     * Comma-separated entered piano notes from getAnswerString; onCreateView parses each part with
     * Integer.valueOf back into PitchClass objects.
     */
    var savedAnswerHelper: String? = null
    /**
     * Set in onCreate from loadExercise for the stored id; lateinit, so onResume and
     * updateSubmitButtons check isInitialized before relying on it.
     */
    lateinit var exercise: Exercise
    /**
     * Zero means no question has been asked yet: buttons stay hidden, the caption reads please
     * wait, and checkAnswer ignores input; nextQuestion(true) increments it.
     */
    var roundNo = 0
    /**
     * Set in onResume and read in onPause to add the seconds spent on screen to the stored
     * result's duration.
     */
    var roundStartTime: Date? = null
    /**
     * Number of rounds before the exercise finishes; 0 when the unlimited preference is on, and
     * since roundNo is at least 1 once a question exists, nextQuestionSync then never finishes on
     * its own.
     */
    var roundsCount = 0
    /**
     * Incremented once per round by recordAnswer when the answer is correct, and used by
     * updateCaption for the success rate.
     */
    var correctCount = 0
    /**
     * Current question, generated in prepareQuestion or deserialized in onCreate; most methods
     * dereference it with !!, so they must only run after one exists.
     */
    @JvmField
    var question: Question? = null
    /**
     * Tally of answered choices; recordAnswer adds each first answer, and the whole object is
     * passed to saveResult and kept in the saved bundle.
     */
    var resultReport: ScoreBoard? = null
    /**
     * Database row returned by saveResult; it is null until the first answer, reloaded by id on
     * restore, and updated with the duration in onPause.
     */
    var exerciseResult: DBExerciseResult? = null
    /**
     * Built in onCreateView according to inputMethod; it shows the choices, receives input and
     * marks the answer.
     */
    var answerView: AnswerView? = null
    var captionText: TextView? = null
    var progressText: TextView? = null
    /**
     * Null while the current round is unanswered; recordAnswer sets it once, which stops a second
     * answer from being counted, and nextQuestion clears it.
     */
    var roundResult: ResultState? = null

    // Trail of question events: "|G|" for a generated question, "|N|" for a next question
    var eventTrail = ""

    /**
     * Takes an answer entered as a note sequence, checked by the caller. Each pitch class becomes
     * a Note through Note.fromMidi with octave 6. The answer is recorded, and only if this was the
     * round's first answer does the view show it and showResult run; a repeated submission changes
     * nothing.
     */
    fun submitAnswers(selIdx: Int, noteSequence: List<PitchClass>, isCorrect: Boolean) {
        val correctness: ResultState = if (isCorrect) ResultState.CORRECT else ResultState.WRONG
        val choice = NoteSequence()

        choice.notes = ArrayList<Any?>()
        for (pc in noteSequence) choice.notes.add(Note.fromMidi(pc.semitone, 6))
        if (recordAnswer(correctness, choice)) {
            // Tonal melodies skip showAnswer because showResult draws their result from the piano
            // helper's entered notes instead.
            if (this.exercise.type !== ExerciseType.TONAL_MELODIES) {
                val q = question!!
                answerView!!.showAnswer(
                    q.answerNote,
                    exercise,
                    q.getChoice().getNotes(question!!.answerNote, exercise),
                    Note.fromMidiList(noteSequence),
                    selIdx
                )
            }
            showResult(correctness)
        }
    }

    /**
     * Handles a tapped choice. Before the first round (roundNo 0) it does nothing. The choice is
     * correct when it equals the question's correct choice. On the round's first answer the view
     * marks the correct choice, plus the tapped one only when it is wrong, and the result is
     * shown. Taps after that only play sound.
     */
    fun checkAnswer(choice: app.allevik.theory.Exercise) {
        if (roundNo != 0) {
            val correctness: ResultState =
                if (choice == question!!.getChoice()) ResultState.CORRECT else ResultState.WRONG
            // recordAnswer returns false when the round already has a result, so this decides
            // between scoring and playing.
            val recorded = recordAnswer(correctness, choice)
            if (recorded) {
                answerView!!.markAnswer(
                    question!!.getChoice(),
                    if (correctness === ResultState.CORRECT) null else choice
                )
                showResult(correctness)
            }

            // Once the round is answered, a chosen option plays its own sound
            if (!recorded && isNotTheoryExercise()) {
                // indexOf matches by equals; a choice not in the question's list gives -1 and
                // nothing is played.
                val choiceIdx = question!!.choices.indexOf(choice)
                if (choiceIdx != -1) {
                    // Each choice's sound lives in the data store under its index in the choices
                    // list, and is prepared only on the first tap that needs it.
                    val dataStore = SoundManager.getInstance(context).dataStore
                    if (!dataStore.isReady(choiceIdx)) {
                        try {
                            val fragmentActivity = activity
                            val answerNote = question!!.answerNote
                            // Preparation locks the data store, as prepareAudio and onPause do, so
                            // two of them cannot touch it at the same time.
                            synchronized(dataStore) {
                                dataStore.prepare(fragmentActivity, choiceIdx, answerNote, choice, exercise, false)
                            }
                        } catch (npe: NullPointerException) {
                            // The exception is reported with the choice's description and the
                            // answer note, then rethrown, so the failure still propagates to the
                            // caller.
                            AnalyticsTracker.getInstance(context)
                            AnalyticsTracker.reportException(
                                Exception(
                                    "NPE|" + choice.describe(context, exercise) + "|" + question!!.answerNote,
                                    npe
                                )
                            )
                            throw npe
                        }
                    }
                    // play runs with the choice index whether or not prepare ran above.
                    dataStore.play(choiceIdx)
                }
            }
        }
    }

    /**
     * Generates the next question and gets its sound and answer view ready. Chord progressions and
     * melodies are generated with a limit of 10; all other types get Int.MAX_VALUE. All sound
     * buffers are emptied before prepareAudio loads the new question's sound, so what prepareAudio
     * loads is not wiped. At most one answer-view setup runs, because each branch returns.
     */
    fun prepareQuestion() {
        eventTrail = eventTrail + "|G|"
        val type = exercise.type
        val questionLimit =
            if (type != ExerciseType.CHORD_PROGRESSIONS && type != ExerciseType.MELODIES) Int.MAX_VALUE else 10
        question = exercise.generateQuestion(activity, questionLimit)
        // Clear the sound buffers of the previous question
        for (buffer in (SoundManager.getInstance(context).dataStore.buffers as HashMap<*, *>).values) {
            (buffer as ShortBuffer2).size = 0
            Arrays.fill(buffer.buffer, 0.toShort())
        }
        prepareAudio()
        val answerView = this.answerView
        // Button and image views are chosen by their class, the sequence views by the input
        // method; piano and notation views get no setup here and are reset later in nextQuestion.
        if (answerView is ButtonAnswerView) {
            answerView.populateButtons(question!!.choices as List<app.allevik.theory.Exercise>)
            return
        }
        if (answerView is ImageAnswerView) {
            answerView.populateButtons(exercise)
            return
        }
        if (InputMethod.SOLFEGE_MELODY_BUTTONS == inputMethod) {
            (this.answerView as SequenceAnswerView).setupQuestion(exercise as MelodyExercise2, question!!)
            return
        }
        if (InputMethod.CHORD_PROG_BUTTONS == inputMethod) {
            (this.answerView as SeqAnswerView).bindQuestion(exercise as ChordProgressionExercise, question!!)
        }
    }

    /**
     * False only for the four theory identification types; prepareAudio, playQuestion and
     * checkAnswer's replay use it so that those types never touch sound.
     */
    fun isNotTheoryExercise(): Boolean {
        return !(ExerciseType.THEORY_CHORDS_IDENT === exercise.type
                || ExerciseType.THEORY_INTERVALS_IDENT === exercise.type || ExerciseType.THEORY_SCALES_IDENT === exercise.type || ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT === exercise.type)
    }

    /**
     * Starts a new round; synchronized with nextQuestionSync, recordAnswer and showResult so a
     * round change and an answer cannot interleave. Passing false keeps roundNo as it is. The
     * result is cleared before the buttons update, so the next button is disabled again. Then the
     * question is built, the views are reset for it, and a DelayedAction with code 3 is posted.
     */
    @Synchronized
    fun nextQuestion(countRound: Boolean) {
        eventTrail = eventTrail + "|N|"
        if (countRound) roundNo++
        roundResult = null
        prepareQuestion()
        // The expected notes given to the piano helper are what updateSubmitButtons compares the
        // entered notes against.
        if (pianoAnswerHelper != null) pianoAnswerHelper!!.setNotes(
            question!!.getChoice().getNotes(
                question!!.answerNote,
                exercise
            )
        )
        updateSubmitButtons()
        answerView!!.resetAnswer(
            question!!.answerNote,
            question!!.getChoice(),
            exercise
        )
        // The second score is used only for a wrong rhythm result, so it is hidden again at each
        // new rhythm round.
        if (exercise.type === ExerciseType.RHYTHM_DICTATION) {
            notationView2.visibility = View.GONE
            notationView2Title!!.visibility = View.GONE
        }
        // Tonal melodies take input on the piano, so the piano views are made visible here as well
        // as hiding the second score.
        if (exercise.type === ExerciseType.TONAL_MELODIES) {
            notationView2.visibility = View.GONE
            notationView2Title!!.visibility = View.GONE
            (answerView as PianoAnswerHandler).pianoView.visibility = View.VISIBLE
            smallScrollPianoView!!.visibility = View.VISIBLE
        }
        updateCaption()
        // Only wide exercises show a score, so only they get a fresh notation for the new
        // question.
        if (AppUtils.isWideExercise(requireActivity(), exercise)) {
            notationView.notation = exercise.createView(context, question!!)
            notationView.invalidate()
        }
        // Handler() binds to the looper of the calling thread, so the action runs on that thread
        // after this method returns.
        Handler().post(DelayedAction(this, 3))
    }

    /**
     * Advances only once the current round has a result; an unanswered round is left alone.
     * Example: with roundsCount 20 and round 20 answered, finishExercise is called with 20; on
     * round 7 it calls nextQuestion(true) and roundNo becomes 8.
     */
    @Synchronized
    fun nextQuestionSync() {
        val result = roundResult
        if (result != null) {
            val round = roundNo
            if (round == roundsCount)
                finishExercise(
                    this,
                    exercise,
                    exerciseResult,
                    if (null == result) round - 1 else round,
                )
            else nextQuestion(true)
        }
    }

    /**
     * Redraws the score while the user enters a draft answer. Wide melody exercises rebuild the
     * whole notation from the draft. Tonal melodies let the exercise build it and refresh the
     * submit buttons, since the entered note count changed. Other types leave the score unchanged.
     */
    fun updateNotation(userAnswer: ArrayList<*>) {
        if (AppUtils.isWideExercise(requireActivity(), exercise) && exercise.type === ExerciseType.MELODIES) {
            val noteNums = ArrayList<Any?>(userAnswer)
            noteNums.add(
                0,
                PitchClass(question!!.answerNote.toMidi())
            ) // the header 1st note is always shown
            // Replace the original notation view with the new one that has the user's draft answer
            val ex = exercise as MelodyExercise
            val view = notationView
            val q = question!!
            // The prepended answer note and the draft entries are turned into Note objects
            // together, so the draft is drawn after that first note.
            val mp = Note.fromMidiList(noteNums)
            // The clef is chosen from the correct melody's notes, so the draft is drawn in the
            // same clef as the question.
            val nr =
                NotationRenderer.create(
                    requireContext(), AppSettings.chooseClef(
                        (q.getChoice() as Melody).getNotes(q.answerNote, ex) as ArrayList<*>
                    ), null, 1.0f
                )
            for (n in mp) nr.addNote(n as Note, null, false, true)
            // An empty TextElement is inserted at position 0 of the rendered measure before the
            // measure replaces the view's notation.
            val te =
                TextElement()
            (nr.scoreView as Measure).addItem(te, 0)
            view.notation = nr.scoreView as Measure
            notationView.invalidate()
            return
        }
        if (exercise.type === ExerciseType.TONAL_MELODIES) {
            val ca = exercise as MelodyExercise3
            notationView.notation =
                ca.buildScoreView(context, question!!, userAnswer as ArrayList<PitchClass>)
            notationView.invalidate()
            updateSubmitButtons()
        }
    }

    /**
     * Plays the current question; it does nothing when the fragment is detached or the exercise is
     * a theory type. Solfege note and chord progression exercises always call playAudio with solo
     * true. Solfege and tonal melodies pass isUser as solo.
     */
    fun playQuestion(isUser: Boolean) {
        if (activity == null) return
        if (!isNotTheoryExercise()) return

        if (exercise.type === ExerciseType.SOLFEGE_NOTE || exercise.type === ExerciseType.CHORD_PROGRESSIONS) {
            playAudio(true, true)
        } else if (exercise.type === ExerciseType.SOLFEGE_MELODY || exercise.type === ExerciseType.TONAL_MELODIES) {
            playAudio(true, isUser)
        } else {
            // Other types play the question's own sound index. It is prepared first when isReady returns
            // false for that index.
            if (!SoundManager.getInstance(context).dataStore.isReady(question!!.randomIndex))
                prepareAudio()
            SoundManager.getInstance(context).dataStore.play(question!!.randomIndex)
        }
    }

    /**
     * Plays a generated sequence, built once per request code and cached in the data store. Note
     * and melody exercises get their sequence from PurchaseUtils.buildSequence with the exercise's
     * scale. Chord progressions are built here: with solo, a list holding only the answer note
     * comes first; an empty list always follows; with arpeggio, each chord's pitch classes follow
     * as notes at octave 6. Example: solo and arpeggio with three chords gives [[answerNote], [],
     * chord1, chord2, chord3].
     */
    fun playAudio(arpeggio: Boolean, solo: Boolean) {
        // The base is -3 with arpeggio and -2 without; solo adds (-3) - (-1) = -2. The four
        // combinations therefore give -5, -4, -3 and -2, all negative, so they never collide with
        // the non-negative choice indices that checkAnswer plays.
        var requestCode = if (arpeggio) -5 + 2 else -4 + 2
        if (solo) requestCode += (-4 + 1) - (-4 + 3)
        val dataStore =
            SoundManager.getInstance(context).dataStore
        if (!dataStore.isReady(requestCode)) {
            val seq: ArrayList<*> = if (exercise is NoteExercise) {
                PurchaseUtils.buildSequence(
                    context,
                    exercise,
                    question!!,
                    (exercise as NoteExercise).getScale(),
                    arpeggio,
                    solo
                )
            } else if (exercise is MelodyExercise2) {
                PurchaseUtils.buildSequence(
                    context,
                    exercise,
                    question!!,
                    (exercise as MelodyExercise2).getScale(),
                    arpeggio,
                    solo
                )
            } else if (exercise is MelodyExercise3) {
                PurchaseUtils.buildSequence(
                    context,
                    exercise,
                    question!!,
                    (exercise as MelodyExercise3).getScale(),
                    arpeggio,
                    solo
                )
            } else { // computing the chord progression
                // This cast throws ClassCastException when the exercise is none of the four
                // handled classes.
                exercise as ChordProgressionExercise
                val q = question!!
                val sequence = ArrayList<Any?>()
                if (solo) {
                    val tonic = ArrayList<Any?>()
                    tonic.add(q.answerNote)
                    sequence.add(tonic)
                }
                sequence.add(ArrayList<Any?>())
                if (arpeggio) {
                    for (chord in (q.getChoice() as ChordProgression).getChordVectors(q.answerNote)) {
                        val notes = ArrayList<Any?>()
                        for (pc in chord as List<*>) notes.add(Note.fromMidi((pc as PitchClass).semitone, 6))
                        sequence.add(notes)
                    }
                }
                sequence
            }
            // The last argument is true only for chord progressions; the tempo comes from the
            // exercise's tempo setting.
            dataStore.prepareSequence(
                requestCode,
                seq,
                AppUtils.getExerciseTempo(requireContext(), exercise),
                exercise is ChordProgressionExercise
            )
        }
        dataStore.play(requestCode)
    }

    /**
     * Back press ends the exercise, counting only answered rounds: on round 5 with no answer yet
     * it reports 4, and after answering it reports 5. Because the callback is registered with this
     * fragment as lifecycle owner, it is active only while the fragment is started, and it is
     * removed when the fragment is destroyed.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishExercise(this@TrainingIdentFragment, exercise, exerciseResult, if (roundResult == null) roundNo - 1 else roundNo)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Loads the exercise and session state. On a fresh start it uses the arguments; on recreation
     * it restores the round, score, question, answer state and database result from the bundle.
     * Then it creates the piano helper if needed and fixes the round count. Setting the volume
     * control stream makes the hardware volume keys adjust music while this screen is shown.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity!!.volumeControlStream = AudioManager.STREAM_MUSIC
        resultReport = ScoreBoard()
        if (savedInstanceState == null) { // Fresh start
            // The arguments must hold the exercise id, and loadExercise must find it, or the !!
            // throws.
            val id = arguments!!.getLong(SAVED_INSTANCE_STATE_EXERCISE_ID)
            exercise = loadExercise(requireContext(), id)!!
            inputMethod = arguments!!.getSerializable(
                SAVED_INSTANCE_STATE_INPUT_METHOD
            ) as InputMethod?
            exerciseDate = Date()
        } else {
            val id = savedInstanceState.getLong(SAVED_INSTANCE_STATE_EXERCISE_ID)
            exercise = loadExercise(requireContext(), id)!!
            correctCount = savedInstanceState.getInt(SAVED_INSTANCE_STATE_CORRECT_COUNT)
            roundNo = savedInstanceState.getInt(SAVED_INSTANCE_STATE_ROUND_NO)
            // The round result is read only when present, because onSaveInstanceState writes it
            // only when the round was answered.
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED)) {
                roundResult = savedInstanceState.getSerializable(
                    SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED
                ) as ResultState?
            }
            question = savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION) as Question?
            question?.exercise = exercise
            answerViews = savedInstanceState.getSerializable(
                SAVED_INSTANCE_STATE_ANSWER_VIEW
            ) as HashMap<*, *>?
            savedAnswerHelper = savedInstanceState.getString(SAVED_INSTANCE_STATE_ANSWER_HELPER)
            resultReport =
                savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT) as ScoreBoard?
            inputMethod = savedInstanceState.getSerializable(
                SAVED_INSTANCE_STATE_INPUT_METHOD
            ) as InputMethod?
            exerciseDate = savedInstanceState.getSerializable(
                SAVED_INSTANCE_STATE_EXERCISE_DATE
            ) as Date?
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DB_CURR_RESULT)) {
                // Only the id of the result row is saved, so the row itself is read back from the
                // database.
                val dbResultId = savedInstanceState.getLong(SAVED_INSTANCE_DB_CURR_RESULT)
                exerciseResult =
                    ExerciseDatabase.getInstance(context).exerciseResultDao.load(dbResultId)
            }
        }
        // This runs after both branches so that a restored session also gets a helper, built for
        // the exercise's note range.
        if (inputMethod === InputMethod.PIANO) pianoAnswerHelper =
            PianoAnswerHelper(this, exercise.range)

        val fragmentActivity = activity
        val limit = exercise.questionCount

        // get round count from the exercise if available, otherwise get it from shared preferences
        roundsCount =
            if (limit != null) limit
            else if (PreferencesUtils.getPreferences(fragmentActivity).getBoolean("unlimited_roundS_count", false)) 0
            else PreferencesUtils.getPreferences(fragmentActivity).getInt("rounds_count", 20)

        // Causes the menu to be rebuilt, which runs onCreateOptionsMenu.
        activity!!.invalidateOptionsMenu()
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first, so only the training menu's items are shown.
        menu.clear()
        inflater.inflate(R.menu.training_menu, menu)
    }

    /**
     * Inflates the layout and finds its views. It wires the seven buttons and builds the answer
     * view for the input method. It then restores piano input and answer-view state, and refreshes
     * caption, buttons and volume icon. If no round has started, it shows the loading state and
     * starts a background thread.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.training_ident_fragment, container, false)
        captionText = v.findViewById(R.id.textViewTrainingCaption)
        progressText = v.findViewById(R.id.txtProgress)
        volumeMutedIcon = v.findViewById(R.id.imageViewVolumeMuted)
        notationView = ViewCompat.requireViewById(v, R.id.notationView)
        notationView2 = ViewCompat.requireViewById(v, R.id.notationView2)
        playButton = v.findViewById(R.id.btnPlay)
        playArpeggioButton = v.findViewById(R.id.btnPlayAppregio)
        playRootButton = v.findViewById(R.id.btnPlayRoot)
        playTonalButton = v.findViewById(R.id.btnPlayTonal)
        nextButton = v.findViewById(R.id.btnNext)
        submitButton = v.findViewById(R.id.btnSubmit)
        deleteButton = v.findViewById(R.id.btnDelete)
        initProgressBar = v.findViewById(R.id.initProgressBar)
        rootLayout = v.findViewById(R.id.trainingRootLayout)
        smallScrollPianoView = v.findViewById(R.id.smallScrollPianoView)
        bottomButtonsLayout = v.findViewById(R.id.layoutBottomButtons)
        notationView2Title = v.findViewById(R.id.notationView2Title)

        // Each button gets the same listener class with its own index from 0 to 6, and that index
        // selects the action on click.
        playButton!!.setOnClickListener(ResultButtonClickListener(this, 0))
        nextButton!!.setOnClickListener(ResultButtonClickListener(this, 1))
        playArpeggioButton!!.setOnClickListener(ResultButtonClickListener(this, 2))
        playRootButton!!.setOnClickListener(ResultButtonClickListener(this, 3))
        playTonalButton!!.setOnClickListener(ResultButtonClickListener(this, 4))
        submitButton!!.setOnClickListener(ResultButtonClickListener(this, 5))
        deleteButton!!.setOnClickListener(ResultButtonClickListener(this, 6))

        if (InputMethod.PIANO == inputMethod) {
            // Links the pieces of the piano answer: the piano view gets the helper as controller
            // and this fragment as settings, and the small scroll piano and the main piano view
            // are connected both ways.
            answerView = PianoAnswerHandler().apply {
                fragment = this@TrainingIdentFragment
                val view = PianoView(fragment!!.activity)
                pianoView = view
                view.exerciseController = pianoAnswerHelper
                view.exerciseSettings = this@TrainingIdentFragment
                view.initialize()
                view.setSmallScrollPiano(smallScrollPianoView)
                smallScrollPianoView!!.setPianoView(pianoView)
            }
        }
        else if (InputMethod.BUTTONS == inputMethod) {
            // Button input has three views: image buttons for rhythm dictation, an interval view
            // for interval theory, and plain answer buttons for all else; each hides the small
            // scroll piano.
            if (ExerciseType.RHYTHM_DICTATION == exercise.type) {
                smallScrollPianoView!!.visibility = View.GONE
                answerView = ImageAnswerView(this)
            } else if (ExerciseType.THEORY_INTERVALS_IDENT == exercise.type) {
                smallScrollPianoView!!.visibility = View.GONE
                answerView = IntervalAnswerView().apply {
                    fragment = this@TrainingIdentFragment
                }
            } else {
                smallScrollPianoView!!.visibility = View.GONE
                answerView = ButtonAnswerView(this)
            }
        }
        else if (InputMethod.SOLFEGE_MELODY_BUTTONS == inputMethod) {
            smallScrollPianoView!!.visibility = View.GONE
            answerView = SequenceAnswerView().apply {
                answerButtons = ArrayList<Any?>()
                userAnswers = ArrayList<Any?>()
                isAnswerPending = false
                fragment = this@TrainingIdentFragment
            }
        }
        else if (InputMethod.CHORD_PROG_BUTTONS == inputMethod) {
            smallScrollPianoView!!.visibility = View.GONE
            answerView = SeqAnswerView(this).apply {
                userAnswer = ArrayList()
                buttons = ArrayList()
                finished = false
            }
        }
        else if (InputMethod.NOTATION == inputMethod) {
            // Notation input starts with empty button lists and octave 4.
            answerView = NotationAnswerView().apply {
                buttonList = ArrayList<Any?>()
                octave = 4
                noteButtons = ArrayList<Any?>()
                fragment = this@TrainingIdentFragment
            }
            smallScrollPianoView!!.visibility = View.GONE
        }
        else {
            answerView = null
        }

        // The chosen answer view adds its own layout into the container of the root layout.
        answerView!!.addAnswerView(rootLayout!!.findViewById<FrameLayout>(R.id.answerViewContainer))

        if (InputMethod.PIANO == inputMethod) {
            val q = question
            // A randomIndex of -1 is treated as no real question, and then no piano notes are
            // restored.
            if (q != null && q.randomIndex != -1) {
                pianoAnswerHelper!!.setNotes(q.getChoice().getNotes(question!!.answerNote, exercise))
                // Restore the notes the user had already entered
                val helper = pianoAnswerHelper!!
                // Example: a saved string "60,62," splits into "60", "62" and "" ; dropLastWhile
                // removes the trailing empty part, so two PitchClass entries are added.
                val saved = savedAnswerHelper
                // The helper is locked while its entered-note list is filled.
                synchronized(helper) {
                    if (saved != null && saved.length != 0) {
                        for (s in saved.split(",").dropLastWhile { it.isEmpty() }) {
                            @Suppress("UNCHECKED_CAST")
                            (helper.userNotes as ArrayList<Any?>).add(PitchClass(Integer.valueOf(s).toInt()))
                        }
                    }
                }
            }
        }

        updateButtonVisibility()
        // The second score starts hidden; only showResult reveals it.
        notationView2.visibility = View.GONE
        notationView2Title!!.visibility = View.GONE

        // Saved state exists only after recreation. Views that need the question bound to them get
        // it first, and then the saved state is applied.
        if (null != answerViews && question != null) {
            if (inputMethod === InputMethod.SOLFEGE_MELODY_BUTTONS) {
                val ex = exercise as MelodyExercise2
                val q = question!!
                (answerView as SequenceAnswerView).setupQuestion(ex, q)
            }
            else if (inputMethod === InputMethod.CHORD_PROG_BUTTONS) {
                val ex = exercise as ChordProgressionExercise
                val q = question!!
                (answerView as SeqAnswerView).bindQuestion(ex, q)
            }
            else if (exercise.type === ExerciseType.RHYTHM_DICTATION) {
                (answerView!! as ImageAnswerView).populateButtons(exercise as RhythmExercise)
            }
            answerView!!.restoreState(answerViews)
        }
        updateCaption()
        updateSubmitButtons()
        updateVolumeIcon()
        // Round 0 means the session has not started, so input is disabled and a thread named
        // MyInitWaitThread runs a DelayedAction with code 4.
        if (0 == roundNo) {
            setLoading(true)
            Thread(DelayedAction(this, 4), "MyInitWaitThread").start()
        } else {
            setLoading(false)
        }
        return v
    }

    /**
     * Saves the piano input and answer-view state into fields, so that a later onCreateView on
     * this same instance can restore them. For example, this happens on return from the back stack
     * after a menu item replaced this fragment.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        if (pianoAnswerHelper != null)
            savedAnswerHelper = pianoAnswerHelper!!.getAnswerString()
        answerViews = answerView!!.saveState()
    }

    /**
     * Both menu items replace the main fragment container and add the transaction to the back
     * stack, so pressing back returns to this session; any other item goes to the default
     * handling.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuitem_interval_songs) {
            val songsFragment = SongsFragment()
            val supportFragmentManager = activity!!.supportFragmentManager
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.main_fragment, songsFragment, null)
            transaction.addToBackStack(null)
            transaction.commit()
            return true
        }
        if (item.itemId == R.id.menuitem_practice_piano) {
            val fragmentActivity = activity!!
            val practiceFragment = PracticePianoFragment()
            val supportFragmentManager = fragmentActivity.supportFragmentManager
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.main_fragment, practiceFragment, null)
            transaction.addToBackStack(null)
            transaction.commit()
            return true
        }

        // handle item selection
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops playback while holding the data store's lock, then adds the time on screen to the
     * stored result. The time is measured in whole seconds from roundStartTime, truncated by
     * integer division, so 1,999 ms adds 1. A null duration is replaced rather than added to. The
     * row is written back only if a result exists.
     */
    final override fun onPause() {
        super.onPause()
        val dataStore = SoundManager.getInstance(context).dataStore
        synchronized(dataStore) {
            val audioTrack = dataStore.audioTrack as AudioTrack?
            audioTrack?.stop()
        }
        val now = Date()
        val duration = ((now?.time!! - roundStartTime?.time!!) / 1000).toInt()
        if (null != exerciseResult) {
            exerciseResult!!.duration = if (null != exerciseResult!!.duration) exerciseResult!!.duration!! + duration else duration
            ExerciseDatabase.getInstance(context).updateResult(exerciseResult)
        }
    }

    /**
     * Logs the screen view and sizes the layout to the display. It works in dp throughout, as
     * pixels divided by density; for example 1920 px at density 3.0 is 640 dp. It sizes the score
     * for wide exercises and hides it otherwise. It hides the ad and action bar on short screens,
     * or shares the spare height out among margins on taller ones. Finally it restarts the
     * on-screen timer.
     */
    final override fun onResume() {
        super.onResume()

        AnalyticsTracker.getInstance(context).logScreenView("TrainingIdentFragment")
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay
            .getMetrics(displayMetrics)
        val displayHeightDp = displayMetrics.heightPixels / displayMetrics.density
        val displayWidthDp = displayMetrics.widthPixels / displayMetrics.density
        val isWide = AppUtils.isWideExercise(requireActivity(), exercise)
        var notationHeight = 0
        var notationHeightPx = 0

        // Wide exercises get start and end sizes from the preferred and minimum font dimens;
        // rhythm dictation scales both by 0.8.
        if (isWide) {
            notationView.startY = resources.getDimensionPixelSize(
                R.dimen.training_fragment_notation_font_size_preferred
            ).toFloat()
            notationView.endY = resources.getDimensionPixelSize(
                R.dimen.training_fragment_notation_font_size_minimum
            ).toFloat()
            if (ExerciseType.RHYTHM_DICTATION === exercise.type) {
                notationView.startY *= 0.8f
                notationView.endY *= 0.8f
            }
            // Score height depends on questions per set: 0 gives 0.8 of the one-staff height, 1
            // gives the one-staff height, any other value the two-staff height.
            when (exercise.getQuestionsPerSet()) {
                0 -> {
                    notationHeight =
                        (0.8 * resources.getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_one_staffline)).toInt()
                }

                1 -> {
                    notationHeight =
                        resources.getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_one_staffline)
                }

                else -> {
                    notationHeight =
                        resources.getDimensionPixelSize(R.dimen.training_fragment_notation_view_height_two_staffline)
                }
            }
            // Despite its name, this holds the height converted by pxToDp, and it is subtracted
            // from other dp values below.
            notationHeightPx = DisplayUtils.pxToDp(notationHeight, context)
            notationView.layoutParams.height = notationHeight
        } else {
            notationView.visibility = View.GONE
        }
        // Under 400 dp of height the ad is paused and hidden, padding is removed and the action
        // bar hidden. adVisible stays false on the activity, so later resumes count the ad height
        // as 0.
        if (displayHeightDp < 400.0f) { // hide stuff if vertical space is scarce
            val act = activity as MainActivity
            val adViewHolder = act.adViewHolder
            if (adViewHolder != null) (adViewHolder.adView as AdView).pause() // Pause ads on this screen
            act.findViewById<View>(R.id.ad_view_container)!!.visibility = View.GONE
            act.adVisible = false
            rootLayout!!.setPadding(0, 0, 0, 0)
            (activity as AppCompatActivity).supportActionBar!!.hide()
        } else {
            val mainActivity = activity as MainActivity
            // Ad height in dp, or 0 when no ad is visible.
            var adSize: Int = if (!mainActivity.adVisible) {
                0
            } else {
                val adViewHolder = mainActivity.adViewHolder!!
                DisplayUtils.pxToDp((adViewHolder.adView as AdView).adSize!!.getHeightInPixels(mainActivity), mainActivity)
            }
            val themeContext: Context = activity!!
            val typedValue = TypedValue()
            // Action bar height in dp from the theme's actionBarSize, or 0 when the attribute does
            // not resolve.
            val actionBarHeight = DisplayUtils.pxToDp(
                if (themeContext.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                    TypedValue.complexToDimensionPixelSize(typedValue.data, themeContext.resources.displayMetrics)
                else 0,
                context
            )
            if (InputMethod.PIANO == inputMethod) {
                val isLargePiano = PreferencesUtils.getPreferences(context).getBoolean("PIANO_SIZE_LARGE", false)
                // Piano height is at least 240 dp: 500 when the large piano preference is on,
                // otherwise the smaller of 300 and three fifths of the width. Example: width 360
                // dp gives min(300, 216) = 216, raised to 240.
                val pianoHeight =
                    Math.max(
                        240.0f,
                        if (isLargePiano) 500.0f else Math.min(300.0f, displayWidthDp * 3.0f / 5.0f)
                    )
                // Example: height 640, piano 240, ad 50 plus 62 = 112, action bar 56, no score:
                // 640 - 240 - (112 + 56 + 0 + 48) = 184 dp. That is converted to px and split into
                // half as button top margin, a sixth as bottom margin and a third as the piano's
                // top margin.
                adSize += 62
                val extraSpace = displayHeightDp - pianoHeight - (adSize + actionBarHeight + notationHeightPx + 48)
                if (extraSpace > 0.0f) {
                    val layout = bottomButtonsLayout!!.layoutParams as RelativeLayout.LayoutParams
                    val extraSpacePx = DisplayUtils.dpToPx(extraSpace.toInt(), activity)
                    layout.topMargin = extraSpacePx / 2
                    layout.bottomMargin = extraSpacePx / 6
                    ((answerView as PianoAnswerHandler).pianoView.layoutParams as FrameLayout.LayoutParams).topMargin =
                        extraSpacePx / 3
                }
            } else {
                val layout =
                    bottomButtonsLayout!!.layoutParams as RelativeLayout.LayoutParams
                // Distribute extra space
                val activity2 = activity
                // Two columns on screens up to 600 dp wide or with 4 or 2 buttons, otherwise
                // three; rows round up. Example: 7 buttons on a 700 dp screen give 3 columns and
                // ceil(7 / 3) = 3 rows.
                val buttonCount = exercise.getVariantCount()
                val columnsCount =
                    if (DisplayUtils.getScreenWidthDp(activity2) <= 600 || buttonCount == 4 || buttonCount == 2) 2 else 3
                val rowsCount = Math.ceil((buttonCount.toFloat() / columnsCount).toDouble()).toInt()

                // Twice because both top AND bottom spaces belong to all rows
                val emptyHeightPx = ButtonAnswerView.getMargin(rowsCount, activity2) * 2 * rowsCount
                val buttonsViewHeight = activity2!!.resources.getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height) * rowsCount
                // Height left over in dp after the score, button rows with their margins, the ad,
                // 62 and the action bar.
                val availSpaceHeight = displayHeightDp.toInt() - (notationHeightPx + DisplayUtils.pxToDp(
                    buttonsViewHeight + emptyHeightPx, activity2
                ) + adSize + 62 + actionBarHeight)

                // With more than 300 dp left a wide score grows by 1.3 times, with more than 200
                // dp by 1.2 times; otherwise it keeps its height.
                if (availSpaceHeight > 300) {
                    if (isWide) {
                        notationView.layoutParams.height = (notationHeight * 1.3).toInt()
                    }
                } else if (availSpaceHeight > 200) {
                    if (isWide) {
                        notationView.layoutParams.height = (notationHeight * 1.2).toInt()
                    }
                }
                when {
                    // The top margin is always 0; the bottom margin is 30 dp above 100 dp of spare
                    // height, 5 dp above 80, and 0 otherwise.
                    availSpaceHeight > 100 -> {
                        layout.topMargin =
                            DisplayUtils.dpToPx(0, activity)
                        layout.bottomMargin = DisplayUtils.dpToPx(30, activity)
                    }
                    availSpaceHeight > 80 -> {
                        layout.topMargin =
                            DisplayUtils.dpToPx(0, activity)
                        layout.bottomMargin = DisplayUtils.dpToPx(5, activity)
                    }
                    else -> {
                        layout.topMargin =
                            DisplayUtils.dpToPx(0, activity)
                        layout.bottomMargin = DisplayUtils.dpToPx(0, activity)
                    }
                }
            }
        }

        // Stretch/shrink the second notation view to match the height of the first one.
        notationView2.layoutParams.height = notationView.layoutParams.height
        notationView2.startY = notationView.startY
        // The timer is reset only when an exercise is loaded, because onPause measures from this
        // value.
        if (::exercise.isInitialized) roundStartTime = Date()
    }

    /**
     * Stores everything onCreate reads back. The round result and database id are written only
     * when they exist, which matches the containsKey checks on restore. The answer and piano state
     * come from the live objects when present and otherwise from the copies kept in onDestroyView.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(SAVED_INSTANCE_STATE_EXERCISE_ID, exercise.exerciseId)
        outState.putInt(SAVED_INSTANCE_STATE_CORRECT_COUNT, correctCount)
        outState.putInt(SAVED_INSTANCE_STATE_ROUND_NO, roundNo)
        if (null != roundResult) outState.putSerializable(
            SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED,
            roundResult
        )
        outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION, question)
        if (null != answerView) outState.putSerializable(
            SAVED_INSTANCE_STATE_ANSWER_VIEW,
            answerView!!.saveState()
        )
        else if (null != answerViews) outState.putSerializable(
            SAVED_INSTANCE_STATE_ANSWER_VIEW,
            answerViews
        )
        if (null != pianoAnswerHelper)
            outState.putString(SAVED_INSTANCE_STATE_ANSWER_HELPER, pianoAnswerHelper!!.getAnswerString())
        else if (null != savedAnswerHelper)
            outState.putString(
                SAVED_INSTANCE_STATE_ANSWER_HELPER,
                savedAnswerHelper
            )
        outState.putSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT, resultReport)
        outState.putSerializable(SAVED_INSTANCE_STATE_INPUT_METHOD, inputMethod)
        outState.putSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE, exerciseDate)
        if (exerciseResult != null) outState.putLong(
            SAVED_INSTANCE_DB_CURR_RESULT,
            exerciseResult!!.id
        )
    }

    /**
     * Loads the sound of the current question; theory exercises have none.
     */
    fun prepareAudio() {
        if (!isNotTheoryExercise()) return

        // A rhythm question is rendered from its bar's measure at the exercise tempo into the
        // buffer at the question's index. Every other type prepares that index from the answer
        // note and the correct choice. Both run under the data store's lock.
        if (exercise.type === ExerciseType.RHYTHM_DICTATION) {
            val bar: BarExercise = question!!.getChoice() as BarExercise
            val dataStore = SoundManager.getInstance(
                context
            ).dataStore
            val index: Int = question!!.randomIndex
            val notes = bar.measure
            val tempo = AppUtils.getExerciseTempo(
                requireContext(), exercise
            )
            synchronized(dataStore) {
                dataStore.prepareRhythm(dataStore.getBuffer(index), notes, tempo)
            }
            return
        }
        val dataStore = SoundManager.getInstance(
            context
        ).dataStore
        val fragmentActivity = activity
        val index: Int = question!!.randomIndex
        val q = question!!
        val n = q.answerNote
        val c = q.getChoice()
        synchronized(dataStore) {
            dataStore.prepare(fragmentActivity, index, n, c, exercise, false)
        }
    }

    /**
     * Displays the answer result for correct and wrong answers.
     */
    @Synchronized
    fun showResult(c: ResultState) {
        // Only wide exercises have a score to update. For a wrong rhythm answer the main score
        // shows the user's rhythm and the second score the correct one. For a wrong tonal melody
        // the main score shows the question with the entered notes. Every other case shows the
        // exercise's full score for the question.
        if (AppUtils.isWideExercise(requireActivity(), exercise)) {
            if (exercise.type === ExerciseType.RHYTHM_DICTATION) {
                if (c === ResultState.WRONG) {
                    // Show what the user has answered in the other notation view
                    val rhEx = exercise as RhythmExercise
                    val answerView = answerView as ImageAnswerView

                    // rebuild the user's answer from the intervals
                    val userStack = IntervalStack(rhEx.timeSignature)
                    for (i in answerView.userAnswer) userStack.addInterval(i as Playable)

                    notationView2.visibility = View.VISIBLE
                    notationView2Title!!.visibility = View.VISIBLE
                    notationView.visibility = View.VISIBLE
                    notationView.notation = rhEx.buildScoreFromList(context, userStack)
                    notationView2.notation = exercise.getPlayerDescriptor(context, question!!)
                } else {
                    notationView.visibility = View.VISIBLE
                    notationView.notation = exercise.getPlayerDescriptor(context, question!!)
                }
                notationView.invalidate()
                notationView2.invalidate()
            }
            else if (exercise.type === ExerciseType.TONAL_MELODIES) {
                notationView.visibility = View.VISIBLE
                if (c === ResultState.WRONG) {
                    val melodyExercise3 = exercise as MelodyExercise3
                    notationView.notation = melodyExercise3.buildQuestionView(
                        context, question!!, pianoAnswerHelper!!.userNotes as ArrayList<PitchClass>
                    )
                }
                else {
                    // Show the entire score of the melody
                    notationView.notation = exercise.getPlayerDescriptor(context, question!!)
                }
                notationView.invalidate()
            }
            else {
                notationView.visibility = View.VISIBLE
                notationView.notation = exercise.getPlayerDescriptor(context, question!!)
                notationView.invalidate()
            }
        }
        // Only a correct answer with auto-advance on moves on by itself, after 500 ms; wrong
        // answers wait for the next button.
        if (c === ResultState.CORRECT && PreferencesUtils.getPreferences(activity)
                .getBoolean("KEY_AUTO_ADVANCE_TO_NEXT_QUESTION", false)
        ) Handler().postDelayed(DelayedAction(this, 2), 500L)
    }

    /**
     * Records the answer of the current round and saves the exercise result.
     *
     * @return true if the answer was recorded, false if the round already had an answer
     */
    @Synchronized
    fun recordAnswer(c: ResultState, e: app.allevik.theory.Exercise?): Boolean {
        // Records only the first answer of a round. It stores the result and the chosen answer,
        // counts a correct answer, tallies the correct choice in the score board and saves the
        // result row. Passing the earlier row to saveResult and keeping the returned row makes
        // later answers update that same row.
        if (null == roundResult) {
            roundResult = c
            val q = question!!
            // The chosen answer is kept on the question, so it is serialized with the question in
            // onSaveInstanceState.
            q.answer = e
            if (c === ResultState.CORRECT) correctCount++
            resultReport!!.record(q.getChoice(), c === ResultState.CORRECT)

            // Save exercise result to the database
            exerciseResult = ExerciseDatabase.getInstance(
                context
            ).saveResult(
                activity, exercise.exerciseId, exerciseDate, resultReport,
                exerciseResult
            )

            // Do not update the buttons if the auto-advance setting is ON and the answer is correct
            if (ResultState.WRONG === c || !PreferencesUtils.getPreferences(
                    activity
                ).getBoolean(
                    "KEY_AUTO_ADVANCE_TO_NEXT_QUESTION",
                    false
                )
            ) updateSubmitButtons()
            // Refreshing the caption here switches it from the question text to the result text.
            updateCaption()
            return true
        }
        return false
    }

    /**
     * Switches between the loading state and normal input. Loading shows please wait and the
     * progress bar, hides play and next, and disables the answer view and small piano. Arpeggio
     * and root buttons are hidden and shown only for chord and chord inversion exercises. Leaving
     * loading refreshes the caption and buttons, which applies the visibility for the exercise
     * type again.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            captionText!!.text = resources.getString(R.string.training_caption_please_wait)
            initProgressBar!!.visibility = View.VISIBLE
            playButton!!.visibility = View.INVISIBLE
            nextButton!!.visibility = View.INVISIBLE
            if (ExerciseType.CHORDS === exercise.type || ExerciseType.CHORD_INVERSIONS === exercise.type) {
                playArpeggioButton!!.visibility = View.INVISIBLE
                playRootButton!!.visibility = View.INVISIBLE
            }
            answerView!!.setEnabled(false)
            smallScrollPianoView!!.isEnabled = false
        }
        else {
            initProgressBar!!.visibility = View.INVISIBLE
            playButton!!.visibility = View.VISIBLE
            nextButton!!.visibility = View.VISIBLE
            if (ExerciseType.CHORDS === exercise.type || ExerciseType.CHORD_INVERSIONS === exercise.type) {
                playArpeggioButton!!.visibility = View.VISIBLE
                playRootButton!!.visibility = View.VISIBLE
            }
            answerView!!.setEnabled(true)
            smallScrollPianoView!!.isEnabled = true
            smallScrollPianoView!!.isEnabled = true
            updateCaption()
            updateSubmitButtons()
        }
    }

    /**
     * The next button is enabled only once the round has a result. For tonal melodies both delete
     * and submit are disabled after answering. Before that, delete needs at least one entered
     * note, and submit needs exactly as many entered notes as expected. Example: 8 expected, 7
     * entered keeps submit disabled; 8 enables it.
     */
    fun updateSubmitButtons() {
        updateButtonVisibility()
        nextButton!!.isEnabled = (roundResult != null)
        if (::exercise.isInitialized && exercise.type === ExerciseType.TONAL_MELODIES) {
            if (roundResult != null) {
                deleteButton!!.isEnabled = false
                submitButton!!.isEnabled = false
                return
            }
            val enteredNotes = pianoAnswerHelper!!.userNotes as ArrayList<*>?
            deleteButton!!.isEnabled =
                (enteredNotes != null && enteredNotes.size > 0)
            val enteredNotes1 = pianoAnswerHelper!!.userNotes as ArrayList<*>?
            submitButton!!.isEnabled =
                (enteredNotes1 != null && enteredNotes1.size == (pianoAnswerHelper!!.expectedNotes as ArrayList<*>).size)
        }
    }

    /**
     * Shows or hides the buttons for the current exercise type.
     */
    fun updateButtonVisibility() {
        // Before the first round every button is hidden.
        if (roundNo == 0) {
            nextButton!!.visibility = View.INVISIBLE
            playButton!!.visibility = View.INVISIBLE
            playArpeggioButton!!.visibility = View.INVISIBLE
            playRootButton!!.visibility = View.INVISIBLE
            playTonalButton!!.visibility = View.INVISIBLE
            submitButton!!.visibility = View.INVISIBLE
            deleteButton!!.visibility = View.INVISIBLE
            return
        }
        // Groups are chosen by the enum ordinal of the exercise type, so reordering the
        // ExerciseType constants changes which group applies; any ordinal not listed leaves the
        // buttons as they were.
        when (exercise.type.ordinal) {
            // Only next and play are shown, with 15 dp margins between them.
            0, 2, 3, 9 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                playArpeggioButton!!.visibility = View.GONE
                playRootButton!!.visibility = View.GONE
                playTonalButton!!.visibility = View.GONE
                submitButton!!.visibility = View.GONE
                deleteButton!!.visibility = View.GONE
                (nextButton!!.layoutParams as LinearLayout.LayoutParams).rightMargin =
                    DisplayUtils.dpToPx(15, activity)
                (playButton!!.layoutParams as LinearLayout.LayoutParams).leftMargin =
                    DisplayUtils.dpToPx(15, activity)
            }
            // Next, play, arpeggio and root are shown; margins are not touched here.
            1, 5 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                playArpeggioButton!!.visibility = View.VISIBLE
                playRootButton!!.visibility = View.VISIBLE
                playTonalButton!!.visibility = View.GONE
                submitButton!!.visibility = View.GONE
                deleteButton!!.visibility = View.GONE
            }
            4 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                playArpeggioButton!!.visibility = View.GONE
                playRootButton!!.visibility = View.GONE
                playTonalButton!!.visibility = View.VISIBLE
                submitButton!!.visibility = View.GONE
                deleteButton!!.visibility = View.GONE
            }
            // Next, play and the tonal button are shown, with 5 dp margins.
            6, 7 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                playArpeggioButton!!.visibility = View.GONE
                playRootButton!!.visibility = View.GONE
                playTonalButton!!.visibility = View.VISIBLE
                submitButton!!.visibility = View.GONE
                deleteButton!!.visibility = View.GONE
                (nextButton!!.layoutParams as LinearLayout.LayoutParams).rightMargin =
                    DisplayUtils.dpToPx(5, activity)
                (playButton!!.layoutParams as LinearLayout.LayoutParams).leftMargin = DisplayUtils.dpToPx(
                    5, activity
                )
            }
            // Next, play, tonal, submit and delete are shown, with 5 dp margins.
            10 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.VISIBLE
                playArpeggioButton!!.visibility = View.GONE
                playRootButton!!.visibility = View.GONE
                playTonalButton!!.visibility = View.VISIBLE
                submitButton!!.visibility = View.VISIBLE
                deleteButton!!.visibility = View.VISIBLE
                (nextButton!!.layoutParams as LinearLayout.LayoutParams).rightMargin =
                    DisplayUtils.dpToPx(5, activity)
                (playButton!!.layoutParams as LinearLayout.LayoutParams).leftMargin =
                    DisplayUtils.dpToPx(5, activity)
            }
            // Only next is shown; these types play no sound.
            11, 12, 13, 14 -> {
                nextButton!!.visibility = View.VISIBLE
                playButton!!.visibility = View.GONE
                playArpeggioButton!!.visibility = View.GONE
                playRootButton!!.visibility = View.GONE
                playTonalButton!!.visibility = View.GONE
                submitButton!!.visibility = View.GONE
                deleteButton!!.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Sets the caption and the progress line. Before the first round it shows please wait. While
     * unanswered it shows the exercise's getCorrectAnswerText for the question. Once answered it
     * shows the result word followed by the formatted correct answer. Progress goes into the
     * progress text view when the layout has one, and into the action bar title and subtitle
     * otherwise.
     */
    fun updateCaption() {
        if (roundNo == 0) {
            this.captionText!!.text = resources.getString(R.string.training_caption_please_wait)
            return
        }
        val result = roundResult
        if (result == null) {
            this.captionText!!.text = exercise.getCorrectAnswerText(activity, question)
        } else {
            var captionText: String? = null
            if (result === ResultState.CORRECT)
                captionText = resources.getString(R.string.training_caption_correct)
            else if (result === ResultState.WRONG)
                captionText = resources.getString(R.string.training_caption_wrong)
            else if (result === ResultState.TIME_PASSED) captionText = "Time passed!"
            if (captionText != null) {
                val answerText =
                    exercise.formatAnswer(activity, question, question!!.getChoice())
                if (answerText != null && answerText.length > 0) {
                    // A space separates the result word from the answer text unless the answer
                    // text starts with a newline.
                    if (answerText[0] != '\n') captionText += " "
                    captionText = captionText + answerText
                }
            }
            this.captionText!!.text = captionText
        }
        // Counts answered rounds only: on round 5 unanswered this is 4, after answering it is 5;
        // with 0 the rate stays 0.
        val qNo: Int = if (roundResult != null) roundNo else roundNo - 1
        var percentage = 0
        if (qNo != 0) percentage = DisplayUtils.getPercentage(qNo, correctCount)
        val qNoStr = getQuestionNumberText(requireContext(), roundsCount, roundNo)
        val logText =
            getString(R.string.stats_success_rate, percentage)
        val progressText = this.progressText
        if (progressText != null) {
            progressText.text = qNoStr + "\n" + logText
            activity!!.setTitle("Training")
            (activity as AppCompatActivity).supportActionBar!!
                .setSubtitle(null)
            return
        }
        activity!!.setTitle(qNoStr)
        (activity as AppCompatActivity).supportActionBar!!
            .setSubtitle(logText)
    }

    /**
     * Shows the muted icon when the music stream volume is 0 and hides it otherwise; any exception
     * is reported and not rethrown.
     */
    fun updateVolumeIcon() {
        try {
            val audio = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (volumeMutedIcon == null) return
            if (curVolume == 0) volumeMutedIcon!!.visibility =
                View.VISIBLE else volumeMutedIcon!!.visibility = View.GONE
        } catch (e: Exception) {
            AnalyticsTracker.getInstance(context)
            AnalyticsTracker.reportException(e)
        }
    }

    /**
     * Bundle keys for the saved session state; the exercise id and input method keys are also read
     * from the fragment arguments on a fresh start.
     */
    companion object {
        const val SAVED_INSTANCE_STATE_EXERCISE_ID = "SAVED_INSTANCE_STATE_EXERCISE_ID"
        const val SAVED_INSTANCE_STATE_CORRECT_COUNT = "SAVED_INSTANCE_STATE_CORRECT_COUNT"
        const val SAVED_INSTANCE_STATE_ROUND_NO = "SAVED_INSTANCE_STATE_ROUND_NO"
        const val SAVED_INSTANCE_STATE_ANSWER_VIEW = "SAVED_INSTANCE_STATE_ANSWER_VIEW"
        const val SAVED_INSTANCE_STATE_ANSWER_HELPER = "SAVED_INSTANCE_STATE_ANSWER_HELPER"
        const val SAVED_INSTANCE_DB_CURR_RESULT = "SAVED_INSTANCE_DB_CURR_RESULT"
        const val SAVED_INSTANCE_STATE_CURRECT_QUESTION = "SAVED_INSTANCE_STATE_CURRECT_QUESTION"
        const val SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED = "SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED"
        const val SAVED_INSTANCE_STATE_RESULT_REPORT = "SAVED_INSTANCE_STATE_RESULT_REPORT"
        const val SAVED_INSTANCE_STATE_INPUT_METHOD = "SAVED_INSTANCE_STATE_INPUT_METHOD"
        const val SAVED_INSTANCE_STATE_EXERCISE_DATE = "SAVED_INSTANCE_STATE_EXERCISE_DATE"
    }
}
