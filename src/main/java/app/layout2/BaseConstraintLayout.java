package app.layout2;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout
        implements NestedScrollingParent3 {

    public static final int DEFAULT_STATE = 0;

    protected BaseConstraintLayout() {
        // Passes null for both the context and the attribute set.
        super(null, null);
    }
}
