/*
 * Keeps the FirebaseRefs passed in at construction and has no other state or behaviour.
 */
package app.sync;

public final class ResultHolder {
	public final FirebaseRefs database;

	public ResultHolder(final FirebaseRefs database) {
		this.database = database;
	}

}
