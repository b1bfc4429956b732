/*
 * Collects the outcome of one exercise-group sync run: the fetched, inserted and updated counts,
 * an error code, and start and end times. toString renders these as one comma-separated line with
 * long keys. logSummary builds the same line with short keys but discards it.
 */
package app.sync;

import java.util.Locale;

import resources.DrawableMap;

public final class ExerciseGroupSyncStats {
    public int fetched;    public int inserted;    public int updated;

    public int errorCode;

    public long startTime;    public long endTime;

    @Override public final String toString() {
        // An error prefix appears only when errorCode is nonzero, using the name DrawableMap gives
        // that code.
        StringBuilder builder = DrawableMap.builderOf(errorCode != 0 ? "error=" + DrawableMap.groupErrorName(errorCode) + ", " : "", "fbExerciseGroupsRetrieved=");
        StringBuilder builder1 = DrawableMap.builderOf(DrawableMap.appendToString(fetched, ", ", builder), "inserted=");
        String message = DrawableMap.builderOf(DrawableMap.appendToString(inserted, ", ", builder1), "updated=").append(updated).toString();
        // Duration is added only once endTime is set; for example, startTime 1000 and endTime 3500
        // give "duration=2.5", and Locale.US keeps the decimal point a dot.
        if(endTime != 0L) {
            long durationMs = (endTime - startTime);
            message = DrawableMap.builderOf(message, ", duration=").append(String.format(Locale.US, "%.1f", durationMs / 1000f)).toString();
        }
        return message;
    }

    

	/** Builds the short form of the summary; the result is not used. */
	public final void logSummary() {
		// The short keys mirror toString, but every string built here is dropped when the method
		// returns.
		StringBuilder builder = DrawableMap.builderOf(errorCode != 0 ? "err=" + DrawableMap.groupErrorName(errorCode) + ", " : "", "fr=");
		StringBuilder builder1 = DrawableMap.builderOf(DrawableMap.appendToString(fetched, ", ", builder), "i=");
		DrawableMap.builderOf(DrawableMap.appendToString(inserted, ", ", builder1), "u=").append(updated);
		if(endTime != 0L) {
			long durationMs = (endTime - startTime);
			String.format(Locale.US, "%.1f", durationMs / 1000f);
		}
	}
}
