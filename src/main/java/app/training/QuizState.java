/*
 * Phases of one sung question; UPDATE_COMMON_VIEWS picks the visible views by phase.
 */
package app.training;

public enum QuizState {
    LISTENING,
    ANSWERING,
    ANSWERED
}
