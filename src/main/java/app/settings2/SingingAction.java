/*
 * Mode kept by SingingRangeFragment; START_TRAINING adds the range hint and a saved exercise id.
 */
package app.settings2;

public enum SingingAction {
    CLOSE,
    START_TRAINING
}
