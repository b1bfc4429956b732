/*
 * Routes every adapter change notification to onChanged, which asks the enforcer to update with
 * dataSetChanged true. The current page's fragment is therefore reapplied even when the selected
 * page stayed the same.
 */
package app.pager2;

import androidx.recyclerview.widget.RecyclerView;

public final class FragmentAdapterDataObserver extends RecyclerView.AdapterDataObserver {

    public final FragmentMaxLifecycleEnforcer owner;

    public FragmentAdapterDataObserver(FragmentMaxLifecycleEnforcer owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        owner.updateFragmentMaxLifecycle(true);
    }

    /**
     * Range details are discarded; each kind of change is handled as a full data change.
     */
    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
