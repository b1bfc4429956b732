/*
 * Logs a user into Firebase, loads their account record and registers this device's app instance,
 * and also acts as a database listener that stores one Long. processUserLogin needs fourth to hold
 * an AppInstanceUploader and third a UserStore, and caches the loaded UserAccount in first and
 * AppInstanceModel in second so a repeat call skips finished steps. As a listener, first must hold
 * an Array of Long, second a CompletionFlag, third a Context and fourth a String used only in
 * error reports. Login runs in order: obtain a uid, load the user, then resolve and upload the app
 * instance, returning false at the first failure.
 */
package app.user

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import app.firebase.FirebaseUtils
import app.model.AppInstanceModel
import app.model.UserAccount
import app.sync.AppInstanceUploader

import ads.AdHolder

import sync.Credentials
import sync.ServerRequestTask

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import app.util2.AnalyticsTracker

import app.db.CompletionFlag

import prefs.PreferencesUtils


/**
 * Each method casts the slots to the types it expects, so a slot holding another type fails the
 * cast, and a null slot fails every non-nullable cast.
 */
class UserSession : ValueEventListener {

    // Shared state slots; what each one holds depends on the constructor that built this object.
    @JvmField
    var fourth: Any? = null

    @JvmField
    var first: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * Fills only first; if value is a UserAccount, processUserLogin skips loading the user, and
     * the other slots must still be assigned before use.
     */
    constructor(value: Any?) {
        first = value
    }

    constructor()

