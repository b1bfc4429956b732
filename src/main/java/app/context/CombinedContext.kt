package app.context

import coroutine.context.ContextKey
import function.ContextFunction

/**
 * left is never a CombinedContext, so nesting stays one level deep.
 */
class CombinedContext(
    baseKey: ContextKey,
    @JvmField val element: ContextFunction?
) : ContextKey {

    // a key built on another CombinedContext takes over that one's base key
    @JvmField
    val left: ContextKey = if (baseKey is CombinedContext) baseKey.left else baseKey
}
