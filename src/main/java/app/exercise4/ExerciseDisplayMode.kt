package app.exercise4

/**
 * How an exercise row is shown; WITH_LASTSCORE_TEXT fills in the last score and date.
 */
enum class ExerciseDisplayMode {
    WITH_LASTSCORE_TEXT
}
