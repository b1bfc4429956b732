package app.exercise

import android.widget.TextView

/**
 * Views of one exercise type row.
 */
class ExerciseTypeViewHolder {
    var titleView: TextView? = null
    var subtitleView: TextView? = null
}