    // Signs the user in (with a server token when no Firebase user is signed in yet),
    // then loads the user record and registers this app instance.
    fun processUserLogin(context: Context, adHolder: AdHolder, credentials: Credentials): Boolean {
        val userName = credentials.username
        // Both casts run before any network work, so unset or mistyped slots fail here first.
        val appInstanceStore = fourth as AppInstanceUploader
        val userStore = third as UserStore
        val currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        val uid: String
        // A token is requested from the server only when no Firebase user is signed in; otherwise
        // the existing uid is reused and the credentials play no further part.
        if (currentUser == null) {
            val auth = FirebaseAuth.getInstance()
            var token: String? = null
            var connection: HttpURLConnection? = null
            try {
                // Username and password hash are URL-encoded so characters such as & or spaces
                // cannot break the query string.
                val url = (ServerRequestTask.baseUrl(context, "https://auth.example") + "/gettoken?username="
                        + URLEncoder.encode(userName, "UTF-8") + "&pwdhash="
                        + URLEncoder.encode(credentials.passwordHash, "UTF-8")
                        + "&version=6a")
                connection = URL(url).openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds, so a stalled connect or read gives up after
                // 20 seconds and lands in the catch below.
                connection.readTimeout = 20000
                connection.connectTimeout = 20000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()
                val responseCode = connection.responseCode
                // Any status other than 200 is reported and leaves token null, which ends in the
                // failed-authentication return.
                if (responseCode == 200) {
                    var response = ""
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    while (true) {
                        val line = reader.readLine() ?: break
                        // Each line is prefixed with a newline, so the text starts with one;
                        // JSONObject skips leading whitespace, so parsing is unaffected.
                        response = response + "\n" + line
                    }
                    reader.close()
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(response)
                    } catch (e1: JSONException) {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(Exception("getLoginToken parsing [$response]", e1))
                    }
                    if (json != null) {
                        // getString throws JSONException when the token key is missing, which the
                        // outer catch reports; an empty token is reported and treated as no token.
                        val value = json.getString("token")
                        if (!value.isEmpty()) {
                            token = value
                        } else {
                            AnalyticsTracker.getInstance(context)
                            AnalyticsTracker.reportException(Exception())
                        }
                    }
                } else {
                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(Exception("getLoginToken response=$responseCode"))
                }
            } catch (e1: Exception) {
                AnalyticsTracker.getInstance(context)
                AnalyticsTracker.reportException(e1)
            } finally {
                // Runs on success and on every failure path, so the connection is released before
                // sign-in starts.
                connection?.disconnect()
            }
            var signedInUid: String? = null
            if (token != null) {
                val flag = CompletionFlag()
                // Sign-in completes asynchronously, and the listener sets the flag. A false
                // result from awaitFlag is reported as a timeout.
                auth.signInWithCustomToken(token).addOnCompleteListener { flag.completed = true }
                if (!FirebaseUtils.awaitFlag(flag)) {
                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(Exception("FB:processUserLogin.timeout:" + userName + "|" + Date()))
                } else {
                    val signedInUser = auth.currentUser
                    if (signedInUser != null) {
                        signedInUid = signedInUser.uid
                    } else {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(Exception("FB:user=null:" + userName + "|" + Date()))
                    }
                }
            }
            // Null here covers each failure above: no token, a sign-in timeout, or no current user
            // after sign-in.
            if (signedInUid == null) {
                Log.i("FirebaseUserManager", "Authenticating user failed")
                return false
            }
            uid = signedInUid
        } else {
            uid = currentUser.uid
        }
        // A UserAccount already cached in first skips the fetch.
        if ((first as UserAccount?) == null) {
            val reference = userStore.usersRef.users.child(uid)
            val map = HashMap<String, Any>()
            // 1 = OK, 2 = ERROR, 3 = TIMEOUT
            val result = FirebaseUtils.fetchMap(reference, map)
            val user: UserAccount?
            if (result != 1) {
                // A TIMEOUT result is not reported, only treated as failure; a code other than 1
                // to 3 throws from the else branch before anything is reported.
                if (result != 3) {
                    AnalyticsTracker.getInstance(context)
                    val status = when (result) {
                        1 -> "OK"
                        2 -> "ERROR"
                        3 -> "TIMEOUT"
                        else -> throw NullPointerException()
                    }
                    AnalyticsTracker.reportException(
                        Exception("FB:userValueListenerFinished:" + status + ":" + uid + "|" + Date())
                    )
                }
                user = null
            } else {
                user = UserAccount.createFromMap(map, uid)
            }
            // first is written even when null, so a later call attempts the load again.
            first = user
            if (user == null) {
                Log.i("FirebaseUserManager", "Retrieving user failed")
                return false
            }
        }
        // An instance already cached in second skips the lookup and the upload.
        if ((second as AppInstanceModel?) == null) {
            val user = first as UserAccount
            val instancesRef = appInstanceStore.database
            val serverId = user.serverId
            val reference = instancesRef.users.child(serverId)
            val savedId = PreferencesUtils.getPreferences(context).getString("KEY_SERVER_APP_INSTANCE_ID", null)
            var appInstance: AppInstanceModel? = null
            // Reuses the instance whose serverId matches the id saved in preferences, so the
            // device keeps one record across logins; with no saved id or no instances, a new one
            // is built.
            if (savedId != null && user.appinstances != null) {
                for (candidate in user.appinstances) {
                    if (candidate.serverId.equals(savedId)) {
                        appInstance = candidate
                        break
                    }
                }
            }
            if (appInstance == null) {
                // push().key generates a new unique child key locally without writing any data; it
                // is saved to preferences before the upload so a later login can match it.
                val key = reference.child("appinstances").push().key
                // Mode 0 is Context.MODE_PRIVATE, and apply writes the edit asynchronously.
                val editor: SharedPreferences.Editor = context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0).edit()
                editor.putString("KEY_SERVER_APP_INSTANCE_ID", key)
                editor.apply()
                appInstance = AppInstanceModel()
                appInstance.serverId = key
                appInstance.createdDate = System.currentTimeMillis()
                appInstance.type = "A"
            }
            second = appInstance
            if (!appInstanceStore.uploadAppInstance(context, (first as UserAccount).serverId, second as AppInstanceModel, true)) {
                Log.i("FirebaseUserManager", "Updating app instance failed")
                // Clearing second on failure makes the next call rebuild the instance and retry
                // the upload instead of treating it as done.
                second = null
                return false
            }
        }
        return true
    }

    fun getUserServerId(): String? {
        // Null when no user has been loaded yet or the last load failed.
        val user = first as UserAccount? ?: return null
        return user.serverId
    }

    /**
     * Both callbacks mark the flag completed, so anything waiting on second is released whether
     * the read succeeds or is cancelled.
     */
    override fun onCancelled(error: DatabaseError) {
        AnalyticsTracker.getInstance(third as Context)
        AnalyticsTracker.reportException(
            Exception("FB:getResults.onCancelled:" + (fourth as String?) + "|" + Date(), error.toException())
        )
        (second as CompletionFlag).completed = true    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // A null value leaves the array element unchanged; a value that is not a Long fails the
        // cast.
        if (snapshot.value != null) {
            (first as Array<Long?>)[0] = snapshot.value as Long?
        }
        (second as CompletionFlag).completed = true
    }
}
