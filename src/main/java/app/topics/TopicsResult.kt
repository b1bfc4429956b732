package app.topics

import java.util.Objects

/**
 * equals ignores list order, so hashCode, which uses list order, can differ for results that
 * compare equal.
 */
class TopicsResult @JvmOverloads constructor(val topics: List<Any>, val encryptedTopics: List<Any> = emptyList()) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
   true
  } else if (other is TopicsResult && topics.size == other.topics.size && encryptedTopics.size == other.encryptedTopics.size) {
   // Lists of equal size match when they hold the same distinct elements, so [a, b] equals [b, a].
   topics.toSet() == other.topics.toSet() && encryptedTopics.toSet() == other.encryptedTopics.toSet()
  } else {
   false
  }
    }

    override fun hashCode(): Int {
        return Objects.hash(topics, encryptedTopics)
    }

    override fun toString(): String {
        return "GetTopicsResponse: Topics=$topics, EncryptedTopics=$encryptedTopics"
    }
}
