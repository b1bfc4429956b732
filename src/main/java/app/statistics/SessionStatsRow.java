/*
 * Mutable row carrying a display label with its correct and incorrect answer counts.
 */
package app.statistics;

public final class SessionStatsRow {
  public String label;
  public int correctCount;
  public int incorrectCount;
}
