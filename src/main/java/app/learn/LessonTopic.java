package app.learn;

import com.calrilia.allevik.R;

/**
 * Main groups of lessons
 */
public enum LessonTopic {

    /**
     * Each topic key must differ from every other topic's key. The static check in LessonContent
     * throws when the class loads if two are equal.
     */
    INTERVALS_SIMPLE(R.string.learn_topic_intervals_simple_title,
            R.string.learn_topic_intervals_simple_description,
            "int_smp"),
    INTERVALS_ADVANCED(R.string.learn_topic_intervals_adv_title,
            R.string.learn_topic_intervals_adv_description,
            "int_adv"),
    CHORDS(R.string.learn_topic_chords_title,
            R.string.learn_topic_chords_description,
            "chords");

     /**
      * Name to display in UI
      * String resource ID */
     public final int titleRes;
     /**
      * Shortly describe the topic in UI
      * String resource ID */
     public final int descriptionRes;

     /** Unique short string key for this topic */
     public final String key;

    LessonTopic(int titleRes, int descriptionRes, String key) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.key = key;
    }
}
