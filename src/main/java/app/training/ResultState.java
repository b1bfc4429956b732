package app.training;

/** The result of one round of an identification session. */
public enum ResultState {
    CORRECT,
    WRONG,
    TIME_PASSED
}
