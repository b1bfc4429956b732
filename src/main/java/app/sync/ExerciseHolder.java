package app.sync;

import androidx.appcompat.widget.b0_2;

/**
 * Keeps the database handle passed at construction; the field is final.
 */
public final class ExerciseHolder {
	public final b0_2 database;

	public ExerciseHolder(final b0_2 database) {
		this.database = database;
	}
}
