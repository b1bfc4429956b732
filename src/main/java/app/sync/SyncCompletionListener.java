/*
 * Implements Firebase's write-completion callback by marking a shared CompletionFlag as completed
 * so that a waiting caller can go on. Only type 1 also stores the DatabaseError, which is null on
 * success; every other type just sets completed.
 */
package app.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import app.db.CompletionFlag;

// @formatter:off
public final class SyncCompletionListener implements DatabaseReference.CompletionListener {
	public final CompletionFlag flag;
	public final int type;

	public SyncCompletionListener(final CompletionFlag flag, int id) {
			type = id;
			this.flag = flag;
	}

	@Override
	public final void onComplete(DatabaseError error, DatabaseReference databaseReference) {
        switch(type) {
					case 0:
							flag.completed = true;
							break;
					case 1:
							final CompletionFlag pending = flag;
							// The error is stored before completed is set, so a reader that sees
							// completed also sees the error.
							pending.error = error;
 							pending.completed = true;
 							break;
					case 2:
							flag.completed = true;
							break;
				 	case 3:
							flag.completed = true;
 							break;
					default:
							flag.completed = true;
					}
	}
}
