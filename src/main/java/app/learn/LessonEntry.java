package app.learn;

/**
 * Base type for every entry in a topic's lesson list. The key must be unique within its topic, and
 * LessonContent checks this when the class loads.
 */
public abstract class LessonEntry {
    /** String resource ID */
    public final int titleRes;
    /** Unique short string key for this title within its topic */
    public final String key;

    public LessonEntry(int titleRes, String key) {
        this.titleRes = titleRes;
        this.key = key;
    }
}
