/*
 * Keeps the FirebaseRefs passed in at construction and has no other state or behaviour.
 */
package app.sync;

public final class ExerciseHolder {
	public final FirebaseRefs database;

	public ExerciseHolder(final FirebaseRefs database) {
		this.database = database;
	}
}
