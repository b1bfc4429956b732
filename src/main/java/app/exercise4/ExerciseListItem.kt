/*
 * Immutable row data for one exercise in the list, with optional formatted title, subtitle and
 * last-score text.
 */
package app.exercise4

import android.text.Spanned
import app.exercise2.Exercise

data class ExerciseListItem(
    val exercise: Exercise,
    val title: Spanned?,
    val subtitle: Spanned?,
    val isLocked: Boolean,
    val lastScoreStr: String?,
    val lastScoreDateStr: String?
)
