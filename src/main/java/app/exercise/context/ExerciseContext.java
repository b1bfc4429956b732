package app.exercise.context;

/** What question generation draws on; exercises cast it to RandomExerciseContext for their random numbers. */
public abstract class ExerciseContext {
}
