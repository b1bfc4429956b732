/*
 * A one-argument function: kind 0 stores an attached measurable node in resultHolder.a and returns
 * false; other kinds store any target node and return true.
 */
package app.reference

import app.compose.singletons.MeasurableNode
import app.modifier.ModifierNode
import app.target.TargetNode
import function.ContextFunction
import kotlin.jvm.internal.m_2
import kotlin.jvm.internal.x_2

class ResultRefLambda(
	val resultHolder: x_2,
	val kind: Int
) : m_2(1), ContextFunction {
	override fun invoke(p1: Any): Any = when (kind) {
		0 -> {
			// Records the node only while it is attached
			val measurable = p1 as MeasurableNode
			if ((measurable as ModifierNode).node.isAttached) {
				resultHolder.a = measurable
				false
			} else true
		}
		else -> {
			// An argument of the wrong type throws ClassCastException.
			val node = p1 as TargetNode
			resultHolder.a = node
			true
		}
	}
}
