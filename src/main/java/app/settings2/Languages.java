/*
 * Shared locale constants for the languages the settings offer, each paired with a single-entry
 * LocaleListCompat built from that same Locale instance.
 */
package app.settings2;

import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * The class is abstract and has only static members, so it cannot be instantiated directly and is
 * used through its constants.
 */
public abstract class Languages {
    public static final Locale ENGLISH;
    public static final LocaleListCompat ENGLISH_FILTER;
    public static final Locale ENGLISH_GB;
    public static final LocaleListCompat ENGLISH_GB_FILTER;
    public static final Locale FRENCH;
    public static final LocaleListCompat FRENCH_FILTER;
    public static final Locale GERMAN;
    public static final LocaleListCompat GERMAN_FILTER;
    public static final Locale SLOVAK;
    public static final LocaleListCompat SLOVAK_FILTER;
    /**
     * Field initializers and the static block run in textual order, so CZECH and ESTONIAN are set
     * before the block assigns the other five.
     */
    public static final Locale CZECH = new Locale("cs");
    public static final LocaleListCompat CZECH_FILTER = LocaleListCompat.create(CZECH);
    public static final Locale ESTONIAN = new Locale("et");
    public static final LocaleListCompat ESTONIAN_FILTER = LocaleListCompat.create(ESTONIAN);

    static {
        Locale locale = new Locale("en");
        ENGLISH = locale;
        ENGLISH_FILTER = LocaleListCompat.create(locale);
        // This locale has language plus region "GB", unlike the other constants, which carry a
        // language code only.
        Locale locale2 = new Locale("en", "GB");
        ENGLISH_GB = locale2;
        ENGLISH_GB_FILTER = LocaleListCompat.create(locale2);
        Locale locale3 = new Locale("de");
        GERMAN = locale3;
        GERMAN_FILTER = LocaleListCompat.create(locale3);
        Locale locale4 = new Locale("fr");
        FRENCH = locale4;
        FRENCH_FILTER = LocaleListCompat.create(locale4);
        Locale locale5 = new Locale("sk");
        SLOVAK = locale5;
        SLOVAK_FILTER = LocaleListCompat.create(locale5);
    }
}
