/*
 * Value key pairing a group with an optional data offset; equality needs both fields to match, and
 * a null offset hashes like 0 but is not equal to it.
 */
package app.context2

class ObjectLocation(
        val group: Int,
        val dataOffset: Int?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectLocation) return false

        if (group != other.group) return false
        if (dataOffset != other.dataOffset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = group
        result = 31 * result + (dataOffset ?: 0)
        return result
    }

    override fun toString(): String {
        return "ObjectLocation(group=$group, dataOffset=$dataOffset)"
    }
}
