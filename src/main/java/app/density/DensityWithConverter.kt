/*
 * Implements Density by handing sp and px conversions to a DensityConverter and packing results as
 * Sp text units, and rejects converting any unit other than Sp to px.
 */
package app.density

import app.convert.DensityConverter

data class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: DensityConverter
) : Density {

    override fun toSp(px: Float) = packTextUnit(TextUnitType.Sp, converter.pxToSp(px))

    override fun toPx(sp: Long) = when (sp.typeOf()) {
        TextUnitType.Sp -> converter.spToPx(sp.value)
        else -> throw IllegalStateException("Only Sp can convert to Px")
    }
}
