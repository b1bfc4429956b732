package sync

/** The signed-in user's name and password hash, as stored in the preferences. */
data class Credentials(val username: String, val passwordHash: String)
