package courses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the cross-fade of the course forms: which 0 is the progress view (left visible while
 * shown), 1 the form (left visible while the progress is not).
 */
public final class ProgressListener extends AnimatorListenerAdapter {
    public final View view;
    public final boolean show;
    public final int which;

    public ProgressListener(View view, boolean show, int which) {
        this.view = view;
        this.show = show;
        this.which = which;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (which == 0) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            view.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
