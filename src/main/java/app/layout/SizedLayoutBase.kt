/*
 * A base for layouts with a width and height (both 0 by default); subclasses place measurables in
 * layout and may supply an alignment.
 */
package app.layout

import app.composition.ConstraintSet
import app.composition.LayoutAlignment
import app.composition.MeasurableList
import app.state.LayerBuilderState

abstract class SizedLayoutBase(
	val width: Int = 0,
	val height: Int = 0
) {
	abstract fun layout(
		scope: LayoutScope,
		constraints: ConstraintSet,
		measurables: MeasurableList,
		layerBuilderState: LayerBuilderState,
		context: LayoutContext,
	)

	open fun getAlignment(scope: LayoutScope): LayoutAlignment? = null

	/**
	 * Gives just the subclass's simple name, or an empty string for anonymous subclasses.
	 */
	final override fun toString(): String = this::class.simpleName.orEmpty()

}
