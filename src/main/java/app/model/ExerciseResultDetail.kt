package app.model

import com.google.firebase.database.Exclude

/**
 * The details are a list of the actual exercise elements
 * and the number of correct and incorrect answers for each one.
 */
data class ExerciseResultDetail (    var serverId: String?
                                     , var musicElement: String
                                     , var correct: Long
                                     , var incorrect: Long)
{
    companion object
    {
        private const val MUSIC_ELEMENT = "me"
        private const val CORRECT = "c"
        private const val INCORRECT = "i"

        /**
         * Create an [ExerciseResultDetail] from a map of stored values.
         */
        @Exclude
        fun createFromMap(map: Map<String, Any?>): ExerciseResultDetail
        {
            val musicElement = map[MUSIC_ELEMENT] as String
            // The counts must arrive as Long; any other number type makes the cast throw.
            val correct = map[CORRECT] as Long
            val incorrect = map[INCORRECT] as Long

            // The serverId is never stored, so a detail read back from a map always has a null
            // serverId.
            val result = ExerciseResultDetail(null, musicElement, correct, incorrect)
            return result
        }
    }

    @Exclude
    fun toMap(): Map<String, Any?>
    {
        // The keys must match those read in createFromMap.
        val result = mapOf(
                Pair(MUSIC_ELEMENT, musicElement),
                Pair(CORRECT, correct),
                Pair(INCORRECT, incorrect)
        )
        return result
    }

    override fun toString(): String =
        "FExerciseResultDetail(serverId=$serverId, musicElement=$musicElement, correct=$correct, incorrect=$incorrect)"
}
