/*
 * Shows one lesson of a topic as a vertical column of views built in code. onCreate reads the
 * topic and the lesson index, from the fragment arguments on first creation or from the saved
 * bundle after recreation, and looks up the lesson in LessonContent.lessonsByTopic;
 * onSaveInstanceState writes the same two keys back. onCreateView must run after onCreate because
 * it reads that lesson: it adds a header, then turns each lesson item into text, an image, a
 * button layout, or a notated interval or chord. Notated items are drawn with NotationRenderer
 * into a NotationView whose clickable regions carry ScheduleClickListener objects holding the
 * notes to play. onResume logs the screen and sets the action bar title and subtitle.
 */
package app.learn;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;
import com.calrilia.notationlib.NotationView;

import app.listeners.ClickDispatcher;
import app.notation.element.BarLine;
import app.notation.element.Clef;
import app.proxy.ContextUtils;
import app.util2.AnalyticsTracker;
import display.DisplayUtils;
import music.theory.Chord;
import music.theory.Interval;
import music.theory.Interval2;
import music.theory.IntervalQuality;
import music.theory.Note;
import music.theory.NoteDuration;
import notation.Measure;
import notation.NotationRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonFragment extends Fragment {

	/**
	 * Set in onCreate; used for the lesson lookup, the analytics key and the activity title, and
	 * saved across recreation.
	 */
	public LessonTopic topic;
	public LessonSection lesson;
	/**
	 * Zero-based position in the topic's lesson list; the header shows it one-based, so index 0
	 * reads "LESSON 1".
	 */
	public int lessonIndex;
	/**
	 * Column inside the inflated layout that receives every generated view, in item order.
	 */
	public LinearLayout container;

	public LessonFragment() { }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Required for onCreateOptionsMenu to be called; that method clears the menu, so this
		// screen shows no menu items.
		setHasOptionsMenu(true);

		// Both sources use the same two keys, which onSaveInstanceState writes below.
		if (savedInstanceState == null) {
			topic = (LessonTopic) getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
			lessonIndex = getArguments().getInt("SAVED_INSTANCE_LEARN_LESSON");
		} else {
			topic = (LessonTopic) savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
			lessonIndex = savedInstanceState.getInt("SAVED_INSTANCE_LEARN_LESSON");
		}

		// lessonIndex must be a valid position in the list stored for this topic.
		lesson = (LessonSection) ((List) LessonContent.lessonsByTopic.get(topic)).get(lessonIndex);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.learn_lesson_fragment, container, false);
		this.container = (LinearLayout) view.findViewById(R.id.lessonContainer);

		TextView label = new TextView(getContext());
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setText("LESSON " + (lessonIndex + 1));
		this.container.addView(label);

		label = new TextView(getContext());
		label.setText(lesson.titleRes);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		label.setPadding(0, 0, 0, DisplayUtils.dpToPx(15, getContext()));
		label.setTextColor(Color.parseColor("#ff8800"));
		this.container.addView(label);

		// add the lesson items that represent the content
		// one flag for the hint, shared by intervals and chords
		boolean clickHintAdded = false;
		// Views are appended in the order of lesson.items; an item matching none of the branches
		// below adds nothing.
		for (int i = 0; i < lesson.items.length; i++) {
			ContextUtils item = lesson.items[i];
			if (item instanceof TextEntry) {
				TextEntry textEntry = (TextEntry) item;
				TextView view1 = new TextView(getContext());
				view1.setText(textEntry.textRes);
				this.container.addView(view1);
			} else if (item instanceof DrawableEntry) {
				DrawableEntry imageEntry = (DrawableEntry) item;
				ImageView view1 = new ImageView(getContext());
				view1.setImageResource(imageEntry.drawableRes);
				this.container.addView(view1,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								getResources().getDimensionPixelSize(R.dimen.learn_image_notation_height_1)));
			} else if (item instanceof PageBreakEntry) {
				// Inflated with no parent, so its size and margins come only from the params built
				// below.
				View view1 = inflater.inflate(R.layout.learn_lessons_musictheory_app, null, false);
				// when adding a view to container with layout, we need to create params for it
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DisplayUtils.dpToPx(300, getContext()), DisplayUtils.dpToPx(60, getContext()));
				// center the layout
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// add space around it
				params.bottomMargin = DisplayUtils.dpToPx(20, getContext());
				params.topMargin = DisplayUtils.dpToPx(10, getContext());
				view1.setOnClickListener(new ClickDispatcher(this, 3));
				this.container.addView(view1, params);
			} else if (item instanceof IntervalEntry) {
				// Because the flag is shared, a lesson with intervals followed by chords shows
				// only the interval hint, placed before the first interval.
				if (!clickHintAdded) {
					label = new TextView(getContext());
					label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					label.setText("click on the interval to hear it");
					label.setTypeface(label.getTypeface(), Typeface.ITALIC);
					label.setPadding(0,
							DisplayUtils.dpToPx(15, getContext()), 0,
							DisplayUtils.dpToPx(10, getContext()));
					label.setGravity(Gravity.CENTER_HORIZONTAL);
					this.container.addView(label,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					clickHintAdded = true;
				}

				// This count must be a key in Interval.stepsByHalftones. Both the second note
				// here and the label text below read that same entry.
				int halftones = ((IntervalEntry) item).semitones;
				// intervals
				NotationRenderer doc = new NotationRenderer();
				doc.initScore(1, getContext());
				Clef clef = doc.addClef(music.theory.Clef.TREBLE, 0);
				// The arguments follow the same letter, octave, accidental order used when the
				// upper note is rebuilt below.
				Note start = new Note(
						1,
						4,
						0,
						NoteDuration.QUARTER);
				Note finish = ((Interval2) app.allevik.theory.Interval.stepsByHalftones.get(halftones)).getNoteAbove(start);
				// Rebuilt as a quarter note, so both notes share one duration whatever
				// getNoteAbove returned.
				finish = new Note(
						finish.letter,
						finish.octave,
						finish.accidental,
						NoteDuration.QUARTER);
				// Clickable regions and the style scale are set on this measure object.
				Measure score = (Measure) doc.scoreView;

				List<Note> notesIntervals = new ArrayList<>();

				List<List<Note>> playbackData;

				score.style.setScale(1);

				// a unison gets a single bar, other intervals get ascending, descending and harmonic bars
				if (halftones == 0) {
					// Both notes go into one bar; playback is two steps, [[start], [finish]],
					// registered with tag 0.
					doc.addNote(start, null, false, true);
					doc.addNote(finish, null, false, true);
					BarLine bar = new BarLine();
					((Measure) doc.scoreView).addItem(bar, 0);

					notesIntervals.add(start);

					List<Note> notesInParallel1 = new ArrayList<>();
					notesInParallel1.add(finish);

					// add the notes to be played
					playbackData = new ArrayList<>();
					playbackData.add(notesIntervals);
					playbackData.add(notesInParallel1);

					// The region runs from the clef to the only bar line, covering the whole bar.
					score.addClickable(
							clef,
							bar,
							new ScheduleClickListener(this, playbackData, 0)
					);
				} else {
					// Three bars follow: ascending (start then finish), descending (finish then
					// start), then both notes as a chord.
					doc.addNote(start, null, false, true);
					doc.addNote(finish, null, false, true);
					BarLine bar1 = new BarLine();
					((Measure) doc.scoreView).addItem(bar1, 0);
					doc.resetAccidentals();

					doc.addNote(finish, null, false, true);
					doc.addNote(start, null, false, true);
					BarLine bar2 = new BarLine();
					((Measure) doc.scoreView).addItem(bar2, 0);
					doc.resetAccidentals();

					notesIntervals.add(start);
					notesIntervals.add(finish);
					doc.addChord(notesIntervals, new Integer[]{null}, 0.5f);
					BarLine bar3 = new BarLine();
					((Measure) doc.scoreView).addItem(bar3, 0);

					// Ascending holds [[start], [finish]], descending holds the same two inner
					// lists reversed, and the harmonic case one list [[start, finish]]; the inner
					// lists are shared, not copied.
					List<Note> notes1 = new ArrayList<>();
					notes1.add(start);
					List<Note> notes2 = new ArrayList<>();
					notes2.add(finish);
					List<List<Note>> notesAscending = new ArrayList<>();
					notesAscending.add(notes1);
					notesAscending.add(notes2);

					List<List<Note>> notesDescending = new ArrayList<>();
					notesDescending.add(notes2);
					notesDescending.add(notes1);

					List<List<Note>> notesParallel = new ArrayList<>();

					List<Note> notesInParallel1 = new ArrayList<>();
					notesInParallel1.add(start);
					notesInParallel1.add(finish);
					notesParallel.add(notesInParallel1);

					// Each region spans the items between two markers: clef to bar1 ascending,
					// bar1 to bar2 descending, bar2 to bar3 harmonic, with tags 1, 2 and 3.
					score.addClickable(clef, bar1, new ScheduleClickListener(this, notesAscending, 1));
					score.addClickable(bar1, bar2, new ScheduleClickListener(this, notesDescending, 2));
					score.addClickable(bar2, bar3, new ScheduleClickListener(this, notesParallel, 3));
				}

				NotationView notationView = new NotationView(getContext());
				notationView.notation = score;
				notationView.startY = getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_size);
				this.container.addView(notationView,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_height)));

				TextView label1 = new TextView(getContext());
				label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// Label shape, for halftones 7: "<localized name> (<display name>) - 7 semitones".
				Interval2 interval = (Interval2) app.allevik.theory.Interval.stepsByHalftones.get(halftones);
				label1.setText(
						DisplayUtils.format(interval.getLocalizedName(getContext(), Locale.getDefault()), true) +
								" (" + interval.getDisplayName(getContext()) + ") - " +
								halftones + " semitones");
				label1.setPadding(0,
						DisplayUtils.dpToPx(10, getContext()), 0,
						DisplayUtils.dpToPx(20, getContext()));
				label1.setGravity(Gravity.CENTER_HORIZONTAL);
				this.container.addView(label1,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (item instanceof ChordEntry) {
				if (!clickHintAdded) {
					label = new TextView(getContext());
					label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					label.setText("click on the chord to hear it");
					label.setTypeface(label.getTypeface(), Typeface.ITALIC);
					label.setPadding(0,
							DisplayUtils.dpToPx(15, getContext()), 0, DisplayUtils.dpToPx(10, getContext()));
					label.setGravity(Gravity.CENTER_HORIZONTAL);
					this.container.addView(label,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					clickHintAdded = true;
				}

				ChordEntry chordEntry = (ChordEntry) item;
				String chord = chordEntry.chord;
				// inversion of the chord, applied only when greater than 0
				int inv = chordEntry.inversion;

				List<Interval2> intervals = new ArrayList<>();
				// Each match is an optional + or -, one word character, then one or more digits;
				// characters between matches are skipped, so "M3 P5" yields "M3" and "P5", and an
				// empty string yields no intervals and a chord of the root alone.
				Pattern p = Pattern.compile("[\\+\\-]?\\w\\d+");
				Matcher m = p.matcher(chord);
				while (m.find()) {
					intervals.add(Interval2.parse(1, chord.substring(m.start(), m.end())));
				}
				ArrayList<Interval2> intervals1 = new ArrayList<>();
				// add base - unison P1
				intervals1.add(new Interval2(
						Interval.UNISON,
						IntervalQuality.PERFECT,
						1));
				intervals1.addAll(intervals);
				// The unison comes first, so the chord's notes start with the root, followed by
				// the parsed intervals in string order.
				Chord chord1 = new Chord(intervals1);
				if (inv > 0) {
					// The inverted chord replaces the original, so both bars and playback use the
					// inverted notes.
					chord1 = chord1.getInversion(inv);
				}

				// All notes are built upward from C4.
				List<Note> notes = chord1.getNotes(Note.C4);

				NotationRenderer doc = new NotationRenderer();
				doc.initScore(1, getContext());
				Measure score = (Measure) doc.scoreView;
				score.style.setScale(1);
				Clef clef = doc.addClef(music.theory.Clef.TREBLE, 0);
				clef.spacingAfter = .5f;
				// The first bar shows the notes stacked; the loop below then writes the same notes
				// one by one in the second bar, in the order getNotes returned.
				doc.addChord(notes, new Integer[]{null}, 0f);

				BarLine bar1 = new BarLine();
				bar1.spacingBefore = .5f;
				((Measure) doc.scoreView).addItem(bar1, 0);
				for (Note note : notes) {
					doc.addNote(note, null, false, false);
				}
				BarLine bar2 = new BarLine();
				((Measure) doc.scoreView).addItem(bar2, 0);

				// Unlike intervals, both regions receive the same flat note list; only the tags 4
				// and 5 tell the block and the broken form apart.
				score.addClickable(clef, bar1, new ScheduleClickListener(this, notes, 4));
				score.addClickable(bar1, bar2, new ScheduleClickListener(this, notes, 5));

				NotationView notationView = new NotationView(getContext());
				notationView.notation = score;
				notationView.startY = getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_size);

				this.container.addView(notationView,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_height)));

				TextView label1 = new TextView(getContext());
				label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// The chord label is taken as is from the entry, not derived from the parsed
				// intervals.
				label1.setText(chordEntry.label);
				label1.setPadding(0,
						DisplayUtils.dpToPx(10, getContext()), 0,
						DisplayUtils.dpToPx(20, getContext()));
				label1.setGravity(Gravity.CENTER_HORIZONTAL);
				this.container.addView(label1,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The key joins the literal prefix, topic key, "-" and lesson key: topic "a" and lesson
		// "b" give "LessonFragmenta-b".
		AnalyticsTracker.getInstance(getContext()).logScreenView("LessonFragment" + topic.key + "-" + lesson.key);

		// The cast below requires the host to be an AppCompatActivity with a support action bar.
		getActivity().setTitle(topic.titleRes);
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(lesson.titleRes);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Same keys that onCreate reads back when the fragment is recreated.
		outState.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
		outState.putInt("SAVED_INSTANCE_LEARN_LESSON", lessonIndex);
	}

}
