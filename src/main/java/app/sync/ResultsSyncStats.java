/*
 * Collects the outcome of one results transfer, either received or sent as chosen by the final
 * type field: a count, an error code, and start and end times. toString gives "received=N" or
 * "sent=N", with an error name in front when errorCode is nonzero and a duration after once
 * endTime is set. logSummary builds a short-key version and discards it.
 */
package app.sync;

import java.util.Locale;

import resources.DrawableMap;

public final class ResultsSyncStats {

    /**
     * Number of results moved in this run, received or sent depending on type.
     */
    public int count;

    public int errorCode;

    public long startTime;    public long endTime;
    /** 0 for received results, any other value for sent ones. */
    public final int type;

    public ResultsSyncStats(int type) {
        this.type = type;
    }

	
	/** Builds the short form of the summary; the result is not used. */
	public final void logSummary() {
        // The error names come from separate DrawableMap lookups for receiving and sending, so the
        // same code may render differently in each branch.
        switch(type) {
            case 0: {
                DrawableMap.builderOf(errorCode != 0 ? "err=" + DrawableMap.receiveErrorName(errorCode) + ", " : "", "r=").append(count);
                if(this.endTime != 0L) {
                    long durationMs = (this.endTime - this.startTime);
                    String.format(Locale.US, "%.1f", durationMs / 1000f);
                }
                break;
            }
            default: {
                // The send branch also appends a trailing ", " here; the string is discarded
                // either way.
                DrawableMap.builderOf(errorCode != 0 ? "err=" + DrawableMap.sendErrorName(errorCode) + ", " : "", "s=").append(count).append(", ");
                if(this.endTime != 0L) {
                    long durationMs = (this.endTime - this.startTime);
                    String.format(Locale.US, "%.1f", durationMs / 1000f);
                }
            }
        }
    }

	  @Override public final String toString() {
        switch(type) {
            case 0: {
                // For example, a count of 4 with errorCode 0 and endTime 0 gives just
                // "received=4".
                String message = DrawableMap.builderOf(errorCode != 0 ? "error=" + DrawableMap.receiveErrorName(errorCode) + ", " : "", "received=").append(count).toString();
                if(endTime != 0L) {
                    long l = (endTime - startTime);
                    message = DrawableMap.builderOf(message, ", duration=").append(String.format(Locale.US, "%.1f", l / 1000f)).toString();
                }
                return message;
            }
            default: {
                // Any nonzero type takes this branch, so types 1 and 7 both report as sent.
                StringBuilder builder = DrawableMap.builderOf(errorCode != 0 ? "error=" + DrawableMap.sendErrorName(errorCode) + ", " : "", "sent=");
                String message = builder.append(count).toString();
                if(endTime != 0L) {
                    long l = (endTime - startTime);
                    // With startTime 0 and endTime 1250 the line ends in "duration=1.2" or
                    // "duration=1.3", depending on how String.format rounds 1.25.
                    message = DrawableMap.builderOf(message, ", duration=").append(String.format(Locale.US, "%.1f", l / 1000f)).toString();
                }
                return message;
            }
        }
    }
}
