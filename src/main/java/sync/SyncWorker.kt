/*
 * Runs a background loop that keeps a signed-in user's local exercise database in step with a
 * Firebase Realtime Database and a course-details HTTP endpoint. startIfSignedIn builds one
 * SyncWorker, puts it in the shared instance field and starts it on its own thread. Each pass of
 * run then does login, occasional course details, exercise groups, exercises, sending results,
 * receiving results and an app-instance upload, in that order. Each sync method fills a stats
 * object, maps fetch and write outcomes to an errorCode and logs a summary. Other threads steer
 * the loop only through the volatile flags and by clearing instance through stop, which ends the
 * loop at its next check.
 */
package sync

import android.content.Context


import app.user.UserSession

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.dao.DBExerciseDao
import com.calrilia.allevik.dao.DBExerciseGroup
import com.calrilia.allevik.dao.DBExerciseResult
import com.calrilia.allevik.dao.DBExerciseResultDao
import com.calrilia.allevik.dao.DBExerciseResultDetail

import app.db.CompletionFlag

import app.model.AppInstanceModel
import app.model.ExerciseGroup
import app.model.ExerciseResult
import app.model.ExerciseSync

import app.util2.AnalyticsTracker

import app.sync.AppInstanceUploader
import app.sync.ExerciseGroupHolder
import app.sync.ExerciseGroupSyncStats
import app.sync.ExerciseHolder
import app.sync.ExerciseResultHolder
import app.sync.ExerciseSyncStats
import app.sync.ResultHolder
import app.sync.ResultsSyncStats
import app.sync.FirebaseRefs
import app.sync.SyncCompletionListener

import allevik.data.ExerciseDatabase

import app.user.UserStore

import app.course.CourseDetails

import app.cache.BoundedCache

import diagnosis.StatusListener

import prefs.PreferencesUtils

import ads.AdHolder

import app.firebase.FirebaseUtils

import java.io.IOException
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TreeMap

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the collaborators for one sync session; startIfSignedIn builds all four reference holders
 * on the same FirebaseRefs. session.second must hold an AppInstanceModel by the time sendResults
 * or the upload step runs, or the cast throws and run's exception handler ends the worker.
 */
