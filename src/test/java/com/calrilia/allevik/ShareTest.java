/*
 * Drives a whole share flow with native graphics. It saves one interval exercise result in the
 * database, opens the statistics sessions tab, long-presses the first session and takes the first
 * menu item to reach ShareFragment. Preview bitmaps are then compared to check that choosing a
 * background and turning on details each redraw the image. Share is pressed, and the test checks
 * the JPEG written under the app's files directory and the chooser intent that wraps a send
 * intent. settle is called after each screen change that starts a statistics load, because that
 * load runs on a separate thread.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;
import java.util.List;

import allevik.data.ExerciseDatabase;
import app.allevik.theory.Interval;
import app.exercise2.ExerciseType;
import app.share.ShareFragment;
import app.statistics.StatisticsLoader;
import app.training.ScoreBoard;

/** Sharing a session result (J17): sessions tab, share item, background and details, Share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Idles the main looper, waits up to ten seconds for the statistics loader thread, then idles
     * again so work the thread posted back reaches the views. A null thread means no load is
     * running, so only the idling happens.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread loader = StatisticsLoader.getInstance().loaderThread;
        if (loader != null) {
            loader.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable. Copying gives the snapshot its own pixels,
     * so later redraws cannot change a preview taken earlier and the sameAs comparisons stay
     * meaningful.
     */
    private static Bitmap preview(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void shareWritesTheImageAndSendsItThroughTheChooser() throws Exception {
        // Clearing the singleton makes getInstance build the database against this test's
        // application instead of one left from an earlier test.
        ExerciseDatabase.instance = null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ShadowLooper.idleMainLooper();
        ExerciseDatabase db = ExerciseDatabase.getInstance(activity);
        // The first interval exercise becomes the owner of the saved result, so this query must
        // return at least one row.
        List<DBExercise> exercises = db.queryExercises(ExerciseType.INTERVALS, false, false, null);
        ScoreBoard board = new ScoreBoard();
        // Two right answers and one wrong one give the saved session a tally that the details
        // switch later draws.
        board.record(new Interval(3), true);
        board.record(new Interval(3), true);
        board.record(new Interval(4), false);
        DBExerciseResult result = db.saveResult(activity, exercises.get(0).getId(), new Date(), board, null);
        // The duration is set after saving and written back with updateResult, so the stored row
        // has it when the sessions list reads it.
        result.setDuration(95);
        db.updateResult(result);

        activity.findViewById(R.id.buttonStatistics).performClick();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Selecting the sessions tab starts another load, so the test settles again before reading
        // rows.
        settle();
        ListView sessions = activity.findViewById(R.id.listView);
        sessions.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ShareFragment);

        // background choice: the third picture is highlighted and drawn
        ImageView image = activity.findViewById(R.id.shareImage);
        Bitmap first = preview(image);
        activity.findViewById(R.id.smallImageBuiltin3).performClick();
        assertEquals(ShareFragment.HIGHLIGHT_COLOR, ((ColorDrawable) activity.findViewById(R.id.smallImageBuiltin3).getBackground()).getColor());
        // An unselected thumbnail's background colour is 0, fully transparent, so only the chosen
        // picture carries the highlight.
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.smallImageBuiltin1).getBackground()).getColor());
        Bitmap third = preview(image);
        assertFalse(first.sameAs(third));

        // details switch: the tallies are drawn on the same background
        activity.findViewById(R.id.shareSwitchDetails).performClick();
        // The comparison is against the same background without details, so any difference comes
        // from the drawn tallies.
        assertFalse(third.sameAs(preview(image)));

        activity.findViewById(R.id.btnShare).performClick();
        File jpeg = new File(activity.getFilesDir(), "images/myeartrining_screeshot.jpg");
        assertTrue(jpeg.isFile());
        byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        // The saved JPEG is decoded and must be as wide as the on-screen preview, so the file is
        // written at preview size.
        assertEquals(third.getWidth(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI's authority must equal the provider authority from resources, so receivers
        // resolve it through that provider.
        assertEquals(activity.getString(R.string.socialshare_provider_authorities), stream.getAuthority());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/jpeg", send.getType());

        // back from the chooser, the chosen background stays
        main.pause().resume();
        // After a pause and resume the third thumbnail is still highlighted, so the background
        // choice survives the round trip to the chooser.
        assertEquals(ShareFragment.HIGHLIGHT_COLOR, ((ColorDrawable) activity.findViewById(R.id.smallImageBuiltin3).getBackground()).getColor());
    }
}
