/*
 * Keeps the fragment of a ViewPager2's current page resumed with its menu visible, while capping
 * every other added page fragment at STARTED with its menu hidden. updateFragmentMaxLifecycle is
 * called by PageChangeDispatcher on page selection and scroll-state changes, and by
 * FragmentAdapterDataObserver on any adapter change. It works on the fragments, fragment manager
 * and item count held by the ExerciseGroupAdapter. selectedItemId remembers the last page applied,
 * so repeated calls for the same page do nothing unless the data changed.
 */
package app.pager2;

import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a_2;
import androidx.fragment.app.x0_2;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import collection.LongSparseArray;

import ads.AdHolder;

import adapter.StateAdapter;

import app.exercise.ExerciseGroupAdapter;

public final class FragmentMaxLifecycleEnforcer {

    public FragmentAdapterDataObserver adapterDataObserver;

    public PageChangeDispatcher pageChangeCallback;

    /**
     * Page applied by the last successful update. It is -1 until then, so the first update for any
     * page position proceeds.
     */
    public long selectedItemId;

    public final ExerciseGroupAdapter fragmentAdapter;
    public ViewPager2 viewPager;
    public StateAdapter stateAdapter;

    public FragmentMaxLifecycleEnforcer(ExerciseGroupAdapter fragmentAdapter) {
        this.fragmentAdapter = fragmentAdapter;
        selectedItemId = -1L;
    }

    /**
     * The RecyclerView must be the direct child of a ViewPager2. Any other parent, including null,
     * throws IllegalStateException with that parent in the message.
     */
    public static ViewPager2 getViewPager(RecyclerView v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewPager2) {
            return (ViewPager2) parent;
        }
        throw new IllegalStateException("Expected ViewPager2 instance. Got: ".concat(
                String.valueOf(parent)));
    }

    public final void updateFragmentMaxLifecycle(boolean dataSetChanged) {
        AdHolder adHolder = fragmentAdapter.adHolder;
        LongSparseArray fragments = fragmentAdapter.fragments;
        x0_2 fragmentManager = fragmentAdapter.fragmentManager;
        // Nothing is done when fragmentManager.M() is true, while the pager is not idle (scroll
        // state other than 0), or when there are no fragments or no items. A later page or data
        // event runs the update again.
        if (fragmentManager.M() || viewPager.getScrollState() != 0 || fragments.isEmpty() || fragmentAdapter.itemCount == 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < fragmentAdapter.itemCount) {
            // The page position itself is the key into the adapter's fragments, so that map must
            // be keyed by position.
            long itemId = currentItem;
            // Runs for a new page, or for the same page after a data change. Selecting page 3
            // after page 2 proceeds, while a second selection of page 3 with no data change
            // returns early.
            if (itemId != selectedItemId || dataSetChanged) {
                Fragment fragment = (Fragment) fragments.get(itemId);
                // If the current page's fragment is missing or not yet added, selectedItemId stays
                // unchanged, so the next call tries again.
                if (fragment != null) {
                    if (fragment.isAdded()) {
                        // Set before the loop because the loop compares each key against the new
                        // selection.
                        selectedItemId = itemId;
                        a_2 transaction = new a_2(fragmentManager);
                        Fragment primaryItem = null;
                        ArrayList arrayList = new ArrayList();
                        int i = 0;
                        // Every added fragment other than the selected one is passed to
                        // transaction.k with STARTED. The selected one is held back and handled
                        // after the loop.
                        while (i < fragments.size()) {
                            long id = fragments.keyAt(i);
                            Fragment resumedFragment = (Fragment) fragments.valueAt(i);
                            if (resumedFragment.isAdded()) {
                                if (id != selectedItemId) {
                                    transaction.k(resumedFragment, Lifecycle.State.STARTED);
                                    adHolder.getClass();
                                    ArrayList events = new ArrayList();
                                    Iterator iterator = ((CopyOnWriteArrayList) adHolder.callbacks).iterator();
                                    // any registered callback fails the expected type cast
                                    if (iterator.hasNext()) {
                                        iterator.next().getClass();
                                        throw new ClassCastException();
                                    }
                                    arrayList.add(events);
                                } else {
                                    primaryItem = resumedFragment;
                                }
                                // Only the selected page's fragment shows its menu.
                                resumedFragment.setMenuVisibility(id == selectedItemId);
                            }
                            i++;
                        }
                        // The selected fragment gets RESUMED last in the same transaction, after
                        // all STARTED entries.
                        if (primaryItem != null) {
                            transaction.k(primaryItem, Lifecycle.State.RESUMED);
                            adHolder.getClass();
                            ArrayList events = new ArrayList();
                            Iterator iterator = ((CopyOnWriteArrayList) adHolder.callbacks).iterator();
                            // any registered callback fails the expected type cast
                            if (iterator.hasNext()) {
                                iterator.next().getClass();
                                throw new ClassCastException();
                            }
                            arrayList.add(events);
                        }
                        // transaction.h runs only when entries were queued in transaction.a. The
                        // collected event lists are then dispatched in reverse order, so the
                        // selected fragment's list, added last, goes first.
                        if (!transaction.a.isEmpty()) {
                            transaction.h();
                            Collections.reverse(arrayList);
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                List events = (List) it.next();
                                adHolder.getClass();
                                AdHolder.dispatch(events);
                            }
                        }
                    }
                }
            }
        }
    }

}
