package app.model

import com.google.firebase.database.Exclude
import com.calrilia.allevik.dao.DBExerciseResult
import com.calrilia.allevik.dao.DBExerciseResultDetail

/**
 * A summary of an exercise result.
 * The result details are stored in a list of [ExerciseResultDetail]
 */
data class ExerciseResult (    var serverId: String?                    // Key (added after it is saved on the server)
                               , var date: Long                         // The date and time
                               , var duration: Long?                    // The duration
                               , var exerciseServerId: String                    // Foreign key
                               , var appInstance: String?               // The app instance
                               , var detailsCount: Long
                               , var details: List<ExerciseResultDetail>)
{
    companion object
    {
        // These one-letter keys are the stored field names, so renaming one stops older stored
        // results from being read.
        private const val DATE = "t"
        private const val DURATION = "l"
        private const val EXERCISE_SERVER_ID = "e"
        private const val APP_INSTANCE = "a"
        private const val DETAILS_COUNT = "c"
        private const val DETAILS = "d"

        /**
         * Create an [ExerciseResult] from a locally stored result and its details.
         */
        @Exclude
        fun createFromLocal(exerciseServerId: String, appInstance: String?, dbExerciseResult: DBExerciseResult, dbResultDetails: List<DBExerciseResultDetail>): ExerciseResult
        {
            val date = dbExerciseResult.date.time
            // A missing local duration stays null and is stored as null, which createFromMap reads
            // back through the nullable cast.
            val duration = dbExerciseResult.duration?.toLong()
            val details = arrayListOf<ExerciseResultDetail>()
            for (dbResultDetail in dbResultDetails)
            {
                details.add(ExerciseResultDetail(null,
                        dbResultDetail.musicElement!!,
                        dbResultDetail.correct.toLong(),
                        dbResultDetail.incorrect.toLong()))
            }
            // The serverId stays null until the result has been saved on the server.
            val result = ExerciseResult(null,
                    date,
                    duration,
                    exerciseServerId,
                    appInstance,
                    dbResultDetails.size.toLong(),
                    details)
            return result
        }

        /**
         * Create an [ExerciseResult] from a map of stored values.
         */
        @Exclude
        fun createFromMap(map: Map<String, Any?>, serverId: String): ExerciseResult
        {
            val date = map[DATE] as Long
            // The nullable casts turn a missing key into null instead of throwing.
            val duration = map[DURATION] as Long?
            val exerciseServerId = map[EXERCISE_SERVER_ID] as String
            val appInstance = map[APP_INSTANCE] as String?
            val detailCount = map[DETAILS_COUNT] as Long

            val details = arrayListOf<ExerciseResultDetail>()
            // The element type is not checked by this cast; a wrong entry only fails when
            // ExerciseResultDetail.createFromMap reads it. The database drops an empty list, so a
            // missing one means no details.
            val listDetails = map[DETAILS] as List<Map<String, Any?>>? ?: emptyList()
            for (detail in listDetails)
            {
                details.add(ExerciseResultDetail.createFromMap(detail))
            }

            val result = ExerciseResult(serverId, date, duration, exerciseServerId, appInstance, detailCount, details)
            return result
        }
   }

    @Exclude
    fun toMap(): Map<String, Any?>
    {
        // Each detail becomes a nested map, and the detail serverIds are dropped.
        val detailList = details.map { it.toMap() }
        val result = mapOf(
              Pair(DATE, date),
              Pair(DURATION, duration),
              Pair(EXERCISE_SERVER_ID, exerciseServerId),
              Pair(APP_INSTANCE, appInstance),
              Pair(DETAILS_COUNT, detailsCount),
              Pair(DETAILS, detailList)
        )

        return result
    }

    override fun toString(): String =
        "FExerciseResult(serverId=$serverId, date=$date, duration=$duration, exerciseServerId=$exerciseServerId, appInstance=$appInstance, detailsCount=$detailsCount, details=$details)"

}
