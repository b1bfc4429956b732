package brush

import graphics.BrushDefaults
import graphics.BrushValue

data class BrushStyle(
    val value: BrushValue,
    override val alpha: Float
) : BrushStyleSpec {
    // The brush is not handed out through the spec accessor.
    override fun getBrush(): BrushValue? {
        // Callers that need the brush must read value directly; this accessor always returns null.
        return null
    }

    /**
     * The color is always reported as BrushDefaults.UNSPECIFIED, whatever value holds.
     */
    override fun getColor(): Long {
        return BrushDefaults.UNSPECIFIED
    }
}
