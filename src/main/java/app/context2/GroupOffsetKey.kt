package app.context2

class GroupOffsetKey(
        // the source info is not retained, it always reads as null
        sourceInfo: Any?,
        val groupOffset: Int?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupOffsetKey) return false

        // Equality looks only at groupOffset, so two keys with the same offset are equal whatever
        // source info they were built with.
        return groupOffset == other.groupOffset
    }

    override fun hashCode(): Int {
        // only groupOffset is hashed, matching equals
        return groupOffset?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ComposeStackTraceFrame(" +
            "sourceInfo=null, " +
            "groupOffset=$groupOffset)"
    }
}
