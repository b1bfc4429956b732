/*
 * Holds a pool size from a system property, defaulting to 2097152.
 */
package t9

abstract class a_2 {
    companion object {
        @JvmField
        val a: Int = runCatching { System.getProperty("kotlinx.serialization.json.pool.size").toIntOrNull() }.getOrNull() ?: 2 * 1024 * 1024
    }
}
