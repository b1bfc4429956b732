/*
 * Draws a text span with a brush: each time the text framework refreshes draw state, the span
 * applies its alpha to the TextPaint and installs the shader read from shaderLazy. The constructor
 * builds no shader; it only sets up the size state and the derived state that supplies it.
 */
package app.compose.brush;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.compose.runtime.d_2;
import androidx.lifecycle.r0_2;

import geometry.PackedSize;

import graphics.BrushValue;

import text.PaintHelper;

import state.DerivedValueState;
import state.MutableValueState;

public final class BrushSpan extends CharacterStyle implements UpdateAppearance {
    public final BrushValue brushValue;
    public final float alpha;
    public final MutableValueState shaderState;
    public final DerivedValueState shaderLazy;

    public BrushSpan(BrushValue brushValue, float alpha) {
        this.brushValue = brushValue;
        this.alpha = alpha;
        // packed pair of NaN floats: no size known yet
        this.shaderState = d_2.g(new PackedSize(9205357640488583168L));
        // shader is derived lazily from the span's state
        this.shaderLazy = d_2.b(new r0_2(this, 4));
    }

    /**
     * UpdateAppearance marks the span as changing appearance only, so the text is redrawn without
     * being measured again.
     */
    @Override
    public final void updateDrawState(TextPaint textPaint) {
        PaintHelper.applyAlpha(textPaint, this.alpha);
        textPaint.setShader((Shader) this.shaderLazy.getValue());
    }
}
