/*
 * Collects the outcome of one exercise sync run: six counters for items fetched, updated and
 * inserted in each direction and merged from remote, plus an error code and start and end times.
 * toString joins them into one comma-separated line in a fixed order that differs from the order
 * the fields are declared in. logSummary builds the same line with short keys and discards the
 * result.
 */
package app.sync;

import java.util.Locale;

import resources.DrawableMap;

public final class ExerciseSyncStats {

	/**
	 * All counters start at zero and are written directly by whoever runs the sync.
	 */
	public int fetched;    public int updatedFromRemote;    public int updatedFromLocal;    public int insertedFromRemote;    public int insertedToRemote;    public int mergedFromRemote;

    public int errorCode;

    public long startTime;    public long endTime;

    @Override public final String toString() {
        // Each step appends the previous value and ", " and then the next key, so the output
        // reads, for example, "fbExercisesRetrieved=3, updatedFromRemote=1, ...,
        // insertedToRemote=0".
        StringBuilder builder = DrawableMap.builderOf(errorCode != 0 ? "error=" + DrawableMap.exerciseErrorName(errorCode) + ", " : "", "fbExercisesRetrieved=");
        StringBuilder builder1 = DrawableMap.builderOf(DrawableMap.appendToString(fetched, ", ", builder), "updatedFromRemote=");
        StringBuilder builder2 = DrawableMap.builderOf(DrawableMap.appendToString(updatedFromRemote, ", ", builder1), "updatedFromLocal=");
        StringBuilder builder3 = DrawableMap.builderOf(DrawableMap.appendToString(updatedFromLocal, ", ", builder2), "mergedFromRemote=");
        StringBuilder builder4 = DrawableMap.builderOf(DrawableMap.appendToString(mergedFromRemote, ", ", builder3), "insertedFromRemote=");
        String message = DrawableMap.builderOf(DrawableMap.appendToString(insertedFromRemote, ", ", builder4), "insertedToRemote=").append(insertedToRemote).toString();
		// An unset endTime of 0 leaves out the duration; with startTime 2000 and endTime 2450 the
		// line ends in "duration=0.5", because 0.45 s is rounded to one decimal.
		if(endTime != 0L) {
			long l = (endTime - startTime);
			message = DrawableMap.builderOf(message, ", duration=").append(String.format(Locale.US, "%.1f", l / 1000f)).toString();
		}
		return message;    }

	
	/** Builds the short form of the summary; the result is not used. */
	public final void logSummary() {
		// Short keys follow the same order as toString; nothing built here is kept or logged.
		StringBuilder builder = DrawableMap.builderOf(errorCode != 0 ? "err=" + DrawableMap.exerciseErrorName(errorCode) + ", " : "", "fer=");
		StringBuilder builder1 = DrawableMap.builderOf(DrawableMap.appendToString(fetched, ", ", builder), "ufr=");
		StringBuilder builder2 = DrawableMap.builderOf(DrawableMap.appendToString(updatedFromRemote, ", ", builder1), "ufl=");
		StringBuilder builder3 = DrawableMap.builderOf(DrawableMap.appendToString(updatedFromLocal, ", ", builder2), "mfr=");
		StringBuilder builder4 = DrawableMap.builderOf(DrawableMap.appendToString(mergedFromRemote, ", ", builder3), "ifr=");
        DrawableMap.builderOf(DrawableMap.appendToString(insertedFromRemote, ", ", builder4), "itr=").append(insertedToRemote);
		if(endTime != 0L) {
			long durationMs = (endTime - startTime);
			String.format(Locale.US, "%.1f", durationMs / 1000f);
		}
	}
}
