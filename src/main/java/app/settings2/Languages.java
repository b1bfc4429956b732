package app.settings2;

import j3.LanguageFilter;

import java.util.Locale;

/**
 * Locales and their language filters. Field initializers and the static block run in source order,
 * so CZECH and ESTONIAN are set first.
 */
public abstract class Languages {
    public static final Locale ENGLISH;
    public static final LanguageFilter ENGLISH_FILTER;
    public static final Locale ENGLISH_GB;
    public static final LanguageFilter ENGLISH_GB_FILTER;
    public static final Locale FRENCH;
    public static final LanguageFilter FRENCH_FILTER;
    public static final Locale GERMAN;
    public static final LanguageFilter GERMAN_FILTER;
    public static final Locale SLOVAK;
    public static final LanguageFilter SLOVAK_FILTER;
    public static final Locale CZECH = new Locale("cs");
    public static final LanguageFilter CZECH_FILTER = LanguageFilter.of(CZECH);
    public static final Locale ESTONIAN = new Locale("et");
    public static final LanguageFilter ESTONIAN_FILTER = LanguageFilter.of(ESTONIAN);

    static {
        Locale locale = new Locale("en");
        ENGLISH = locale;
        ENGLISH_FILTER = LanguageFilter.of(locale);
        Locale locale2 = new Locale("en", "GB");
        ENGLISH_GB = locale2;
        ENGLISH_GB_FILTER = LanguageFilter.of(locale2);
        Locale locale3 = new Locale("de");
        GERMAN = locale3;
        GERMAN_FILTER = LanguageFilter.of(locale3);
        Locale locale4 = new Locale("fr");
        FRENCH = locale4;
        FRENCH_FILTER = LanguageFilter.of(locale4);
        Locale locale5 = new Locale("sk");
        SLOVAK = locale5;
        SLOVAK_FILTER = LanguageFilter.of(locale5);
    }
}
