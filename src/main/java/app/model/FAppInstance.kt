/*
 * Holds the statistics of one app install and converts them to and from a map with short keys for
 * storage in Firebase Realtime Database.
 */
package app.model

import com.google.firebase.database.Exclude

data class AppInstanceModel(
	var serverId: String? = null,
	var createdDate: Long? = null,
	var type: String? = null,
	var model: String? = null,
	var appVersion: String? = null,
	var exercisesCount: Long? = null,
	var resultsCount: Long? = null,
	var exercisesWithServerIdCount: Long? = null,
	var resultsWithServerIdCount: Long? = null,
	var lastUpdateDate: Long? = null
) {
	/**
	 * Excluded so that Firebase does not read toMap as a property; serverId is left out of the map
	 * and is passed separately to createFromMap.
	 */
	@Exclude
	fun toMap(): Map<String, Any?> {
		return mapOf(
			CREATED to createdDate,
			TYPE to type,
			MODEL to model,
			APP_VERSION to appVersion,
			EXERCISES_COUNT to exercisesCount,
			RESULTS_COUNT to resultsCount,
			EXERCISES_WITH_SERVERID_COUNT to exercisesWithServerIdCount,
			RESULTS_WITH_SERVERID_COUNT to resultsWithServerIdCount,
			LAST_UPDATE_DATE to lastUpdateDate
		)
	}

	companion object {
		/**
		 * Every key here is used by both toMap and createFromMap, so a change must stay the same
		 * in both.
		 */
		private const val CREATED = "created"
		private const val TYPE = "type"
		private const val MODEL = "m"
		private const val APP_VERSION = "a"
		private const val EXERCISES_COUNT = "e"
		private const val RESULTS_COUNT = "r"
		private const val EXERCISES_WITH_SERVERID_COUNT = "f"
		private const val RESULTS_WITH_SERVERID_COUNT = "s"
		private const val LAST_UPDATE_DATE = "l"

		/**
		 * Missing keys become null; a value of another type, such as a Double where a Long is
		 * expected, throws ClassCastException.
		 */
		@Exclude
		fun createFromMap(map: Map<String, Any?>, serverId: String) = AppInstanceModel(
			serverId = serverId,
			createdDate = map[CREATED] as Long?,
			type = map[TYPE] as String?,
			model = map[MODEL] as String?,
			appVersion = map[APP_VERSION] as String?,
			exercisesCount = map[EXERCISES_COUNT] as Long?,
			resultsCount = map[RESULTS_COUNT] as Long?,
			exercisesWithServerIdCount = map[EXERCISES_WITH_SERVERID_COUNT] as Long?,
			resultsWithServerIdCount = map[RESULTS_WITH_SERVERID_COUNT] as Long?,
			lastUpdateDate = map[LAST_UPDATE_DATE] as Long?,
		)
	}
}
