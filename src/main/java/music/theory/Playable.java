package music.theory;

import app.ui.Ratio;

/**
 * Something with a duration that can be placed in a bar: a note or a rest.
 */
public interface Playable
{
    Ratio toFraction();

    NoteDuration getDuration();
}
