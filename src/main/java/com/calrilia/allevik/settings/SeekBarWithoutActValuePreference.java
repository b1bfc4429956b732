/*
 * Shows the same slider dialog as SeekBarPreference but hides the text that shows the current
 * number.
 */
package com.calrilia.allevik.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SeekBarWithoutActValuePreference extends SeekBarPreference {
    public SeekBarWithoutActValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        // The parent must bind first, because that is where valueText is found; it would be null
        // before. The text still updates while dragging, but it is not shown.
        super.onBindDialogView(view);
        valueText.setVisibility(View.GONE);
    }
}
