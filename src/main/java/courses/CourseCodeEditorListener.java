package courses;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calrilia.allevik.school.course.activity.JoinCourseActivity;

/** The keyboard's done action (or the form's own action id 1234) on the course code joins. */
public final class CourseCodeEditorListener implements TextView.OnEditorActionListener {
    public final JoinCourseActivity activity;

    public CourseCodeEditorListener(JoinCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == 1234 || id == EditorInfo.IME_ACTION_DONE) {
            activity.attemptJoin();
            return true;
        }
        return false;
    }
}
