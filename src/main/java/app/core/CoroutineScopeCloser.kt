/*
 * Lets a coroutine scope be closed as an AutoCloseable, where close cancels the Job in its context
 * and with it the scope's child coroutines.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class CoroutineScopeCloser(
    override val coroutineContext: CoroutineContext
) : CoroutineScope, AutoCloseable {

    override fun close() {
        coroutineContext.cancel(null)
    }
}
