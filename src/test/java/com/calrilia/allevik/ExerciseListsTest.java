/*
 * Robolectric tests that drive MainActivity from Home's Exercises button through the group tabs, a
 * group's type list and a type's exercise list, then check rows, menus, dialogs, started intents,
 * preferences and database rows. Each test gets a fresh activity from start() and closes it in
 * stop(), and the database handle is taken from that activity. The private helpers copy user
 * steps, and every step ends by idling the main looper so that queued fragment transactions,
 * dialogs and list updates finish before anything is asserted. Sessions and custom exercises are
 * written straight into the database before the screens are opened, so the lists load them when
 * they are built.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;
import com.calrilia.allevik.inappbilling.UpgradeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import allevik.data.ExerciseDatabase;
import allevik.data.ExerciseFactory;
import app.exercise.ExerciseGroupTabsFragment;
import app.exercise.ExerciseTypeListFragment;
import app.exercise2.ExerciseType;
import app.exercise4.ExerciseListFragment;
import app.exercise4.ExerciseListItem;
import app.exercise4.ExerciseSortDialogFragment;
import app.listeners.HelpFragment;
import app.settings2.FirstRunSettingsDialog;
import prefs.PreferencesUtils;

/** J4, J5, J7 (delete), J8: from Home's Exercises button to the groups, types and exercise lists. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListsTest {

    /**
     * Tab positions in the group pager. The same number selects the tab, builds the "f"+position
     * tag of its page and is the value stored as the active tab.
     */
    private static final int STANDARD = 0, SOLFEGE = 2, THEORY = 4;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ExerciseDatabase db;

    @Before
    public void start() {
        // setup() runs create, start and resume, so Home's views exist before any test clicks
        // them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Taken after the activity is built, so the instance is opened with the activity's
        // context.
        db = ExerciseDatabase.getInstance(activity);
    }

    @After
    public void stop() {
        controller.close();
    }

    @Test
    public void groupTabsListTheirTypesAndRememberTheTab() {
        ExerciseGroupTabsFragment tabs = openGroups();
        ExerciseTypeListFragment standard = typePage(tabs, STANDARD);
        // The standard group shows six types, and intervals is the first row.
        assertEquals(6, standard.getListView().getCount());
        assertEquals(activity.getString(R.string.exercise_type_intervals_ident), rowText(standard.getListView(), 0, R.id.title));

        ExerciseTypeListFragment solfege = typePage(tabs, SOLFEGE);
        assertEquals(3, solfege.getListView().getCount());
        assertEquals(activity.getString(R.string.exercise_type_solfege_single_note_ident), rowText(solfege.getListView(), 0, R.id.title));
        // Selecting a tab stores its position. The -1 default makes a missing key fail the check
        // instead of matching tab 0.
        assertEquals(SOLFEGE, prefs().getInt("KEY_EXERCISE_GROUP_ACTIVE_TAB", -1));

        back();
        // Going back to Home and opening the groups again restores the stored tab, so the pager
        // opens on the solfege page.
        assertEquals(SOLFEGE, openGroups().viewPager.getCurrentItem());
    }

    @Test
    public void theoryPromoRowOpensTheStore() {
        ListView list = typePage(openGroups(), THEORY).getListView();
        // The store promo is the last row of the theory page. Clicking it starts an ACTION_VIEW
        // intent to a market details URI.
        click(list, list.getCount() - 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void typeListsItsExercisesWithTheirLastScore() {
        DBExercise played = builtIn(ExerciseType.INTERVALS).get(1);
        // One session with 3 correct and 1 incorrect gives 3 / (3 + 1) = 75%, which becomes this
        // exercise's last score.
        addSession(played, 3, 1);

        ExerciseListFragment list = openType(STANDARD, 0);
        assertEquals(builtIn(ExerciseType.INTERVALS).size(), list.exerciseListView.getCount());
        // The row is found by exercise id, so the test holds whatever order the list uses.
        int row = rowOf(list, played.getId());
        assertEquals("75%", rowText(list.exerciseListView, row, R.id.textViewLastScore));
        assertFalse(rowText(list.exerciseListView, row, R.id.textViewLastDate).isEmpty());
        assertFalse(rowText(list.exerciseListView, row, R.id.title).isEmpty());
        // Takes whichever of rows 0 and 1 is not the played one. That exercise has no session, so
        // its score cell is empty.
        assertEquals("", rowText(list.exerciseListView, row == 0 ? 1 : 0, R.id.textViewLastScore));
    }

    @Test
    public void sortDialogChangesAndRemembersTheOrder() {
        List<DBExercise> exercises = builtIn(ExerciseType.INTERVALS);
        DBExercise last = exercises.get(exercises.size() - 1);
        // One session gives the last exercise a sessions count of 1 while all others have 0, so
        // only it can reach the top when sorting by sessions count descending.
        addSession(last, 1, 0);

        ExerciseListFragment list = openType(STANDARD, 0);
        // Before sorting, the list starts with the first built-in exercise.
        assertEquals((long) exercises.get(0).getId(), exerciseIdAt(list, 0));
        // The help item is hidden on a standard type's list. Compare the solfege help test, where
        // it is visible.
        assertFalse(optionsMenu().findItem(R.id.menuitem_Help).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menuitem_sorting);
        idle();
        ExerciseSortDialogFragment dialog = (ExerciseSortDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("exerciseListSortDialog");
        dialog.sortTypeSpinner.setSelection(3); // sessions count
        dialog.sortOrderSpinner.setSelection(1); // descending
        dialog.requireView().findViewById(R.id.btnOK).performClick();
        idle();
        // The list fragment already on screen reorders without being reopened.
        assertEquals((long) last.getId(), exerciseIdAt(list, 0));

        back();
        // Two backs leave the exercise list and the group tabs. Reopening the type shows the sort
        // order was stored, not just kept in the fragment.
        back();
        assertEquals((long) last.getId(), exerciseIdAt(openType(STANDARD, 0), 0));
    }

    @Test
    public void deleteAsksThenArchivesTheExerciseAndDropsItsRow() {
        DBExercise mine = ExerciseFactory.createExercise("Mine", ExerciseType.INTERVALS, "1;0;1,2", 1, null);
        // Marked custom so the delete path shows a confirmation rather than the upgrade screen
        // that built-in exercises get.
        mine.setCustom(1);
        db.insertExercise(mine);

        ExerciseListFragment list = openType(STANDARD, 0);
        int rows = list.exerciseListView.getCount();
        contextMenu(list, rowOf(list, mine.getId()), R.string.general_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Deleting sets the archived flag to 1 and keeps the database row, while the list loses
        // the row at once.
        assertEquals(Integer.valueOf(1), db.getExerciseById(mine.getId()).getArchived());
        assertEquals(rows - 1, list.exerciseListView.getCount());
        assertEquals(-1, rowOf(list, mine.getId()));
    }

    @Test
    public void unpaidUserDeletingABuiltInExerciseGoesToUpgrade() {
        ExerciseListFragment list = openType(STANDARD, 0);
        long id = exerciseIdAt(list, 0);
        // The unpaid user's delete on a built-in row goes to UpgradeActivity, and the exercise
        // stays unarchived (0).
        contextMenu(list, 0, R.string.general_delete);
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(0), db.getExerciseById(id).getArchived());
    }

    @Test
    public void theoryExercisesAreNeverDeleted() {
        ExerciseListFragment list = openType(THEORY, 0);
        long id = exerciseIdAt(list, 0);
        contextMenu(list, 0, R.string.general_delete);
        // Theory rows answer delete with an alert whose message starts "Theory exercises", and
        // nothing is archived.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Theory exercises"));
        assertEquals(Integer.valueOf(0), db.getExerciseById(id).getArchived());
    }

    @Test
    public void solfegeAsksForToneNamesOnlyOnce() {
        openType(SOLFEGE, 0);
        FirstRunSettingsDialog dialog = (FirstRunSettingsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("TonalExercisesSettingsFirstRunDialogFragment");
        assertNotNull(dialog);
        // Picking numbers in the first-run dialog stores that the tonal info was shown. That flag
        // stops the dialog on the next open.
        dialog.btnNumbers.performClick();
        idle();
        assertTrue(prefs().getBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", false));

        back();
        back();
        openType(SOLFEGE, 0);
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag("TonalExercisesSettingsFirstRunDialogFragment"));
    }

    @Test
    public void solfegeHelpPageOpensTheArticle() {
        // Set beforehand so the first-run dialog does not open over the list this test uses.
        prefs().edit().putBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", true).commit();
        // Row 1 is the second solfege type. Its list shows the help item, which leads to
        // HelpFragment, whose article button opens an ACTION_VIEW link naming the solfege article.
        openType(SOLFEGE, 1);
        assertTrue(optionsMenu().findItem(R.id.menuitem_Help).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menuitem_Help);
        idle();
        Fragment help = current();
        assertTrue(help instanceof HelpFragment);
        help.requireView().findViewById(R.id.btnHelpArticle).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("article_solfege"));
    }

    // --- steps a user takes

    private ExerciseGroupTabsFragment openGroups() {
        // Home's Exercises button replaces the main container's fragment with the group tabs,
        // which current() then reads.
        activity.findViewById(R.id.buttonExercises).performClick();
        idle();
        return (ExerciseGroupTabsFragment) current();
    }

    private ExerciseTypeListFragment typePage(ExerciseGroupTabsFragment tabs, int group) {
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.exerciseGroupTabLayout);
        tabLayout.getTabAt(group).select();
        idle();
        // Robolectric does not lay views out on its own, so the tab view is measured and laid out
        // to let the pager create the selected page. The second idle lets that page's fragment
        // attach before it is looked up by tag.
        layout(tabs.requireView());
        idle();
        return (ExerciseTypeListFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + group);
    }

    private ExerciseListFragment openType(int group, int row) {
        click(typePage(openGroups(), group).getListView(), row);
        return (ExerciseListFragment) current();
    }

    private void click(ListView list, int position) {
        // Makes a row view from the adapter and clicks with id equal to position. This needs no
        // layout, so any row can be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void contextMenu(ExerciseListFragment list, int position, int titleRes) {
        ListView listView = list.exerciseListView;
        // Showing a context menu needs a real child view, so the list is laid out first. Only rows
        // inside the 720x1280 area exist as children; getChildAt subtracts the first visible
        // position to turn a list position into a child index.
        layout(listView.getRootView());
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        assertTrue(listView.showContextMenuForChild(row));
        idle();
        // The context menu shows up as an AlertDialog whose list items carry the menu titles. The
        // item is matched on its title text, and AssertionError is thrown if no title matches.
        Dialog menuDialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) menuDialog).getListView();
        String title = activity.getString(titleRes);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    private Menu optionsMenu() {
        // A fresh Menu from a PopupMenu is filled through the activity's options-panel callback,
        // so the visibility of each item reflects what the current fragments set.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private void back() {
        // Goes through the back dispatcher, so fragment callbacks and the back stack handle it as
        // a real back press would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    // --- what the user sees and what is stored

    private String rowText(ListView list, int position, int viewId) {
        // Builds a new row view from the adapter instead of reading a laid-out child, so it works
        // for rows outside the screen too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private long exerciseIdAt(ExerciseListFragment list, int position) {
        // The list's items are ExerciseListItem wrappers around the stored exercise.
        return ((ExerciseListItem) list.exerciseListView.getItemAtPosition(position)).getExercise().exerciseId;
    }

    private int rowOf(ExerciseListFragment list, long exerciseId) {
        for (int i = 0; i < list.exerciseListView.getCount(); i++) {
            if (exerciseIdAt(list, i) == exerciseId) return i;
        }
        // -1 when no row holds the id, which the delete test uses to show the row is gone.
        return -1;
    }

    private List<DBExercise> builtIn(ExerciseType type) {
        // Copies the query result into a new list that the tests index into.
        return new ArrayList<>(db.queryExercises(type, false, false, false));
    }

    private void addSession(DBExercise exercise, int correct, int incorrect) {
        DBExerciseResult result = new DBExerciseResult(null, exercise.getId(), new Date(), 60, null, null);
        db.exerciseResultDao.insert(result);
        // The detail row refers to its session by result.getId(), read after the session row is
        // inserted.
        db.exerciseResultDetailDao.insert(new DBExerciseResultDetail(null, result.getId(), "m3", correct, incorrect));
    }

    private SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(activity);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static void layout(View root) {
        // An exact 720x1280 size gives every laid-out list the same number of visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones the previous step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
