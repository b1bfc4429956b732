/*
 * Abstract ConstraintLayout base that declares itself a NestedScrollingParent3, leaving the
 * nested-scroll callbacks to subclasses. Its only constructor takes just a Context.
 */
package app.layout2;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout
        implements NestedScrollingParent3 {

    public static final int DEFAULT_STATE = 0;

    protected BaseConstraintLayout(Context context) {
        // Passes null for the attribute set.
        super(context, null);
    }
}
