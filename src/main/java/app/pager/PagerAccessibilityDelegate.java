/*
 * Builds accessibility node info and events, and handles accessibility actions, for one of two
 * kinds of target chosen by the type field. Type 0 treats the target as a ViewPager: it reports
 * scrollability from the adapter's page count and offers scroll actions only in directions the
 * pager can move. Any other type treats the target as a RecyclerDelegateHolder: it forwards node
 * info and actions to that holder's default delegate, and lets a PreferenceHolder adapter set up
 * the item at the host's adapter position. The target is cast according to type alone, so a
 * mismatched pair fails with ClassCastException on the first callback.
 */
package app.pager;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.accessibility.AccessibilityNodeInfoWrapper;
import app.preference.PreferenceHolder;
import app.preference.RecyclerDelegateHolder;
import app.statistics.StatisticsPagerAdapter;

/**
 * Accessibility delegate for a ViewPager (type 0) or, for any other type,
 * for the items of a RecyclerView held together with its default delegate.
 */
public final class PagerAccessibilityDelegate extends androidx.core.view.b_2 {
    /**
     * Selects the behaviour: 0 for a ViewPager target, any other value for a
     * RecyclerDelegateHolder target.
     */
    public final int type;
    /**
     * Either a ViewPager or a RecyclerDelegateHolder, depending on type; it is cast, not checked.
     */
    public final Object target;

    public PagerAccessibilityDelegate(Object t, int delegateType) {
        super();
        type = delegateType;
        target = t;
    }

    @Override public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoWrapper info) {
        switch (type) {
            case 0:
                ViewPager viewPager = (ViewPager) target;
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(ViewPager.class.getName());
                PagerAdapter pagerAdapter = viewPager.e;
                // The pager's adapter must be a StatisticsPagerAdapter or the cast throws; one
                // page counts as not scrollable, so pageCount 1 gives false even with an adapter
                // present.
                info.setScrollable(pagerAdapter != null && ((StatisticsPagerAdapter) pagerAdapter).pageCount > 1);
                // Each scroll action is added only if the pager can move that way, so at the first
                // page only forward is offered.
                if (viewPager.canScrollHorizontally(1)) info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                if (viewPager.canScrollHorizontally(-1)) info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                break;
            default:
                RecyclerDelegateHolder that = ((RecyclerDelegateHolder)target);
                that.defaultDelegate.onInitializeAccessibilityNodeInfo(host, info);
                RecyclerView recyclerView = that.recyclerView;
                // The position comes straight from the RecyclerView and is passed on unchecked,
                // including RecyclerView.NO_POSITION (-1) when the host is not bound to an item.
                int adapterPosition = recyclerView.getChildAdapterPosition(host);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // With any other adapter, the node keeps only what the default delegate set.
                if(adapter instanceof PreferenceHolder) {
                    ((PreferenceHolder) adapter).initializeItemAccessibility(adapterPosition);
                }
        }
    }

    @Override public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        int delegateType = this.type;
        Object obj = this.target;
        switch (delegateType) {
            case 0:
                ViewPager viewPager = (ViewPager) obj;
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(ViewPager.class.getName());
                PagerAdapter pagerAdapter = viewPager.e;
                event.setScrollable(pagerAdapter != null && ((StatisticsPagerAdapter) pagerAdapter).pageCount > 1);
                // Only scroll events carry item count and index; for every other event type the
                // method stops after setting the class name and scrollability.
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_SCROLLED) return;
                pagerAdapter = viewPager.e;
                if (pagerAdapter != null) {
                    event.setItemCount(((StatisticsPagerAdapter) pagerAdapter).pageCount);
                    // From and to index are both set to the pager's f field, so the event spans a
                    // single index.
                    event.setFromIndex(viewPager.f);
                    event.setToIndex(viewPager.f); }
                break;
            default:
                // Non-pager types get only the base behaviour here, with no class name or scroll
                // data.
                super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (type) {
            case 0:
                ViewPager viewPager = (ViewPager) target;
                // The base delegate gets the first chance at the action; if it handles the action,
                // the pager is not moved.
                if (super.performAccessibilityAction(host, action, args)) return true;
                switch (action) {
                    case 8192: // ACTION_SCROLL_BACKWARD
                        if (viewPager.canScrollHorizontally(-1)) {
                            // Moves back one from the pager's f field only when leftward scrolling
                            // is possible; otherwise the action is reported as not handled.
                            viewPager.setCurrentItem(viewPager.f - 1);
                            return true; }
                        return false;
                    case 4096: // ACTION_SCROLL_FORWARD
                        // When forward scrolling is impossible, control falls through to the
                        // default case and returns false.
                        if (viewPager.canScrollHorizontally(1)) {
                            viewPager.setCurrentItem(viewPager.f + 1);
                            return true; }
                    default: return false; }
            // For non-pager types, every action goes to the holder's default delegate and bypasses
            // the base class.
            default: return ((RecyclerDelegateHolder)target).defaultDelegate.performAccessibilityAction(host, action, args);
        }
    }

}
