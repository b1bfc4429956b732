package app.learn;

/**
 * Exercise which shall be tried and passed in the course of a lesson
 */
public final class ExerciseEntry extends LessonEntry {

    /** ID of Exercise to launch */
    public final int exerciseId;

    /**
     * exerciseId is either one of the LessonContent exercise ID constants or a literal number.
     */
    public ExerciseEntry(int titleRes, String key, int exerciseId) {
        super(titleRes, key);
        this.exerciseId = exerciseId;
    }
}
