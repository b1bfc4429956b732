package app.training;

/** Which training fragment an exercise start leads to: identifying by ear or singing. */
public enum TrainingType {
    LISTENING,
    SINGING
}
