/*
 * Accumulates answer counts and duration for one chart period between start and end.
 */
package app.statistics;

import java.util.Date;

public final class PeriodSummary {
    public int correct;
    public Date start;
    public int duration;
    public Date end;
    public int incorrect;
}
