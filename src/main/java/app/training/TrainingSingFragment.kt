/*
 * A singing quiz screen: each round plays a starting note, shows the interval to sing on a
 * notation view, and feeds pitch readings into a tuner view and a buffer of timestamped samples.
 * Rounds move through the QuizState values LISTENING, ANSWERING and ANSWERED; startRound sets
 * LISTENING, and the pitch listener acts only in ANSWERING or ANSWERED. Timed work runs on
 * single-thread executors that post numbered UiTask jobs: a fixed-rate refresh, a three-second
 * timeout after the note starts, and a one-shot task when updates are rescheduled. Progress is
 * kept across recreation through a Bundle, and time on screen is added to the stored exercise
 * result whenever the fragment pauses.
 */
package app.training

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.activity.OnBackPressedCallback
import app.exercise2.Exercise
import app.exercise2.Question
import app.exercise3.IntervalExercise2
import app.allevik.theory.Interval
import app.settings.InputMethod
import app.songs.SongsFragment
import app.sound.SoundManager
import app.sound.SoundSlot
import app.training2.finishExercise
import app.training2.loadExercise
import app.training2.frequencyToNote
import app.training2.noteToFrequency
import app.training2.getQuestionNumberText
import app.util.AppUtils
import app.util2.AnalyticsTracker
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExerciseResult
import com.calrilia.allevik.exerciseactivity.SingFreqChartView
import com.calrilia.guitartuner.modes.tuner.TunerIndicatorView
import com.calrilia.notationlib.NotationView
import allevik.data.ExerciseDatabase
import piano.PracticePianoFragment
import prefs.PreferencesUtils
import display.DisplayUtils
import audio.PitchDetector
import audio.PitchListener
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Receives pitch callbacks from the shared PitchDetector and runs the round flow; views must be
 * bound in onCreateView before startRound or updateProgress run, because both touch them.
 */
class TrainingSingFragment : Fragment(), PitchListener {

    lateinit var captionText: TextView
	lateinit var listeningInstructions: TextView
	lateinit var answerInstructions: TextView
    lateinit var notationView: NotationView
    lateinit var tunerCaption: TextView
    lateinit var progressText: TextView
    lateinit var replayButton: Button
    lateinit var nextButton: Button
    lateinit var progressBar: ProgressBar
    lateinit var startSingingButton: Button
    lateinit var resultDetails: TextView
    lateinit var freqChart: SingFreqChartView
    lateinit var tunerIndicator: TunerIndicatorView
    lateinit var playAgainButton: Button
    lateinit var playAnswerButton: Button
    lateinit var pitchDetector: PitchDetector
    /**
     * Fraction from 0 to 1: a whole-number percent taken from the exercise or from preferences,
     * divided by 100 in onCreate.
     */
    @JvmField var singingSensitivity = 0f
    @JvmField var minSingDuration = 0f
    /**
     * Index of the last stored sample; -1 means empty, so the first reading goes to index 0.
     */
    @JvmField var sampleCount = 0
    /**
     * Parallel with sampleTimes: entry i is a frequency and sampleTimes[i] the wall-clock
     * milliseconds when it arrived; writers lock on pitchSamples.
     */
    @JvmField val pitchSamples = FloatArray(100_000)
    @JvmField val sampleTimes = LongArray(100_000)

    /**
     * Runs UiTask 3 every 100 ms while answering; onPause nulls it so that onResume knows to
     * create a new one.
     */
    @JvmField var updateExecutor: ScheduledExecutorService? = null

    /**
     * Holds the pending UiTask 9 scheduled 3000 ms after the starting note is played;
     * startAnswering cancels the previous one before scheduling again.
     */
    var timeoutExecutor: ScheduledExecutorService? = null
    var timeoutTask: ScheduledFuture<*>? = null

    @JvmField var executor: ScheduledExecutorService? = null
    @JvmField var pendingTask: ScheduledFuture<*>? = null

    /**
     * Handle of the note being played, kept so the note can be stopped before a new one plays or
     * when updates are rescheduled.
     */
    var noteListener: SoundSlot? = null

