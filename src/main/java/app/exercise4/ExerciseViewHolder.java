/*
 * Holds the views of one exercise row: name, icon, title, date and score.
 */
package app.exercise4;

import android.widget.ImageView;
import android.widget.TextView;

public final class ExerciseViewHolder {

    public TextView nameView;

    public ImageView iconView;

    public TextView titleView;

    public TextView dateView;

    public TextView scoreView;
}
