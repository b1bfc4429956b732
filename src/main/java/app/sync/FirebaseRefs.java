package app.sync;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/** The roots of the sync data in the cloud database; each is keyed by the user's uid below it. */
public final class FirebaseRefs {
    public final DatabaseReference users;
    public final DatabaseReference exercises;
    public final DatabaseReference results;
    /** the ids of each user's results, one under each push key */
    public final DatabaseReference resultIds;
    /** the number of each user's results, kept by the server */
    public final DatabaseReference resultCounts;
    public final DatabaseReference exerciseGroups;

    public FirebaseRefs(FirebaseDatabase database) {
        users = database.getReference("users");
        exercises = database.getReference("exercises");
        results = database.getReference("results");
        resultIds = database.getReference("userresults");
        resultCounts = database.getReference("resultcounts");
        exerciseGroups = database.getReference("exercisegroups");
    }
}
