package app.user;

import app.sync.FirebaseRefs;

/** Where the sync session reads the user records. */
public final class UserStore {
    public final FirebaseRefs usersRef;

    public UserStore(FirebaseRefs usersRef) {
        this.usersRef = usersRef;
    }
}
