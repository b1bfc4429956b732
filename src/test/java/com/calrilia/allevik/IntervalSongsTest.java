/*
 * Robolectric tests of the interval songs list, reached through the lessons path: Home, first
 * topic, its lesson exercise, start, then the training menu's songs item. Each test builds its own
 * activity in try-with-resources, so it is closed even when an assertion fails. The tests check
 * that picking a song in the choice dialog stores its index under a key made from the signed
 * interval, that the list row then shows that song, and that a song of one's own is stored as
 * index -1 and listed first in the choice. They also check that a song link opens with
 * ACTION_VIEW. The navigation helpers are LessonsTest's static ones.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.songs.Song;
import app.songs.SongCatalog;
import app.songs.SongsFragment;
import app.training.ExerciseStartDialog;
import prefs.PreferencesUtils;

/** Interval songs (J19): the training menu's songs list, the song choice, own songs, song links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntervalSongsTest {

    @Before
    public void freshSingletons() {
        // the database and sound singletons outlive a test under Robolectric; each test starts anew
        allevik.data.ExerciseDatabase.instance = null;
        app.sound.SoundManager.instance = null;
    }

    /** Home → lessons → first topic → its first exercise → start → training menu → interval songs. */
    private static SongsFragment openSongs(MainActivity activity) {
        // Position 3 of the first topic's lesson list is a lesson exercise. Clicking it opens the
        // start dialog instead of a lesson page.
        LessonsTest.openTopic(activity, 0).lessonsList.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        ExerciseStartDialog start = (ExerciseStartDialog) activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        start.getDialog().findViewById(R.id.btnStartExercise).performClick();
        ShadowLooper.idleMainLooper();
        // clickMenuItem returns true only when the activity handled the item, so a missing songs
        // entry fails here.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuitem_interval_songs));
        return (SongsFragment) LessonsTest.current(activity);
    }

    /** The row of the interval in the songs list, as the list shows it now. */
    private static View row(SongsFragment songs, int intervalNo) {
        ListView list = songs.listView;
        // Interval n sits at list position n - 1. A new row view is built each time, so it
        // reflects the current song preferences.
        return list.getAdapter().getView(intervalNo - 1, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found under the view, or null if
        // there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Row of the open song-choice dialog. */
    private static View choiceRow(AlertDialog dialog, int position) {
        // The choice dialog's list is found by searching the window's views.
        ListView list = findList(dialog.getWindow().getDecorView());
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog latestDialog() {
        // Idles first so that the dialog the last click asked for is shown before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenSongShowsInList() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            SongsFragment songs = openSongs(activity);
            // Catalog songs are keyed by interval number, so 3 holds the ascending thirds. With
            // nothing chosen, the row shows the first of them.
            List<Song> thirds = (List<Song>) SongCatalog.songsByInterval.get(3);
            assertEquals(thirds.get(0).title, text(row(songs, 3), R.id.textViewSongTitle1));

            row(songs, 3).findViewById(R.id.textViewSongTitle1).performClick();
            AlertDialog dialog = latestDialog();
            // With nothing chosen yet, choice row 0 (catalog index 0) is the checked one.
            assertTrue(((RadioButton) choiceRow(dialog, 0).findViewById(R.id.radioButton)).isChecked());
            ((RadioButton) choiceRow(dialog, 2).findViewById(R.id.radioButton)).performClick();
            // Clicking a radio button stores the choice at once, before OK is pressed: position 2
            // gives index 2.
            assertEquals(2, PreferencesUtils.getPreferences(activity).getInt("KEY_INTERVAL_SONG_INDEX_3", 0));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(thirds.get(2).title, text(row(songs, 3), R.id.textViewSongTitle1));
            // The row shows the song's hint in parentheses under its title.
            assertEquals("(" + thirds.get(2).hint + ")", text(row(songs, 3), R.id.textViewSongDescr1));
        }
    }

    @Test
    public void ownSongIsSavedShownAndListedFirst() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            SongsFragment songs = openSongs(activity);
            // descending third: the second song of the row
            row(songs, 3).findViewById(R.id.textViewSongTitle2).performClick();
            // The neutral button of the choice dialog opens the form for a song of one's own.
            latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AlertDialog own = latestDialog();
            ((EditText) own.findViewById(R.id.editTextSongTitle)).setText("My song");
            ((EditText) own.findViewById(R.id.editTextSongNote)).setText("Me");
            ((EditText) own.findViewById(R.id.editTextSongHint)).setText("first two notes");
            own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            SharedPreferences prefs = PreferencesUtils.getPreferences(activity);
            // The descending third is keyed as -3, and an own song is stored as index -1.
            assertEquals(-1, prefs.getInt("KEY_INTERVAL_SONG_INDEX_-3", 0));
            assertEquals("My song", text(row(songs, 3), R.id.textViewSongTitle2));
            assertEquals("(first two notes)", text(row(songs, 3), R.id.textViewSongDescr2));

            // the own song is now the first row of the choice, checked; the catalog songs follow it
            row(songs, 3).findViewById(R.id.textViewSongTitle2).performClick();
            AlertDialog dialog = latestDialog();
            // The own song takes choice row 0 and is checked, because index -1 is the stored
            // choice.
            assertEquals("My song", text(choiceRow(dialog, 0), R.id.textViewSongTitle));
            assertTrue(((RadioButton) choiceRow(dialog, 0).findViewById(R.id.radioButton)).isChecked());
            ((RadioButton) choiceRow(dialog, 2).findViewById(R.id.radioButton)).performClick();
            assertEquals(1, prefs.getInt("KEY_INTERVAL_SONG_INDEX_-3", 0));
            // Dismissed without OK. The choice was already stored by the click, so the row still
            // changes.
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
            Song second = ((List<Song>) SongCatalog.songsByInterval.get(-3)).get(1);
            // Index 1 of the descending thirds is the catalog's second song.
            assertEquals(second.title, text(row(songs, 3), R.id.textViewSongTitle2));
        }
    }

    @Test
    public void songLinkOpensWithActionView() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            SongsFragment songs = openSongs(activity);
            row(songs, 1).findViewById(R.id.textViewSongTitle1).performClick();
            // The link view in choice row 0 belongs to the first song for interval 1, whose
            // videoLink becomes the intent's data.
            choiceRow(latestDialog(), 0).findViewById(R.id.textViewSongVideoLink).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            Song first = ((List<Song>) SongCatalog.songsByInterval.get(1)).get(0);
            assertEquals(first.videoLink, intent.getDataString());
        }
    }
}
