/*
 * Adapts a one-argument function into a lifecycle Observer whose equality and hash come from the
 * wrapped function, so separate adapters around one function count as one observer. The function
 * is cast to Function1 at each use, not at construction.
 */
package app.util2

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards every change to the wrapped function.
class FunctionObserver(
    private val function: Function<*>,
    private val kind: Int,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> (function as Function1<Any?, Any?>).invoke(t)
            else -> (function as Function1<Any?, Any?>).invoke(t)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            // Equal only to another Observer that is also a FunctionAdapter and whose delegate
            // equals this function; a plain Observer never matches.
            0 -> other is Observer<*> && other is FunctionAdapter && (function as Function1<Any?, Any?>).equals(other.getFunctionDelegate())
            else -> other is Observer<*> && other is FunctionAdapter && (function as Function1<Any?, Any?>).equals(other.getFunctionDelegate())
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> function as Function1<Any?, Any?>
            else -> function as Function1<Any?, Any?>
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> (function as Function1<Any?, Any?>).hashCode()
            else -> (function as Function1<Any?, Any?>).hashCode()
        }
    }
}
