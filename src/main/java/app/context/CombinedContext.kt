package app.context

import kotlin.coroutines.CoroutineContext

/**
 * left is never a CombinedContext, so nesting stays one level deep.
 */
class CombinedContext(
    baseKey: CoroutineContext.Key<*>,
    @JvmField val element: Function1<*, *>?
) : CoroutineContext.Key<CoroutineContext.Element> {

    // a key built on another CombinedContext takes over that one's base key
    @JvmField
    val left: CoroutineContext.Key<*> = if (baseKey is CombinedContext) baseKey.left else baseKey
}