class SyncWorker(
    val context: Context,
    val client: AdHolder,
    val credentials: Credentials,
    val timeFormat: DateFormat,
    @JvmField val session: UserSession,
    val groupRefs: ExerciseGroupHolder,
    val exerciseRefs: ExerciseResultHolder,
    val resultRefs: ExerciseHolder,
    val resultDetailRefs: ResultHolder
) : Runnable {

    companion object {

        /**
         * The single running worker. run keeps looping only while this field still points at
         * itself, so replacing or clearing it is how a worker is told to end. It is volatile so
         * the worker thread sees stop() promptly.
         */
        @JvmField
        @Volatile
        var instance: SyncWorker? = null

        /**
         * Creates and starts a worker only when a username and password hash are stored and no
         * worker exists; calling it again while one runs does nothing. It is synchronized on the
         * companion, the same monitor run locks when it clears instance after a failure, so a
         * start cannot interleave with that reset.
         */
        @JvmStatic
        @Synchronized
        fun startIfSignedIn(context: Context) {

            val username = PreferencesUtils.getPreferences(context).getString("KEY_SIGNED_IN_USERNAME", "")
            val pwdHash = PreferencesUtils.getPreferences(context).getString("KEY_SIGNED_IN_PWD_HASH", "")

            if (username.isNullOrEmpty() || pwdHash.isNullOrEmpty()) {
                // do not sync if not signed in
                return
            }

            // Once created, instance is replaced only after stop() (sign-out) has cleared it.
            if (instance == null) {
                val firebaseDb = FirebaseDatabase.getInstance()
                // One FirebaseRefs instance backs the user store, the uploader and all four
                // reference holders, so every sync step reads the same database paths.
                val db = FirebaseRefs(firebaseDb)

                val cache = BoundedCache(11)
                val client = AdHolder(cache, 19)

                val credentials = Credentials(username, pwdHash)

                val timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

                val userStore = UserStore(db)

                val uploader = AppInstanceUploader(db)
                // run later casts session.fourth to AppInstanceUploader, so the uploader must go
                // in that slot.
                val session = UserSession()
                session.third = userStore
                session.fourth = uploader

                val groupRefs = ExerciseGroupHolder(db)
                val exerciseRefs = ExerciseResultHolder(db)
                val resultRefs = ExerciseHolder(db)
                val resultDetailRefs = ResultHolder(db)
                instance = SyncWorker(
                    context, client, credentials, timeFormat, session, groupRefs,
                    exerciseRefs, resultRefs, resultDetailRefs
                )
                // The worker runs on a plain new thread; this method returns at once and all sync
                // work happens inside run.
                Thread(instance).start()
            }
        }

        /** Ends the running worker (at its next step) so that a later start makes a new one. */
        @JvmStatic
        @Synchronized
        fun stop() {
            // Only clears the field; the worker notices at its outer loop check or within one 500
            // ms wait-loop tick, and a pass already under way runs to its end first.
            instance = null
        }
    }

    /**
     * Zero while a pass is running, set to the finish time when it ends; publishStatus uses it to
     * tell running from idle, and the wait loop times its three-minute pause from it.
     */
    var lastSyncFinished: Long = 0
    @Volatile
    @JvmField
    var statusListener: StatusListener? = null

    /**
     * Set from another thread to end the wait between passes and start the next pass at once; the
     * wait loop resets it when it acts on it, and in the shown code it behaves the same as wakeUp.
     */
    @Volatile
    var skipWait = false
    /**
     * Set from another thread to request an extra sendResults and app-instance upload during the
     * wait between passes; it is reset only after that send has finished.
     */
    @Volatile
    var forceSend = false
    @Volatile
    var wakeUp = false

    /**
     * Start time of the current or latest pass; zero means run has not yet begun a pass.
     */
    var syncStarted: Long = 0
    /**
     * Counts passes that got past login; run uses it to space out course-details fetches.
     */
    var syncCount = 0

    /**
     * Receives the progress lines written by run and the every-50-results messages from the result
     * transfers.
     */
    @JvmField
    val log = AdHolder(21, false)

    /**
     * Copies the user's exercise groups from Firebase into the local table, with the remote side
     * authoritative. A remote node matched to a local row by serverId overwrites any differing
     * fields, and an unmatched node becomes a new row. Local rows with no serverId, or whose node
     * is absent remotely, are left as they are, and nothing is written back to Firebase.
     */
    fun syncExerciseGroups() {

        val context = context
        val firebaseUserId = session.getUserServerId()
        val stats = ExerciseGroupSyncStats()
        stats.startTime = System.currentTimeMillis()
        // All reads are scoped to the child named by the user's server id.
        val ref = groupRefs.database.exerciseGroups.child(firebaseUserId)
        val remoteGroups = HashMap<String, Any?>()
        // 2: read error, 3: timeout
        val fetchStatus = FirebaseUtils.fetchMap(ref, remoteGroups)

        // A read error is reported and recorded as errorCode 2, a timeout becomes errorCode 1 with
        // no report; in both cases no local row is touched.
        if (fetchStatus == 2) {
            AnalyticsTracker.getInstance(context)
            AnalyticsTracker.reportException(
                Exception(
                    "FB:getExerciseGroups.error:$firebaseUserId|${Date()}"
                )
            )
            stats.errorCode = 2
        } else if (fetchStatus == 3) {
            stats.errorCode = 1
        } else {
            stats.fetched = remoteGroups.size

            // Loaded once before the loop, so groups inserted during this pass are not in this
            // list and do not take part in the later duplicate check.
            val localGroups = ExerciseDatabase.getInstance(context).exerciseGroupDao.queryBuilder().list()

            for ((firebaseNodeId, value) in remoteGroups) {

                // Each remote value must be a map, or the cast throws and ends the worker through
                // run's handler.
                val remoteGroup = ExerciseGroup.createFromMap(value as Map<String, Any>, firebaseNodeId)
                var localGroup: DBExerciseGroup? = null

                var isNew = true
                // Scans all local groups without stopping at the first hit, so if two rows share a
                // serverId the last one in list order is the one updated.
                for (_localGrouo in localGroups) {
                    if (_localGrouo.serverId != null) {
                        if (_localGrouo.serverId == firebaseNodeId) {
                            isNew = false
                            localGroup = _localGrouo
                        }
                    }
                }

                if (localGroup == null) {
                    localGroup = DBExerciseGroup()
                    localGroup.serverId = firebaseNodeId
                }

                // A new row is always written; an existing row is written only if one of the five
                // compared fields differs. For example a matched group whose remote archive is 1
                // while the local archived is 0 gets archived set to 1 and one update, counted in
                // stats.updated.
                var needsUpdate = isNew

                if (isNew || remoteGroup.name != localGroup.title) {
                    localGroup.title = remoteGroup.name
                    needsUpdate = true
                }
                if (isNew || remoteGroup.description != localGroup.description) {
                    localGroup.description = remoteGroup.description
                    needsUpdate = true
                }
                if (isNew || remoteGroup.courseId != localGroup.courseId) {
                    localGroup.courseId = remoteGroup.courseId
                    needsUpdate = true
                }
                // The remote values are compared as longs against the widened local ints and
                // narrowed with toInt when stored.
                if (isNew || remoteGroup.archive != localGroup.archived.toLong()) {
                    localGroup.archived = remoteGroup.archive.toInt()
                    needsUpdate = true
                }
                if (isNew || remoteGroup.ordinalnr != localGroup.ordinalNr.toLong()) {
                    localGroup.ordinalNr = remoteGroup.ordinalnr.toInt()
                    needsUpdate = true
                }

                // Each insert or update runs in its own transaction on the underlying SQL
                // database, so a failure partway leaves the groups already handled in this pass
                // committed.
                if (isNew) {
                    val db = ExerciseDatabase.getInstance(context)
                    val sqlDb = db.database
                    sqlDb.beginTransaction()
                    try {
                        db.exerciseGroupDao.insert(localGroup)
                        sqlDb.setTransactionSuccessful()
                    } finally {
                        sqlDb.endTransaction()
                    }
                    stats.inserted++
                } else if (needsUpdate) {
                    val db = ExerciseDatabase.getInstance(context)
                    val sqlDb = db.database
                    sqlDb.beginTransaction()
                    try {
                        db.exerciseGroupDao.update(localGroup)
                        sqlDb.setTransactionSuccessful()
                    } finally {
                        sqlDb.endTransaction()
                    }
                    stats.updated++
                }
            }

            // Checks the rows loaded before the loop for a repeated serverId and reports only the
            // first repeat found; it changes nothing.
            val ids = ArrayList<String?>()
            for (localGroup in localGroups) {
                if (localGroup.serverId == null) continue
                if (ids.contains(localGroup.serverId)) {
                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(
                        Exception(
                            "ExerciseGroup.ServerId dup $firebaseUserId," + localGroup.serverId
                        )
                    )
                    break
                } else {
                    ids.add(localGroup.serverId)
                }
            }

            stats.endTime = System.currentTimeMillis()
        }

        // Success and timeout log a summary only when rows changed, while a read error always
        // logs. For example errorCode 0 with 0 inserted and 2 updated logs; errorCode 1 never has
        // changes, so it stays silent.
        if (stats.errorCode == 1 || stats.errorCode == 0) {
            if (stats.inserted > 0 || stats.updated > 0) {
                AnalyticsTracker.getInstance(context)
                stats.logSummary()
            }
        } else {
            AnalyticsTracker.getInstance(context)
            stats.logSummary()
        }
    }

    /**
     * Two-way merge of exercises that returns true only when errorCode stays 0, which run requires
     * before it sends results. The steps run in a fixed order over a working map of remote
     * entries. Matched entries are reconciled by last-update time and removed. Local exercises
     * without a serverId then either adopt a matching remaining remote entry or are pushed as new
     * nodes, and the remote entries still left become new local exercises.
     */
    fun syncExercises(): Boolean {

        val context = context
        val firebaseUserId = session.getUserServerId()
        val stats = ExerciseSyncStats()
        stats.startTime = System.currentTimeMillis()
        val ref = exerciseRefs.database.exercises.child(firebaseUserId)
        val remoteExercises = HashMap<String, Any?>()
        val fetchStatus = FirebaseUtils.fetchMap(ref, remoteExercises)

        if (fetchStatus == 2) {
            AnalyticsTracker.getInstance(context)
            AnalyticsTracker.reportException(
                Exception(
                    "FB:getExercises.error:$firebaseUserId|${Date()}"
                )
            )
            stats.errorCode = 2
        } else if (fetchStatus == 3) {
            stats.errorCode = 1
        } else {
            // a failed upload leaves the whole merge early
            run merge@{
                stats.fetched = remoteExercises.size

                val localExercises = ExerciseDatabase.getInstance(context).allExercises

                // Keyed by Firebase node id; each step below removes the entries it has handled,
                // so only remote exercises no local row claims reach the final insert loop.
                val remainingRemoteExercises = TreeMap<String, ExerciseSync>()
                for ((key, value) in remoteExercises) {
                    val sync = ExerciseSync.createFromMap(value as Map<String?, Any?>, key)
                    remainingRemoteExercises[key] = sync
                }

                // find local exercises with serverId match in remoteExercises and do date compare
                val sorted = TreeMap<String, ExerciseSync>(remainingRemoteExercises)
                // Iterates a copy, so entries can be removed from remainingRemoteExercises inside
                // the loop without disturbing this iterator.
                val it = sorted.entries.iterator()
                while (it.hasNext()) {
                    val e = it.next()
                    val remoteExercise = e.value
                    val firebaseNodeId = e.key
                    for (localExercise in localExercises) {
                        if (localExercise.serverId == null) continue
                        if (localExercise.serverId == firebaseNodeId) {
                            remainingRemoteExercises.remove(firebaseNodeId)
                            val remoteUpdated = remoteExercise.lastUpdateDate
                            // A local exercise with no update time counts as 0, so any remote time
                            // above 0 wins and the local row is overwritten.
                            val localUpdated = if (localExercise.lastUpdateDate
                                    == null
                                ) 0L else localExercise.lastUpdateDate
                            // The newer side wins and equal times change nothing. For example
                            // remote 5000 against local 4000 updates the local row, remote 4000
                            // against local 5000 rewrites the remote node, and 5000 against 5000
                            // is skipped, though the entry has already left the remaining map.
                            if (remoteUpdated > localUpdated) {
                                val updateResult = ExerciseSync.updateLocalFromRemote(
                                    context, localExercise, remoteExercise,
                                    true
                                )
                                // The local row is saved only when the copy reports OK; any other
                                // result leaves it unsaved and uncounted.
                                if (updateResult === ExerciseSync.SyncResult.OK) {
                                    ExerciseDatabase.getInstance(context).updateExercise(localExercise)
                                    stats.updatedFromRemote++
                                } else if (updateResult === ExerciseSync.SyncResult.EXERCISE_GROUP_NOT_FOUND) {
                                    AnalyticsTracker.getInstance(context)
                                    remoteExercise.serverId
                                    remoteExercise.exerciseGroupId
                                }
                            } else if (remoteUpdated < localUpdated) {
                                // Copies the local fields into the remote object, then writes the
                                // whole node and blocks until the completion listener sets the
                                // flag or awaitFlag gives up.
                                ExerciseSync.updateRemoteFromLocal(localExercise, remoteExercise, true)
                                val finishedFlag3 = CompletionFlag()
                                ref.child(firebaseNodeId).setValue(
                                    remoteExercise.toMap(),
                                    SyncCompletionListener(
                                        finishedFlag3,
                                        1
                                    )
                                )
                                // A write that completes with an error ends the merge as errorCode
                                // 5, and one that never completes ends it as errorCode 4. Either
                                // way the remaining exercises in this pass are not processed and
                                // syncExercises returns false.
                                val isFinished3 = FirebaseUtils.awaitFlag(finishedFlag3)
                                if (isFinished3) {
                                    if (finishedFlag3.error != null) {
                                        AnalyticsTracker.getInstance(context)
                                        AnalyticsTracker.reportException(
                                            Exception(
                                                "FB:updateExerciseFinished.error:${(finishedFlag3.error as DatabaseError).toString()}|$firebaseUserId|${Date()}"
                                            )
                                        )
                                        stats.errorCode = 5
                                        return@merge
                                    }
                                } else {
                                    AnalyticsTracker.getInstance(context)
                                    AnalyticsTracker.reportException(
                                        Exception(
                                            "FB:updateExerciseFinished.timeout:$firebaseUserId|${Date()}"
                                        )
                                    )
                                    stats.errorCode = 4
                                    return@merge
                                }
                                stats.updatedFromLocal++
                            }
                        }
                    }
                }

                // Second step: only local exercises with no serverId take part, that is, ones not
                // yet linked to a Firebase node.
                for (localExercise in localExercises) {
                    if (localExercise.serverId != null) continue
                    var foundMatch = false
                    // Iterates a copy of the remaining entries as they stand for this local
                    // exercise, so entries claimed by earlier local exercises are already gone.
                    val it2 = TreeMap<String, ExerciseSync>(remainingRemoteExercises).entries.iterator()
                    while (it2.hasNext()) {
                        val e = it2.next()
                        val remote = e.value

                        // Content match used to link an unlinked local exercise to an existing
                        // remote node. Exercise of the day and title must be equal or both null,
                        // training type and params must be equal, and learn mode ids must be both
                        // null or equal as ints. For example two exercises with the same title, no
                        // exercise of the day, training type 2, equal params and no learn id
                        // match.
                        val propsMatch =
                            ((localExercise.exerciseOfTheDay == null) && (remote.exOfDay == null)
                                    || (localExercise.exerciseOfTheDay != null && localExercise
                                .exerciseOfTheDay == remote.exOfDay))
                                    && ((localExercise.title == null) && (remote.title == null)
                                    || (localExercise.title != null && localExercise.title == remote.title))
                                    && remote.trainingType.toLong() == localExercise
                                .trainingType.toLong()
                                    && remote.params == localExercise.params
                                    && ((remote.learnId == null) && (localExercise.learnModeId
                                == null)
                                    || (remote.learnId != null && localExercise.learnModeId != null && remote
                                .learnId.toInt() == localExercise.learnModeId.toInt()))

                        // Only remote entries without a course id may be adopted this way; an
                        // adopted entry is removed, so neither a later local exercise nor the
                        // final insert step takes it.
                        if (remote.courseId == null && propsMatch) {
                            foundMatch = true
                            val firebaseNodeId = e.key
                            // remove from remaining list and update local record
                            localExercise.serverId = firebaseNodeId
                            val updateResult = ExerciseSync.updateLocalFromRemote(
                                context, localExercise, remote,
                                false
                            )
                            if (updateResult === ExerciseSync.SyncResult.OK) {
                                ExerciseDatabase.getInstance(context).updateExercise(localExercise)
                                stats.mergedFromRemote++
                            } else if (updateResult === ExerciseSync.SyncResult.EXERCISE_GROUP_NOT_FOUND) {
                                AnalyticsTracker.getInstance(context)
                                remote.serverId
                                remote.exerciseGroupId
                            }
                            remainingRemoteExercises.remove(firebaseNodeId)
                        }
                    }
                    if (!foundMatch) {
                        // push as a new remote exercise and store its key locally
                        val timeNow = System.currentTimeMillis()
                        val newRemoteExercise = ExerciseSync()
                        ExerciseSync.updateRemoteFromLocal(localExercise, newRemoteExercise, true)
                        newRemoteExercise.lastUpdateDate = timeNow
                        // push() generates a fresh child key, and the node is written with timeNow
                        // as its update time so both sides start from the same timestamp.
                        val firebaseNodeId = ref.push().key!!
                        val finishedFlag = CompletionFlag()
                        ref.child(firebaseNodeId).setValue(
                            newRemoteExercise.toMap(),
                            SyncCompletionListener(
                                finishedFlag,
                                2
                            )
                        )
                        val isFinished = FirebaseUtils.awaitFlag(finishedFlag)
                        // serverId and the timestamp are stored locally only after the write
                        // completes, so a timed-out add leaves the local exercise unlinked and
                        // ends the merge with errorCode 6.
                        if (!isFinished) {
                            AnalyticsTracker.getInstance(context)
                            AnalyticsTracker.reportException(
                                Exception(
                                    "FB:addExerciseFinished.timeout:$firebaseUserId|${Date()}"
                                )
                            )
                            stats.errorCode = 6
                            return@merge
                        } else {
                            localExercise.serverId = firebaseNodeId
                            localExercise.lastUpdateDate = timeNow
                            ExerciseDatabase.getInstance(context).updateExercise(localExercise)
                            stats.insertedToRemote++
                        }
                    }
                }

                // Final step: remote entries no local exercise claimed become new local rows
                // linked by their node id. A missing exercise group is reported and the entry is
                // skipped; nothing local records it, so it comes up again on the next pass.
                for ((firebaseNodeId, remote) in remainingRemoteExercises) {
                    val localExercise = DBExercise()
                    localExercise.serverId = firebaseNodeId
                    val addToGroup = true
                    val updateResult =
                        ExerciseSync.updateLocalFromRemote(context, localExercise, remote, addToGroup)
                    if (updateResult === ExerciseSync.SyncResult.OK) {
                        ExerciseDatabase.getInstance(context).insertExercise(localExercise)
                        stats.insertedFromRemote++
                    } else if (updateResult === ExerciseSync.SyncResult.EXERCISE_GROUP_NOT_FOUND) {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(
                            Exception(
                                "exerciseGroupNotFound3 fuid=" + firebaseUserId + " fid=" +
                                        remote.serverId + " gid=" +
                                        remote.exerciseGroupId
                            )
                        )
                    }
                }

                // Runs over the same objects the merge just modified, so serverIds assigned in
                // this pass are included but newly inserted remote exercises are not.
                val ids = ArrayList<String?>()
                for (localExercise in localExercises) {
                    if (localExercise.serverId == null) continue
                    if (ids.contains(localExercise.serverId)) {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(
                            Exception(
                                "Exercise.ServerId dup $firebaseUserId," + localExercise.serverId
                            )
                        )
                        break
                    } else {
                        ids.add(localExercise.serverId)
                    }
                }

                stats.endTime = System.currentTimeMillis()
            }
        }

        // Both branches log the same way: on success or timeout any non-zero count logs a summary,
        // and a write failure always logs.
        if (stats.errorCode == 1 || stats.errorCode == 0) {
            if (stats.insertedFromRemote > 0 || stats.insertedToRemote > 0 || stats.mergedFromRemote > 0) {
                AnalyticsTracker.getInstance(context)
                stats.logSummary()
            } else if (stats.updatedFromLocal > 0 || stats.updatedFromRemote > 0) {
                AnalyticsTracker.getInstance(context)
                stats.logSummary()
            }
        } else {
            AnalyticsTracker.getInstance(context)
            stats.logSummary()
        }

        // A fetch timeout (errorCode 1) also returns false, so run waits a minute and starts over
        // instead of sending results.
        return stats.errorCode == 0
    }

    /**
     * Asks the course-details endpoint for this user, passing credentials and a fixed version as
     * query parameters. The parsed CourseDetails is saved only when the call succeeds, the body
     * parses and its status is 0. Network, HTTP and JSON failures are reported and otherwise
     * ignored, so run carries on with the rest of the pass.
     */
    fun fetchCourseDetails() {

        val context = context
        AnalyticsTracker.getInstance(context)

        val client = OkHttpClient()
        val url = ServerRequestTask.baseUrl(context, "https://api.app-server.example") + "/getcoursedetails"
        var cd: CourseDetails? = null
        val url2 = url.toHttpUrlOrNull()

        // The configured base URL must parse for the assertion to hold.
        val builder = url2!!.newBuilder()
        // The username and password hash are sent as URL query parameters.
        builder.addQueryParameter("username", credentials.username)
        builder.addQueryParameter("pwdhash", credentials.passwordHash)
        builder.addQueryParameter("version", "6a")
        val fullUrl = builder.build()

        val graphUrl = fullUrl.toString()

        val request: Request

        val b = Request.Builder()

        var processedUrl = graphUrl
        if (processedUrl.startsWith("ws:", ignoreCase = true)) {
            processedUrl = "http:" + processedUrl.substring(3)
        } else if (processedUrl.startsWith("wss:", ignoreCase = true)) {
            processedUrl = "https:" + processedUrl.substring(4)
        }

        request = b.url(processedUrl.toHttpUrl()).build()

        var result: String? = null
        try {
            // use closes the response on every path. Only a 2xx status keeps the body; any other
            // code is reported and leaves result null.
            client.newCall(request).execute().use { response ->
                val responseCode = response.code
                if (responseCode in 200..299) {
                    result = response.body!!.string()
                } else {
                    AnalyticsTracker.reportException(
                        Exception(
                            "sendCourseDetailsRequest responseCode=" + responseCode
                        )
                    )
                }
            }
        } catch (e: IOException) {
            AnalyticsTracker.reportException(
                Exception(
                    "sendCourseDetailsRequest response error $e"
                )
            )
        }
        val text = result
        // A null or blank body skips parsing, so cd stays null and nothing is saved.
        if (text != null && !text.isBlank()) {
            var j: JSONObject? = null
            try {
                j = JSONObject(text)
            } catch (e: JSONException) {
                AnalyticsTracker.reportException(
                    Exception(
                        "receiveCourseDetails parsing [$text]"
                    )
                )
            }
            if (j != null) {
                try {
                    cd = CourseDetails.fromJson(j)
                } catch (e: JSONException) {
                    AnalyticsTracker.reportException(
                        Exception(
                            "receiveCourseDetails json error $e"
                        )
                    )
                }
            }
        }

        if (cd != null && cd.status == 0) {
            cd.save(context)
        }
    }

    /**
     * Downloads results that exist remotely but not locally. It first reads the remote result
     * count through a single-value listener, and fetches the id list only when that count exceeds
     * the local result count. Each id not already held locally is then fetched, linked to its
     * local exercise by serverId and inserted with its details.
     */
    fun receiveResults() {

        val context = context
        val firebaseUserId = session.getUserServerId()
        val stats = ResultsSyncStats(0)
        stats.startTime = System.currentTimeMillis()
        val db = resultRefs.database
        val firebaseResultsCountRef = db.resultCounts.child(firebaseUserId)
        // One-element array the listener writes the count into; it is read only after the flag
        // reports completion.
        val holder = arrayOf(0L)
        val flag = CompletionFlag()
        // the session class also serves as the listener that writes the count into holder
        val listener = UserSession()
        listener.first = holder
        listener.second = flag
        listener.third = context
        listener.fourth = firebaseUserId
        firebaseResultsCountRef.addListenerForSingleValueEvent(listener)
        val isFinished1 = FirebaseUtils.awaitFlag(flag)
        // null marks a timed-out count read and turns the whole receive into errorCode 1.
        val firebaseResultsCount = if (isFinished1) holder[0] else null

        if (firebaseResultsCount == null) {
            AnalyticsTracker.getInstance(context)
            AnalyticsTracker.reportException(
                Exception(
                    "FB:resultsCountFinished.timeout:$firebaseUserId|${Date()}"
                )
            )
            stats.errorCode = 1
        } else {
            // A remote count of 0 skips everything, and the pass ends as success with count 0 and
            // no summary.
            if (firebaseResultsCount != 0L) {
                val localResults = ExerciseDatabase.getInstance(context).resultsNewestFirst
                // Only counts are compared, so equal counts skip the fetch even if the two sides
                // hold different results. For example a remote count of 120 against 100 local rows
                // reads the id list, while 100 against 100 does not.
                if (firebaseResultsCount > localResults.size) {
                    // receive results
                    val refereResultsRef = db.resultIds.child(firebaseUserId)
                    val serverIds = HashMap<String, Any?>()
                    val fetchStatus2 = FirebaseUtils.fetchMap(refereResultsRef, serverIds)

                    if (fetchStatus2 == 2) {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(
                            Exception(
                                "FB:resultIDs.error:$firebaseUserId|${Date()}"
                            )
                        )
                        stats.errorCode = 2
                    } else if (fetchStatus2 == 3) {
                        stats.errorCode = 1
                    } else {
                        // a failed fetch leaves the whole receive early
                        run receive@{
                            // iterating over serverIds and put into local database
                            serverIds.remove("t")
                            val resultRef = db.results.child(firebaseUserId)

                            for (entry in serverIds.entries) {
                                // After the entry under key "t" is dropped, each remaining value,
                                // not key, is taken as a result node id and must be a String, or
                                // the cast throws and ends the worker through run's handler.
                                val serverId = entry.value as String
                                var exists = false
                                // Linear scan of the list loaded before the loop, so each id costs
                                // one pass over all local results, and rows inserted during this
                                // loop are not in it.
                                for (localResult in localResults) {
                                    if (localResult.serverId != null) {
                                        if (localResult.serverId == serverId) {
                                            exists = true
                                        }
                                    }
                                }
                                if (exists) continue

                                val resultMap = HashMap<String, Any?>()
                                val fetchStatus3 = FirebaseUtils.fetchMap(resultRef.child(serverId), resultMap)

                                // A read error or timeout on any single result stops the receive
                                // there; results already inserted stay committed and the rest wait
                                // for a later pass.
                                if (fetchStatus3 == 2) {
                                    AnalyticsTracker.getInstance(context)
                                    AnalyticsTracker.reportException(
                                        Exception(
                                            "FB:result.error:$firebaseUserId|${Date()}"
                                        )
                                    )
                                    stats.errorCode = 2
                                    return@receive
                                } else if (fetchStatus3 == 3) {
                                    stats.errorCode = 1
                                    return@receive
                                }
                                val dbResults = ExerciseResult.createFromMap(resultMap, serverId)
                                val dbResult = DBExerciseResult()
                                dbResult.serverId = serverId
                                dbResult.date = Date(dbResults.date)
                                // With no remote duration the field keeps whatever
                                // DBExerciseResult starts with.
                                if (dbResults.duration != null) {
                                    dbResult.duration = dbResults.duration?.toInt() ?: 0
                                }
                                // 3: already synced
                                dbResult.syncStatus = 3

                                // find in db
                                val firebaseExerciseId = dbResults.exerciseServerId
                                // Looks up the exercise by its server id, limited to one row, to
                                // get the local id the result must reference.
                                val qb = ExerciseDatabase.getInstance(context).exerciseDao.queryBuilder()
                                qb.where(DBExerciseDao.Properties.ServerId.eq(firebaseExerciseId))
                                qb.limit(1)
                                val localExcercises = qb.list()

                                var localExercise: DBExercise? = null

                                if (localExcercises.size > 0) {
                                    localExercise = localExcercises[0]
                                }

                                // The skipped result stays absent locally and is fetched again on
                                // a later pass whenever the count check lets the id list be read.
                                if (localExercise == null) {
                                    AnalyticsTracker.getInstance(context)
                                    AnalyticsTracker.reportException(
                                        Exception(
                                            "rcv.exerciseForResultNotFound fid=" + firebaseExerciseId +
                                                    " rid=" + dbResults.serverId
                                        )
                                    )
                                    // do not continue processing this result!
                                    continue
                                }

                                // complete result in db
                                dbResult.exerciseId = localExercise.id

                                val resultDetails = ArrayList<DBExerciseResultDetail>()
                                for (e in dbResults.details) {
                                    val dbResultDetail = DBExerciseResultDetail()
                                    dbResultDetail.musicElement = e.musicElement
                                    dbResultDetail.correct = e.correct.toInt()
                                    dbResultDetail.incorrect = e.incorrect.toInt()
                                    resultDetails.add(dbResultDetail)
                                }

                                val db2 = ExerciseDatabase.getInstance(
                                    context
                                )
                                val sqlDb = db2.database
                                // The result and all its details commit together, and each detail
                                // gets the id returned by the result insert, so a failure leaves
                                // neither in the database.
                                sqlDb.beginTransaction()
                                try {
                                    val insertedResultId = db2.exerciseResultDao.insert(dbResult)
                                    for (detail in resultDetails) {
                                        detail.exerciseResultId = insertedResultId
                                        db2.exerciseResultDetailDao.insert(detail)
                                    }
                                    sqlDb.setTransactionSuccessful()
                                } finally {
                                    sqlDb.endTransaction()
                                }

                                stats.count++
                                if (stats.count % 50 == 0) {
                                    // Adds a progress line every 50 results, for example at 50,
                                    // 100 and 150.
                                    log.addEntry(String.format(Locale.getDefault(), "received %d results", stats.count))
                                }
                            }

                            // Checks the list loaded at the start, so the results just received
                            // are not part of it.
                            val ids = ArrayList<String?>()
                            for (localResult in localResults) {
                                if (localResult.serverId == null) continue
                                if (ids.contains(localResult.serverId)) {
                                    AnalyticsTracker.getInstance(context)
                                    AnalyticsTracker.reportException(
                                        Exception(
                                            "Result.receive serverId dup $firebaseUserId," + localResult.serverId
                                        )
                                    )
                                    break
                                } else {
                                    ids.add(localResult.serverId)
                                }
                            }

                            stats.endTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }

        // Any error always logs; a success logs only when at least one result was received.
        if (stats.errorCode != 0) {
            AnalyticsTracker.getInstance(context)
            stats.logSummary()
        } else {
            // succeeded
            if (stats.count > 0) {
                AnalyticsTracker.getInstance(context)
                stats.logSummary()
            }
        }
    }

    /**
     * Uploads every local result whose syncStatus is 1 and moves each one that uploads to 3, so it
     * is not picked again. Each result is written under its own node, and then its id is appended
     * to the user's id list, the list receiveResults reads.
     */
    fun sendResults(): ResultsSyncStats {

        val context = context
        val firebaseUserId = session.getUserServerId()
        // session.second must be an AppInstanceModel here; its serverId goes into every uploaded
        // result.
        val providerId = (session.second as AppInstanceModel).serverId
        val stats = ResultsSyncStats(1)
        stats.startTime = System.currentTimeMillis()
        val qb = ExerciseDatabase.getInstance(context).exerciseResultDao.queryBuilder()
        qb.where(DBExerciseResultDao.Properties.SyncStatus.eq(1))
        val localResultsToSend = qb.list()
        val db = resultDetailRefs.database
        val result2: DatabaseReference = db.results.child(firebaseUserId)
        val user2results: DatabaseReference = db.resultIds.child(firebaseUserId)
        // a timeout leaves early, skipping the duplicate check and the end time
        run send@{
            for (dbResult in localResultsToSend) {

                // find in db
                val qb2 = ExerciseDatabase.getInstance(context)
                val localExercise = qb2.getExerciseById(dbResult.exerciseId)

                // handle error
                if (localExercise.serverId == null) {

                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(
                        Exception(
                            "snd.exerciseForResultNotFound"
                        )
                    )

                    // continue, but retry next time
                    continue
                }

                // ok, continue with sending result
                val resultDetails = ExerciseDatabase.getInstance(context).getResultDetails(dbResult)

                val currentResultForFirebase = ExerciseResult.createFromLocal(
                    localExercise.serverId,
                    providerId,
                    dbResult,
                    resultDetails
                )

                // Storing the key before the upload means a timed-out attempt is tried again under
                // the same node on the next pass instead of creating a second node.
                if (dbResult.serverId == null) {
                    dbResult.serverId = result2.push().key

                    // store the new key locally before uploading
                    ExerciseDatabase.getInstance(context).updateResult(dbResult)
                }
                val finishedFlag2 = CompletionFlag()
                result2.child(dbResult.serverId).setValue(
                    currentResultForFirebase.toMap(),
                    SyncCompletionListener(
                        finishedFlag2,
                        3
                    )
                )
                val isFinished2 = FirebaseUtils.awaitFlag(finishedFlag2)
                // A timeout on the result write stops the whole send with errorCode 1; the result
                // keeps syncStatus 1 and its stored key.
                if (!isFinished2) {
                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(
                        Exception(
                            "FB:addResultFinished.timeout:$firebaseUserId|${Date()}"
                        )
                    )
                    stats.errorCode = 1
                    return@send
                } else {
                    // Appends the result's id under a fresh push key; a timeout here is only
                    // reported, and the result is still marked as sent.
                    val pushChannel = user2results.push().key!!
                    val finishedFlag20 = CompletionFlag()
                    user2results.child(pushChannel).setValue(
                        dbResult.serverId,
                        SyncCompletionListener(
                            finishedFlag20,
                            4
                        )
                    )
                    val isFinished20 = FirebaseUtils.awaitFlag(finishedFlag20)
                    if (!isFinished20) {
                        AnalyticsTracker.getInstance(context)
                        AnalyticsTracker.reportException(
                            Exception(
                                "FB:addResultIDFinished.timeout:" + dbResult.serverId + "|" + Date()
                            )
                        )
                        // do not stop the loop on error
                    }

                    // Marks the result as sent and saves it, which takes it out of the next pass's
                    // query.
                    dbResult.syncStatus = 3
                    ExerciseDatabase.getInstance(context).updateResult(dbResult)
                    stats.count++
                    if (stats.count % 50 == 0) {
                        log.addEntry(String.format(Locale.getDefault(), "sent %d results", stats.count))
                    }
                }
            }

            // Checks the rows loaded at the start, which now carry the serverIds assigned during
            // the loop.
            val ids = ArrayList<String?>()
            for (localResult in localResultsToSend) {
                if (localResult.serverId == null) continue
                if (ids.contains(localResult.serverId)) {
                    AnalyticsTracker.getInstance(context)
                    AnalyticsTracker.reportException(
                        Exception(
                            "Result.send serverId dup $firebaseUserId,${localResult.serverId}"
                        )
                    )
                    break
                } else {
                    ids.add(localResult.serverId)
                }
            }

            stats.endTime = System.currentTimeMillis()
        }

        if (stats.errorCode != 0) {
            AnalyticsTracker.getInstance(context)
            stats.logSummary()
        } else {
            if (stats.count > 0) {
                AnalyticsTracker.getInstance(context)
                stats.logSummary()
            }
        }
        // run reads errorCode and count from this; the forced send in the wait loop ignores it.
        return stats
    }

    /**
     * Builds one of three strings from the timestamps: no pass yet, a pass running since
     * syncStarted, or idle since lastSyncFinished. Exceptions from the listener are swallowed so a
     * failing listener cannot stop the sync thread.
     */
    fun publishStatus() {
        val statusString = if (syncStarted == 0L) {
            "not started yet"
        } else if (lastSyncFinished == 0L) {
            "running (since " + timeFormat.format(
                Date(
                    syncStarted
                )
            ) + ")"
        } else {
            "idle (last finished " + timeFormat.format(
                Date(
                    lastSyncFinished
                )
            ) + ")"
        }
        statusListener?.let {
            try {
                it.accept(statusString)
            } catch (e: Exception) {
                // listener failures are ignored
            }
        }
    }

    /**
     * Main loop on the worker thread. Each pass runs the steps in a fixed order, with early exits
     * that sleep and start over: a failed login waits 30 s, and a failed exercise sync waits 60 s
     * and skips results and the instance upload. A completed pass waits up to three minutes,
     * serving forceSend requests and ending early on wakeUp or skipWait. Any exception, an
     * interrupted sleep included, ends the worker and clears instance if it still points here.
     */
    override fun run() {

        val session = session
        val uploader = session.fourth as AppInstanceUploader
        val context = context
        val log = log
        val client = client

        try {
            // Called once per worker, before the first pass.
            ExerciseDatabase.getInstance(context).scheduleSync()

            // The loop ends once stop or a new start has replaced instance; it is checked only
            // here and in the wait loop, so a pass already under way runs to its end.
            while (instance === this) {
                // Reset so publishStatus reports the pass as running.
                lastSyncFinished = 0

                syncStarted = System.currentTimeMillis()

                publishStatus()

                log.addEntry("-- Sync started")
                log.addEntry("Authenticating user...")

                val authenticated = session.processUserLogin(context, client, credentials)
                if (!authenticated) {
                    log.addEntry("Authenticating user failed")
                    Thread.sleep((1000 * 30).toLong())
                    continue
                }

                // The check uses the value before the increment, so values 0, 20, 40 and so on
                // trigger a fetch: the first pass past login and every twentieth one after it
                // fetch course details.
                if (syncCount++ % 20 == 0) {
                    log.addEntry("Syncing course details...")
                    fetchCourseDetails()
                }

                log.addEntry("Syncing exercise groups...")
                syncExerciseGroups()

                log.addEntry("Syncing exercises...")
                val okSyncExercises = syncExercises()

                // A failed exercise merge skips results and the instance upload for this pass and
                // starts over after a minute, beginning again with login.
                if (!okSyncExercises) {
                    Thread.sleep((1000 * 60).toLong())
                    continue
                }

                log.addEntry("Sending results...")
                val sendResultStats = sendResults()
                if (sendResultStats.errorCode != 0) {
                    log.addEntry("Sending results failed")
                    log.addEntry(sendResultStats.toString())
                }
                // A 10 s pause follows any pass that sent results, before results are received.
                if (sendResultStats.count > 0) {
                    Thread.sleep((1000 * 10).toLong())
                }

                log.addEntry("Receiving results...")
                receiveResults()

                log.addEntry("Updating app instance...")

                uploader.uploadAppInstance(
                    context, session.getUserServerId(),
                    session.second as AppInstanceModel,
                    false
                )

                // Marks the pass finished; the wait below is timed from this value.
                lastSyncFinished = System.currentTimeMillis()

                publishStatus()

                log.addEntry("-- Sync finished")

                // Waits while less than 180000 ms (3 × 60 × 1000) have passed since the finish and
                // this worker is still current, polling the flags every 500 ms. For example a pass
                // finishing at t = 0 starts the next one at about t = 180 s unless a flag breaks
                // out first.
                while (lastSyncFinished + 1000 * 3 * 60 > System.currentTimeMillis() && instance === this) {
                    if (forceSend) {
                        log.addEntry("Forced sending results...")
                        sendResults()
                        uploader.uploadAppInstance(
                            context,
                            session.getUserServerId(),
                            session.second as AppInstanceModel,
                            false
                        )
                        forceSend = false
                    }
                    if (wakeUp) {
                        wakeUp = false
                        break
                    }
                    if (skipWait) {
                        skipWait = false
                        break
                    }
                    Thread.sleep(500)
                }
            }
        } catch (e: Exception) {
            // Locks the companion's monitor, shared with the @Synchronized startIfSignedIn and
            // stop, and clears instance only if no newer worker has replaced this one, so a later
            // start can create a fresh worker.
            synchronized(Companion) {
                if (instance === this) instance = null
            }
            AnalyticsTracker.getInstance(context)
            AnalyticsTracker.reportException(e)
        }
    }
}
