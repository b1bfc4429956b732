/*
 * Robolectric tests of the lessons screens: Home's lessons button, the topic cards, a topic's
 * lesson list, lesson pages whose notation plays sound when tapped, a lesson's exercise, and the
 * paid lock on topics. Each test opens its own activity in try-with-resources, and the @Before
 * method clears the database and sound singletons so no state carries over between tests. Sound is
 * checked on the SamplePlayer's first buffer, whose length in samples shows how many notes were
 * queued and how far apart. Progress is checked after writing scores through the database's
 * saveResult. The static navigation helpers are also used by IntervalSongsTest.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.allevik.inappbilling.UpgradeActivity;
import com.calrilia.notationlib.NotationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import allevik.data.ExerciseDatabase;
import app.learn.LessonContent;
import app.learn.LessonFragment;
import app.learn.LessonsListFragment;
import app.learn.TopicsListFragment;
import app.sound.SamplePlayer;
import app.sound.SoundManager;
import app.training.ExerciseStartDialog;
import app.training.ScoreBoard;
import app.training.TrainingIdentFragment;
import notation.ClickableItem;
import prefs.PreferencesUtils;

/** Lessons (J18): Home's lessons button, topics, a topic's lessons, a lesson page, a lesson exercise. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LessonsTest {

    @Before
    public void freshSingletons() {
        // the database and sound singletons outlive a test under Robolectric; each test starts anew
        allevik.data.ExerciseDatabase.instance = null;
        app.sound.SoundManager.instance = null;
    }

    static Fragment current(MainActivity activity) {
        // Idles before reading the container, so a fragment replaced by the last click is already
        // committed.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    static TopicsListFragment openTopics(MainActivity activity) {
        // Idles first so Home has finished starting before its lessons button is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buttonCourses).performClick();
        return (TopicsListFragment) current(activity);
    }

    static LessonsListFragment openTopic(MainActivity activity, int topic) {
        // Topic cards are the children of cardsLayout in order, so the topic number is a child
        // index.
        openTopics(activity).cardsLayout.getChildAt(topic).performClick();
        return (LessonsListFragment) current(activity);
    }

    private static String topicStatus(TopicsListFragment topics, int topic) {
        return ((TextView) topics.cardsLayout.getChildAt(topic).findViewById(R.id.topicStatus)).getText().toString();
    }

    @Test
    public void lessonSetsReadFlagAndNotationTapPlaysInterval() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            LessonsListFragment lessons = openTopic(activity, 0);
            // row 9: minor and major third, with the notation of 3 and 4 semitones
            lessons.lessonsList.performItemClick(null, 8, 8);
            LessonFragment lesson = (LessonFragment) current(activity);
            // Opening a lesson stores its read flag, which the topic progress later counts.
            assertTrue(PreferencesUtils.getPreferences(activity).getBoolean("KEY_COURSE_LESSON_READ_int_smp_m3M3", false));

            tap(firstNotation(lesson), 0);
            SamplePlayer player = SoundManager.getInstance(activity).dataStore;
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
            // the first region plays the interval ascending: two notes a beat apart
            assertEquals(BEAT + SamplePlayer.SAMPLE_LENGTH, player.buffers.get(0).size);
            assertTrue(audible(player));
        }
    }

    @Test
    public void chordNotationPlaysChordThenItsNotes() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Topic 2's first lesson starts with a triad notation.
            openTopic(activity, 2).lessonsList.performItemClick(null, 0, 0);
            NotationView triad = firstNotation((LessonFragment) current(activity));
            SamplePlayer player = SoundManager.getInstance(activity).dataStore;
            tap(triad, 0);
            // Region 0 sounds all the triad's notes together, so the buffer is one note long.
            assertEquals(SamplePlayer.SAMPLE_LENGTH, player.buffers.get(0).size);
            assertTrue(audible(player));
            tap(triad, 1);
            // Region 1 plays the three notes one after another. The third starts two beats in,
            // giving 2 * BEAT + SAMPLE_LENGTH samples.
            assertEquals(2 * BEAT + SamplePlayer.SAMPLE_LENGTH, player.buffers.get(0).size);
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
        }
    }

    @Test
    public void theoryLessonPromoOpensStore() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // row 2: theory of intervals, which ends with the page-break promo
            openTopic(activity, 0).lessonsList.performItemClick(null, 1, 1);
            android.widget.LinearLayout container = ((LessonFragment) current(activity)).container;
            // The last child of the lesson's container is the promo. Clicking it opens a
            // market-scheme URI.
            container.getChildAt(container.getChildCount() - 1).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market", intent.getData().getScheme());
        }
    }

    /**
     * Samples in one beat at 120 beats per minute, that is, half a second. For example, a
     * SAMPLE_RATE of 44100 gives 22050.
     */
    private static final int BEAT = SamplePlayer.SAMPLE_RATE * 60 / 120;

    private static NotationView firstNotation(LessonFragment lesson) {
        // Returns the first NotationView among the lesson container's children, in child order.
        for (int i = 0; ; i++) {
            View child = lesson.container.getChildAt(i);
            if (child instanceof NotationView) return (NotationView) child;
        }
    }

    /** Lays the notation out as drawn and touches the middle of its click region. */
    private static void tap(NotationView notation, int region) {
        // Drawing into a bitmap the notation's own size gives its items the bounds that the tap
        // position is taken from.
        notation.draw(new Canvas(Bitmap.createBitmap(notation.getWidth(), notation.getHeight(), Bitmap.Config.ARGB_8888)));
        ClickableItem item = notation.notation.clickables.get(region);
        // x lies midway between the item's right edge and its target's left edge, and y is at the
        // owner's vertical centre.
        float x = (item.item.bounds.right + item.target.bounds.left) / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as a tap on that region.
        notation.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, item.owner.bounds.centerY(), 0));
        notation.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, item.owner.bounds.centerY(), 0));
    }

    private static boolean audible(SamplePlayer player) {
        short[] samples = player.buffers.get(0).buffer;
        // Sound is present if any sample within the used size of the first buffer is nonzero.
        // Samples past that size are not looked at.
        for (int i = 0; i < player.buffers.get(0).size; i++) if (samples[i] != 0) return true;
        return false;
    }

    @Test
    public void topicProgressFollowsReadLessonsAndPassedExercises() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TopicsListFragment topics = openTopics(activity);
            // Nothing has been read or passed yet, so the first topic shows 0%.
            assertEquals("0%", topicStatus(topics, 0));

            // one lesson read, one lesson exercise passed (90%), one failed (80%): 2 of 19 lessons
            topics.cardsLayout.getChildAt(0).performClick();
            ((LessonsListFragment) current(activity)).lessonsList.performItemClick(null, 0, 0);
            ExerciseDatabase db = ExerciseDatabase.getInstance(activity);
            // Nine of ten correct gives 90% for the perfect-intervals exercise, and eight of ten
            // gives 80% for the thirds exercise.
            saveResult(activity, db.findByLearnModeId(LessonContent.INT_SMP_Pall).getId(), 9);
            saveResult(activity, db.findByLearnModeId(LessonContent.INT_SMP_m3M3).getId(), 8);
            // Pops the open lesson page, back to the lesson list, which is rebuilt with the new
            // scores.
            activity.getSupportFragmentManager().popBackStackImmediate();
            android.widget.ListView list = ((LessonsListFragment) current(activity)).lessonsList;
            // Rows 3 and 9 are the two exercises, each showing its success rate.
            assertEquals("90%", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txtViewSuccessRate)).getText().toString());
            assertEquals("80%", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.txtViewSuccessRate)).getText().toString());
            activity.getSupportFragmentManager().popBackStackImmediate();
            topics = (TopicsListFragment) current(activity);
            // Only the read lesson and the 90% exercise count. 2 / 19 is about 10.5%, shown as
            // 10%, and the progress bar gets 10.
            assertEquals("10%", topicStatus(topics, 0));
            assertEquals(10, ((android.widget.ProgressBar) topics.cardsLayout.getChildAt(0).findViewById(R.id.progressBar)).getProgress());
        }
    }

    private static void saveResult(MainActivity activity, long exerciseId, int correctOfTen) {
        ScoreBoard board = new ScoreBoard();
        // Records ten answers. The first correctOfTen use interval 7 and are marked correct; the
        // rest use interval 5 and are marked wrong. For example, 9 gives nine correct and one
        // wrong.
        for (int i = 0; i < 10; i++) board.record(new app.allevik.theory.Interval(i < correctOfTen ? 7 : 5), i < correctOfTen);
        // Saves the board against the exercise with the current date, as finishing a training
        // session would.
        ExerciseDatabase.getInstance(activity).saveResult(activity, exerciseId, new Date(), board, null);
    }

    @Test
    public void lessonExerciseStartsTraining() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // row 4: the exercise on perfect intervals
            openTopic(activity, 0).lessonsList.performItemClick(null, 3, 3);
            ShadowLooper.idleMainLooper();
            ExerciseStartDialog dialog = (ExerciseStartDialog) activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
            // The start dialog holds the exercise that the database links to the perfect-intervals
            // lesson.
            assertEquals(ExerciseDatabase.getInstance(activity).findByLearnModeId(LessonContent.INT_SMP_Pall).getId(),
                    (Long) dialog.exercise.exerciseId);
            dialog.getDialog().findViewById(R.id.btnStartExercise).performClick();
            // Pressing start replaces the main fragment with the interval identification training.
            assertTrue(current(activity) instanceof TrainingIdentFragment);
        }
    }

    @Test
    public void lockedTopicOpensUpgradeForUnpaidUser() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TopicsListFragment topics = openTopics(activity);
            // For an unpaid user, the second topic card shows its paid marker.
            assertEquals(View.VISIBLE, topics.cardsLayout.getChildAt(1).findViewById(R.id.topicPaid).getVisibility());
            topics.cardsLayout.getChildAt(1).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
            // The click starts UpgradeActivity and leaves the topics screen in place.
            assertTrue(current(activity) instanceof TopicsListFragment);
        }
    }

    @Test
    public void advancedTopicOpensForPremiumUser() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            // The premium flag is saved before the topics open, so the cards are built already
            // unlocked.
            purchase.PurchaseUtils.saveBoolean(activity, "KEY_PREMIUM_UPGRADE_STATUS", true);
            TopicsListFragment topics = openTopics(activity);
            View card = topics.cardsLayout.getChildAt(1);
            assertEquals(View.GONE, card.findViewById(R.id.topicPaid).getVisibility());
            assertEquals("0%", topicStatus(topics, 1));
            card.performClick();
            LessonsListFragment lessons = (LessonsListFragment) current(activity);
            assertEquals(app.learn.LessonTopic.INTERVALS_ADVANCED, lessons.topic);
            // The advanced-intervals list shows every lesson that LessonContent lists for that
            // topic.
            assertEquals(LessonContent.lessonsByTopic.get(app.learn.LessonTopic.INTERVALS_ADVANCED).size(), lessons.lessonsList.getAdapter().getCount());
            // No activity was started, so the upgrade screen was not shown.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }
}
