/*
 * Holds one exercise group and converts it to and from the flat map stored in the Firebase
 * database; the record's key stays outside that map, so createFromMap must be given it separately.
 */
package app.model

import com.google.firebase.database.Exclude

data class ExerciseGroup (    var serverId: String?                    // Key
                          , val courseId: String                        // Foreign key to the course
                          , val name: String
                          , val description: String
                          , val ordinalnr: Long
                          , val archive: Long)
{
    companion object
    {
        // These keys are shared by createFromMap and toMap, so a written map reads back unchanged;
        // courseId is stored under "course".
        private const val COURSE = "course"
        private const val NAME = "name"
        private const val DESCRIPTION = "description"
        private const val ORDINALNR = "ordinalnr"
        private const val ARCHIVE = "archive"

        @Exclude
        fun createFromMap(map: Map<String, Any>, serverId: String): ExerciseGroup {

            // Each cast throws if its key is missing or holds another type, so an incomplete
            // record fails rather than loading partially.
            val course = map[COURSE] as String
            val name = map[NAME] as String
            val description = map[DESCRIPTION] as String
            val ordinalnr = map[ORDINALNR] as Long
            val archive = map[ARCHIVE] as Long

            val result = ExerciseGroup(serverId, course, name, description, ordinalnr, archive)
            return result
        }
    }

    @Exclude
    fun toMap(): Map<String, Any?>
    {
        // serverId is left out because it is the record's key.
        val result = mapOf(
                Pair(NAME, name),
                Pair(DESCRIPTION, description),
                Pair(COURSE, courseId),
                Pair(ORDINALNR, ordinalnr),
                Pair(ARCHIVE, archive)
        )
        return result
    }

    override fun toString(): String =
        "FExerciseGroup(serverId=$serverId, courseId=$courseId, name=$name, description=$description, ordinalnr=$ordinalnr, archive=$archive)"
}
