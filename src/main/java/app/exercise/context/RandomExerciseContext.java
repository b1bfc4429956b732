package app.exercise.context;

import java.util.Random;

/** The exercise context that question generation uses: one shared random source. */
public class RandomExerciseContext extends ExerciseContext {

    /** Created on first use by Exercise.generateQuestion. */
    public static RandomExerciseContext instance;

    public final Random random = new Random();
}
