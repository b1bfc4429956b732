/*
 * Keeps the FirebaseRefs passed in at construction and has no other state or behaviour.
 */
package app.sync;

public final class ExerciseResultHolder {
	public final FirebaseRefs database;

	public ExerciseResultHolder(FirebaseRefs database) {
		this.database = database;
	}
}
