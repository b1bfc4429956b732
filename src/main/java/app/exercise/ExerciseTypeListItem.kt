/*
 * Holds a title, a subtitle and an optional exercise type together as one value.
 */
package app.exercise

import app.exercise2.ExerciseType

data class ExerciseTypeListItem(val title: String, val subtitle: String, val trainingType: ExerciseType?)
