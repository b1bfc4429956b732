/*
 * ViewHolder that only wraps the view it is given, with no binding logic, and declares
 * VIEW_TYPE_PLACEHOLDER as 0.
 */
package app.pager2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE_PLACEHOLDER = 0;

    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
