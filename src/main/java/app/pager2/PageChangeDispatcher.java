/*
 * Routes ViewPager2 page events in one of two modes chosen by the constructor. In mode 0, page
 * selection and scroll-state changes call
 * FragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle(false), and scroll offsets are ignored.
 * In mode 1, every event is forwarded in list order to each PageChangeCallback held in the target
 * list. For example, with callbacks A then B, onPageSelected(2) calls A.onPageSelected(2) and then
 * B.onPageSelected(2).
 */
package app.pager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import pager.PageChangeCallback;

public final class PageChangeDispatcher extends PageChangeCallback {

    public final int kind;

    // kind 0: a FragmentMaxLifecycleEnforcer, kind 1: a list of callbacks
    public final Object target;

    public PageChangeDispatcher() {
        this.kind = 1;
        // Starts as an empty list with initial capacity 3. Its elements must be PageChangeCallback
        // instances, or dispatch throws ClassCastException.
        this.target = new ArrayList(3);
    }

    public PageChangeDispatcher(FragmentMaxLifecycleEnforcer fragmentMaxLifecycleEnforcer) {
        this.kind = 0;
        this.target = fragmentMaxLifecycleEnforcer;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Passing false lets the enforcer return early when the selected page hasn't changed.
        switch (kind) {
            case 0:
                ((FragmentMaxLifecycleEnforcer) target).updateFragmentMaxLifecycle(false);
                break;
            default:
                try {
                    ArrayList callbacks = (ArrayList) target;
                    // size is read once, so a callback added during dispatch is not called in this
                    // round. A ConcurrentModificationException raised during dispatch is rethrown
                    // as IllegalStateException, keeping the original as the cause.
                    int size = callbacks.size();
                    int i = 0;
                    while (i < size) {
                        Object callback = callbacks.get(i);
                        i++;
                        ((PageChangeCallback) callback).onPageScrollStateChanged(state);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (kind) {
            case 1:
                try {
                    ArrayList callbacks = (ArrayList) target;
                    // Same dispatch as for scroll-state changes: onPageScrolled(1, 0.5f, 120)
                    // reaches each callback in list order with the same arguments.
                    int size = callbacks.size();
                    int i = 0;
                    while (i < size) {
                        Object callback = callbacks.get(i);
                        i++;
                        ((PageChangeCallback) callback).onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
            // Mode 0 ignores scroll offsets and acts only on selection and scroll-state changes.
            default:
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Mode 0 reacts to a selection just as it does to a scroll-state change; mode 1 passes the
        // position to every callback.
        switch (kind) {
            case 0:
                ((FragmentMaxLifecycleEnforcer) target).updateFragmentMaxLifecycle(false);
                break;
            default:
                try {
                    ArrayList callbacks = (ArrayList) target;
                    int size = callbacks.size();
                    int i = 0;
                    while (i < size) {
                        Object callback = callbacks.get(i);
                        i++;
                        ((PageChangeCallback) callback).onPageSelected(position);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }
}