    @JvmField var recording = false
    @JvmField var state = QuizState.LISTENING

    @JvmField var answerAccuracy = 0
    /**
     * Starts at 0 and is raised by startRound, so 0 means no round has started yet; onCreateView
     * uses this to choose between starting a round and restoring the UI.
     */
    @JvmField var roundNo = 0
    /**
     * Zero means the round count is unlimited.
     */
    @JvmField var roundsCount = 0
    @JvmField var correctCount = 0

    @JvmField var exerciseDate: Date? = null
    @JvmField var lastAnswerCorrect : Boolean? = null
    @JvmField var exercise : IntervalExercise2? = null
    @JvmField var question: Question? = null
    @JvmField var resultReport : ScoreBoard? = null
    var resumeTime: Date? = null
    @JvmField var exerciseResult: DBExerciseResult? = null


    /**
     * Called for each detected frequency; in any state other than ANSWERING or ANSWERED the
     * reading is dropped.
     */
    override fun onPitchChanged(frequency: Float) {
        if (state == QuizState.ANSWERING) {
            // Samples are stored only while recording is false; startAnswering sets it to true, so
            // readings taken while the starting note plays are not kept.
            if (!recording) {
                synchronized(pitchSamples) {
                    // Raising the index before the write makes sampleCount point at the newest
                    // entry, as the -1 reset requires.
                    sampleCount++
                    pitchSamples[sampleCount] = frequency
                    sampleTimes[sampleCount] = System.currentTimeMillis()
                }
            }
        } else if (state == QuizState.ANSWERED) {
            // Pitch is a fractional note number; rounding it gives the nearest semitone, which is
            // the reference for the cents offset.
            val pitch = frequencyToNote(frequency)
            val nearestNote = Math.round(pitch)
            // Deviation in cents from the nearest semitone, as 1200 * log2(f / fNearest). If
            // noteToFrequency(nearestNote) is 440 and the input is 445, log2(445/440) * 1200 is
            // about 19.6, so centsOff is 20.
            val centsOff = Math.round(Math.log((frequency / noteToFrequency(nearestNote.toFloat())).toDouble()) / Math.log(2.0) * 1200.0).toInt()
            tunerIndicator.setReading(pitch, frequency, nearestNote, centsOff)
            // UiTask 0 is posted to the main thread because pitch callbacks are not assumed to
            // arrive there.
            requireActivity().runOnUiThread(UiTask(this, 0))
        }
    }

	companion object {
		private const val SAVED_INSTANCE_STATE_EXERCISE_ID = "SAVED_INSTANCE_STATE_EXERCISE_ID"
		private const val SAVED_INSTANCE_STATE_STATE = "SAVED_INSTANCE_STATE_STATE"
		private const val SAVED_INSTANCE_STATE_CORRECT_COUNT = "SAVED_INSTANCE_STATE_CORRECT_COUNT"
		private const val SAVED_INSTANCE_STATE_ROUND_NO = "SAVED_INSTANCE_STATE_ROUND_NO"
		private const val SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT = "SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT"
		private const val SAVED_INSTANCE_STATE_ANSWER_ACCURACY = "SAVED_INSTANCE_STATE_ANSWER_ACCURACY"
		private const val SAVED_INSTANCE_STATE_CURRECT_QUESTION = "SAVED_INSTANCE_STATE_CURRECT_QUESTION"
		private const val SAVED_INSTANCE_STATE_RESULT_REPORT = "SAVED_INSTANCE_STATE_RESULT_REPORT"
		private const val SAVED_INSTANCE_STATE_EXERCISE_DATE = "SAVED_INSTANCE_STATE_EXERCISE_DATE"
		private const val SAVED_INSTANCE_DB_CURR_RESULT = "SAVED_INSTANCE_DB_CURR_RESULT"

		/**
		 * Builds the fragment with only the exercise id as its argument, under the same key
		 * onSaveInstanceState uses, so onCreate reads the id the same way from both sources.
		 */
		fun launch(activity: FragmentActivity, exercise: Exercise) {
			val fragment = TrainingSingFragment()
			val args = Bundle()
			args.putLong(SAVED_INSTANCE_STATE_EXERCISE_ID, exercise.exerciseId)
			fragment.arguments = args
			AppUtils.logTrainingStart(activity, exercise, InputMethod.BUTTONS)
			val fm = activity.supportFragmentManager
			val transaction = fm.beginTransaction()
			transaction.replace(R.id.main_fragment, fragment, "TrainingFragment")
			// With the transaction on the back stack, Back returns to the previous screen after
			// the callback in onAttach has run.
			transaction.addToBackStack(null)
			transaction.commit()
		}
	}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so Back closes the exercise only while
        // the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Counts only finished rounds: if roundNo is 5 and round 5 has no verdict yet, 4
                // is reported.
                finishExercise(this@TrainingSingFragment, exercise!!, exerciseResult, if (lastAnswerCorrect == null) roundNo - 1 else roundNo)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
        requireActivity().volumeControlStream = AudioManager.STREAM_MUSIC

