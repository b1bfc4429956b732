/*
 * Supplies a new UiNode on each call through one shared, zero-arity instance.
 */
package app.compose.singletons

import kotlin.jvm.internal.Lambda

class LazyExerciseFactory(arity: Int) : Lambda<UiNode>(arity), () -> UiNode {
    override fun invoke(): UiNode = UiNode(3)

    companion object {
        @JvmField
        val INSTANCE = LazyExerciseFactory(0)
    }
}
