package app.topics

import java.util.Objects

/**
 * equals ignores list order, and so does hashCode, so results that compare equal hash alike.
 */
class TopicsResult @JvmOverloads constructor(val topics: List<Any>, val encryptedTopics: List<Any> = emptyList()) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
   true
  } else if (other is TopicsResult && topics.size == other.topics.size && encryptedTopics.size == other.encryptedTopics.size) {
   // Lists of equal size match when they hold the same elements with the same counts, so [a, b] equals [b, a].
   topics.groupingBy { it }.eachCount() == other.topics.groupingBy { it }.eachCount() && encryptedTopics.groupingBy { it }.eachCount() == other.encryptedTopics.groupingBy { it }.eachCount()
  } else {
   false
  }
    }

    override fun hashCode(): Int {
        return Objects.hash(topics.toSet(), encryptedTopics.toSet())
    }

    override fun toString(): String {
        return "GetTopicsResponse: Topics=$topics, EncryptedTopics=$encryptedTopics"
    }
}
