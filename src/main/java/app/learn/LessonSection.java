package app.learn;

import app.proxy.ContextUtils;

public final class LessonSection extends LessonEntry {

    /** Arbitrary mix/list of TextEntry, IntervalEntry, ChordEntry, DrawableEntry, PageBreakEntry
     *  Content of a Lesson
     */
    public final ContextUtils[] items;

    /**
     * items keeps the varargs array in the order given. A call with no items gives an empty array,
     * not null.
     */
    public LessonSection(int titleRes, String key, ContextUtils... items) {
        super(titleRes, key);
        this.items = items;
    }
}
