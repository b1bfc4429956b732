package music.theory;

import app.ui.Ratio;

import java.io.Serializable;

/**
 * A rest: a duration without pitch.
 */
public final class Rest implements Serializable, Playable
{
    /**
     * A single shared instance, which works because a Rest never changes after construction.
     */
    public static final Rest EIGHTH_REST = new Rest(NoteDuration.EIGHTH);

    public final NoteDuration duration;

    /**
     * Default constructor.
     */
    public Rest(NoteDuration duration)
    {
        this.duration = duration;
    }

    /**
     * @return The duration as a Ratio, relative to a whole note.
     */
    @Override
    public final Ratio toFraction()
    {
        return duration.toFraction();
    }

    /**
     * Compares the durations of the rests.
     */
    @Override
    public final boolean equals(Object object)
    {
        return object instanceof Rest && ((Rest)object).duration.equals(duration);
    }

    @Override
    public NoteDuration getDuration()
    {
        return duration;
    }

    @Override
    public final int hashCode()
    {
        // This hash derives only from the duration, the one field equals compares, so equal rests
        // hash alike.
        final int workingHash = ( duration.hashCode()) % 100000;

        return Integer.valueOf(workingHash).hashCode();
    }

    @Override
    public final String toString()
    {
        return duration.toString();
    }
}