        // A fresh ScoreBoard is the default; on restore it is replaced by the saved one.
        resultReport = ScoreBoard()
        if (savedInstanceState == null) {
            // First creation reads the id from the launch arguments and stamps the exercise start
            // time.
            exercise = loadExercise(requireContext(), requireArguments().getLong(SAVED_INSTANCE_STATE_EXERCISE_ID)) as IntervalExercise2?
            exerciseDate = Date()
        } else {
            exercise = loadExercise(requireContext(), savedInstanceState.getLong(SAVED_INSTANCE_STATE_EXERCISE_ID)) as IntervalExercise2?
            state = savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_STATE) as QuizState
            correctCount = savedInstanceState.getInt(SAVED_INSTANCE_STATE_CORRECT_COUNT)
            roundNo = savedInstanceState.getInt(SAVED_INSTANCE_STATE_ROUND_NO)
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT)) {
                lastAnswerCorrect = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT)
            }
            answerAccuracy = savedInstanceState.getInt(SAVED_INSTANCE_STATE_ANSWER_ACCURACY)
            question = savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION) as Question?
            resultReport = savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT) as ScoreBoard?
            exerciseDate = savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE) as Date?
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DB_CURR_RESULT)) {
                val resId = savedInstanceState.getLong(SAVED_INSTANCE_DB_CURR_RESULT)
                exerciseResult = ExerciseDatabase.getInstance(requireContext()).exerciseResultDao.load(resId)
            }
        }

        // Settings from the exercise take priority over the user preference; with neither present
        // the default 30 gives 0.30.
        val sensitivity: Int = exercise?.minSensitivity ?: PreferencesUtils.getPreferences(requireContext()).getInt(
            "KEY_SINGING_SENSITIVITY_RANGE", 30)
        singingSensitivity = sensitivity / 100.0f

        // Same fallback as the sensitivity: the default 70 becomes 0.70.
        val singDuration: Int = exercise?.minDuration ?: PreferencesUtils.getPreferences(requireContext()).getInt(
            "KEY_SINGING_SENSITIVITY_MIN_TIME", 70)
        minSingDuration = singDuration / 100.0f

        val mContext = requireActivity()
        // The exercise must exist here; the fallbacks above allowed for null, but this line does
        // not.
        val roundsCountPreference = exercise!!.questionCount
        if (roundsCountPreference != null) {
            roundsCount = roundsCountPreference
        } else {
            // An exercise-defined count wins; otherwise either the unlimited flag (0) or the
            // stored count, 20 by default, is used.
            roundsCount = if (PreferencesUtils.getPreferences(mContext).getBoolean("unlimited_roundS_count", false)) {
                // Set to 'no limit'
                0
            } else {
                PreferencesUtils.getPreferences(
                    mContext)                        .getInt("rounds_count", 20)
            }
        }
    }

    /**
     * Synchronized on the fragment, like scheduleUpdates and startAnswering, so round setup does
     * not interleave with rescheduling.
     */
    @Synchronized
    fun startRound() {
        roundNo++
        lastAnswerCorrect = null
		// Empties the sample buffer for the new round without clearing the arrays.
		sampleCount = -1
		updateProgress(0)

        state = QuizState.LISTENING
        // The question must be set before updateInstructions and updateTitles run, since both read
        // it.
        question = exercise!!.generateQuestion(requireActivity(), 1)

        updateInstructions()
        requireActivity().runOnUiThread(UiTask(this, 7))
        updateTitles()

        notationView.notation = exercise!!.createView(requireContext(), question)
		notationView.invalidate()

        // Handler() binds to the calling thread's looper, so startAnswering runs after the current
        // message finishes, which is after onCreateView returns when the round starts from there.
        Handler().post { startAnswering() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.training_menu, menu)

    }

    /**
     * Both items open another screen in the main container on the back stack and consume the
     * click; any other item goes to the default handler.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
       if (menuItem.itemId == R.id.menuitem_interval_songs) {
            val frag = SongsFragment()
            val fm = requireActivity().supportFragmentManager
		    val transaction = fm.beginTransaction()
		    transaction.replace(R.id.main_fragment, frag, null)
		    transaction.addToBackStack(null)
		    transaction.commit()
            return true
        } else if (menuItem.itemId == R.id.menuitem_practice_piano) {
           val mActivity = requireActivity()
           val pianoFragment = PracticePianoFragment()
           val fm = mActivity.supportFragmentManager
           val transaction = fm.beginTransaction()
           transaction.replace(R.id.main_fragment, pianoFragment, null)
           transaction.addToBackStack(null)
           transaction.commit()
           return true // consume item click
       }
        return super.onOptionsItemSelected(menuItem)
    }

	/**
	 * Value is a percentage; onCreateView sets the bar maximum to 100, so the bar and the label
	 * agree.
	 */
	fun updateProgress(value: Int) {
		progressBar.progress = value
		progressText.text = "Progress: $value%"
	}

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
		val fragView = inflater.inflate(R.layout.training_sing_fragment, parent, false)
		captionText = ViewCompat.requireViewById(fragView, R.id.textViewTrainingCaption)
		progressText = ViewCompat.requireViewById(fragView, R.id.textViewAnswerProgress)
		progressBar = ViewCompat.requireViewById(fragView, R.id.progressAnswer)
		freqChart = ViewCompat.requireViewById(fragView, R.id.singChart)
		tunerCaption = ViewCompat.requireViewById(fragView, R.id.tunerIndicatorCaption)
		tunerIndicator = ViewCompat.requireViewById(fragView, R.id.tunerIndicator)
		startSingingButton = ViewCompat.requireViewById(fragView, R.id.btnStartSinging)
		listeningInstructions = ViewCompat.requireViewById(fragView, R.id.txtListeningInstructions)
		answerInstructions = ViewCompat.requireViewById(fragView, R.id.txtAnswerInstructions)
        playAgainButton = ViewCompat.requireViewById(fragView, R.id.btnPlayAgain)
        resultDetails = ViewCompat.requireViewById(fragView, R.id.txtResultDetails)
		replayButton = ViewCompat.requireViewById(fragView, R.id.btnReplayQuestion)
		nextButton = ViewCompat.requireViewById(fragView, R.id.btnNext)
        playAnswerButton = ViewCompat.requireViewById(fragView, R.id.btnPlayAnswer)
		notationView = ViewCompat.requireViewById(fragView, R.id.notationView)

		// Each button gets the same listener class with a distinct action code; the codes are
		// handled inside QuizClickListener.
		replayButton.setOnClickListener(QuizClickListener(this, 0))
		nextButton.setOnClickListener(QuizClickListener(this, 1))
		playAnswerButton.setOnClickListener(QuizClickListener(this, 2))
		startSingingButton.setOnClickListener(QuizClickListener(this, 3))
		playAgainButton.setOnClickListener(QuizClickListener(this, 4))

		progressBar.max = 100
		// Preferred and minimum notation font sizes are passed as the view's start and end bounds.
		notationView.startY = resources.getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_preferred).toFloat()
		notationView.endY = resources.getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_minimum).toFloat()

        sampleCount = -1

		val context = requireContext()
		// One detector is shared by the whole app and built on the application context, so it does
		// not hold a reference to this activity.
		if (PitchDetector.instance == null) {
			PitchDetector.instance = PitchDetector(context.applicationContext)
		}
		pitchDetector = PitchDetector.instance!!
        pitchDetector.settings.listener = this
        pitchDetector.settings.interval = 200

        // Start the game
        if (roundNo == 0) {
            // Only a fresh fragment starts a round; after recreation roundNo is already above 0
            // and the existing question is shown again.
            startRound()
        } else {
			requireActivity().runOnUiThread(UiTask(this, 7))
			updateInstructions()
			updateTitles()
        }

        // A fragment recreated while answering needs its periodic refresh running again.
        if (state == QuizState.ANSWERING) {
            scheduleUpdates(true)
        }
        return fragView
    }

    /// Stops a note that is still playing and (re)starts the periodic update task.
    fun scheduleUpdates(upAndRunning: Boolean) {
        synchronized(this) {
            // When called with false during ANSWERING the method does nothing, leaving the running
            // refresh as it is.
            if (!upAndRunning && state == QuizState.ANSWERING) {
                return
            }
            var initialDelay = 0
            // If the starting note may still be sounding it is stopped, and the one-shot task
            // waits 100 ms.
            if (recording) {
                SoundManager.getInstance(requireContext()).soundLoader.stop(noteListener)
                initialDelay = 100
            }

            val scheduler = Executors.newScheduledThreadPool(1)
			val scheduledUiTask = UiTask(this, 10)
			scheduler.schedule(scheduledUiTask, initialDelay.toLong(), TimeUnit.MILLISECONDS)
			// shutdown lets the already scheduled task run and then frees the thread, so each call
			// does not leave a pool behind.
			scheduler.shutdown()

			// The old refresh executor is stopped before the new one starts, so two fixed-rate
			// refreshes never overlap.
			updateExecutor?.shutdownNow()

			updateExecutor = Executors.newScheduledThreadPool(1)
			updateExecutor!!.scheduleAtFixedRate(UiTask(this, 3), 0, 100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * ANSWERED requires lastAnswerCorrect to be set, since it is unwrapped with !!.
     */
    fun updateInstructions() {
		if (state == QuizState.LISTENING) {
			listeningInstructions.text = "Listen to the played note and try to imagine the requested interval starting on that note." +
			" If you are confident, hit the button below and sing the second note of the interval.\n\n" +
			"Interval starts at " + question!!.answerNote.fullName
		} else if (state == QuizState.ANSWERED) {
			captionText.text = if (lastAnswerCorrect!!) "Correct" else "Wrong"
            val answer = question!!.getChoice() as Interval
            val correctNote = question!!.answerNote
            // The note the user should have sung is the interval's steps counted above the
            // starting note.
            val userNote = answer.getSteps().getNoteAbove(correctNote)
            val answerExplanation =
                "from " + question!!.answerNote.fullName + " is " + userNote.fullName + "."
            // "only" is added just for a wrong answer with some accuracy, for example "You were
            // accurate only 40% of time."; at 0% it is left out.
            val answerSummary = "You were accurate " +
				(if (!lastAnswerCorrect!! && answerAccuracy > 0) "only " else "") +
				"$answerAccuracy% of time."
            resultDetails.text =
                "${DisplayUtils.format(answer.buildName(requireContext(), false, answer.direction > 0, false), true)}\n" +
                "$answerExplanation\n$answerSummary"
		}

        // During LISTENING and ANSWERING the caption shows the interval to sing; ANSWERED keeps
        // the verdict set above.
        if (state == QuizState.LISTENING || state == QuizState.ANSWERING) {
            val answer = question!!.getChoice() as Interval
            val answerSolfege = answer.buildName(requireContext(), false, answer.direction > 0, false)
            captionText.text = DisplayUtils.format(answerSolfege, true)
        }
	}

	fun updateTitles() {
		// Counts rounds that have a verdict: during an unanswered round 3 this is 2.
		val questionNo = if (lastAnswerCorrect != null) roundNo else (roundNo-1)
		// This local shadows the field, so the success rate shown does not change the stored
		// answerAccuracy; zero rounds give 0.
		val answerAccuracy = if (questionNo == 0) {
			0
		} else {
			DisplayUtils.percentage(questionNo, correctCount)
		}
		
		val title = ""+ getQuestionNumberText(requireContext(), roundsCount, roundNo)
		val captionText = getString(R.string.stats_success_rate, answerAccuracy)
		        
		// Set up the title
		requireActivity().setTitle(title)
        (requireActivity() as AppCompatActivity).supportActionBar?.subtitle = captionText
	}

    /**
     * Stops listening and the periodic refresh while the screen is hidden.
     */
    override fun onPause() {
		super.onPause()
		pitchDetector.stop()
		updateExecutor?.shutdownNow()
		updateExecutor = null

		// Update exercise duration in DB
        val endDate = Date()
        // Seconds since the last onResume, truncated, so 1999 ms counts as 1; this relies on
        // resumeTime having been set there.
        val durationSeconds = ((endDate.time - resumeTime!!.time) / 1000).toInt()
		val result = exerciseResult
		if (result != null) {
            var updatedDuration = durationSeconds
            // Time accumulates over visits: 90 new seconds on a stored 120 gives 210.
            if (result.duration != null) {
                updatedDuration += result.duration!!
            }
            result.duration = updatedDuration
            val db = ExerciseDatabase.getInstance(requireContext())
			db.updateResult(result)
		}
	}

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance(requireContext()).logScreenView("TrainingSingFragment")

        pitchDetector.start()

        // Rebuilds the refresh that onPause stopped, but only while an answer is being taken.
        if (state == QuizState.ANSWERING && updateExecutor == null) {
            updateExecutor = Executors.newScheduledThreadPool(1)
            updateExecutor!!.scheduleAtFixedRate(UiTask(this, 3), 0, 100, TimeUnit.MILLISECONDS)
        }

        // resumeTime is set only when an exercise is loaded; onPause unwraps it.
        if (exercise != null) {
            resumeTime = Date()
        }
    }

    /**
     * Plays the starting note and arms a timeout; any earlier timeout is cancelled first.
     */
    @Synchronized
    fun startAnswering() {
        if (timeoutExecutor != null) {
            // cancel(false) does not interrupt a timeout task that has already started.
            timeoutTask!!.cancel(false)
            timeoutExecutor!!.shutdown()
        }
        // Set before the note plays so that pitch readings of the played note are not stored as
        // the user's samples.
        recording = true
        SoundManager.getInstance(requireContext()).soundLoader.stop(noteListener)
        noteListener = SoundManager.getInstance(requireContext()).soundLoader.play(question!!.answerNote)
        timeoutExecutor = Executors.newScheduledThreadPool(1)
        // UiTask 9 fires 3000 ms after the note starts; shutdown lets this delayed task still run.
        timeoutTask = timeoutExecutor!!.schedule(UiTask(this, 9), 3000, TimeUnit.MILLISECONDS)
        timeoutExecutor!!.shutdown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The detector is shared, so the listener is cleared only if another instance has not
        // already replaced it.
        if (pitchDetector.settings.listener === this) {
            pitchDetector.settings.listener = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(SAVED_INSTANCE_STATE_EXERCISE_ID, exercise!!.exerciseId)
        outState.putSerializable(SAVED_INSTANCE_STATE_STATE, state)
        outState.putInt(SAVED_INSTANCE_STATE_CORRECT_COUNT, correctCount)
        outState.putInt(SAVED_INSTANCE_STATE_ROUND_NO, roundNo)
        // Saved only when set; onCreate checks containsKey, so an unanswered round comes back as
        // null.
        if (lastAnswerCorrect != null) {
            outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_ANSWER_CORRECT, lastAnswerCorrect)
        }
        outState.putInt(SAVED_INSTANCE_STATE_ANSWER_ACCURACY, answerAccuracy)
        outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_QUESTION, question)
        outState.putSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE, exerciseDate)
        outState.putSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT, resultReport)
        // Only the result id is saved; onCreate reloads the row from the database.
        if (exerciseResult != null) {
            outState.putLong(SAVED_INSTANCE_DB_CURR_RESULT, exerciseResult!!.id)
        }
    }
}
