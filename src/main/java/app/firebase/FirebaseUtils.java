package app.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.db.CompletionFlag;

import java.util.Map;

/** Waits for the cloud database's asynchronous answers on the sync thread. */
public final class FirebaseUtils {
    private static final long TIMEOUT_MS = 60000;

    private FirebaseUtils() {
    }

    /**
     * Reads the node at ref into map: 1 when read (a missing node gives an empty map), 2 on a
     * database error, 3 on a timeout.
     */
    public static int fetchMap(DatabaseReference ref, final Map<String, Object> map) {
        final int[] status = {0};
        final CompletionFlag flag = new CompletionFlag();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                synchronized (status) {
                    if (value instanceof Map) {
                        map.putAll((Map<String, Object>) value);
                    }
                    status[0] = 1;
                }
                flag.completed = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                synchronized (status) {
                    status[0] = 2;
                }
                flag.completed = true;
            }
        });
        if (!awaitFlag(flag)) {
            return 3;
        }
        synchronized (status) {
            return status[0];
        }
    }

    /** Waits until the flag is completed; false when it timed out. */
    public static boolean awaitFlag(CompletionFlag flag) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!flag.completed) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
