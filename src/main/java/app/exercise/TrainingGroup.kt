package app.exercise

/**
 * Exercise groups, one tab each, in the order of ExerciseGroupTabsFragment.groupTitles.
 */
enum class TrainingGroup {
    STANDARD, RHYTHM, SOLFEGE, SING, THEORY
}
