/*
 * Keeps the FirebaseRefs passed in at construction and has no other state or behaviour.
 */
package app.sync;

public final class ExerciseGroupHolder {
	public final FirebaseRefs database;

	public ExerciseGroupHolder(FirebaseRefs database) {
		this.database = database;
	}

}
