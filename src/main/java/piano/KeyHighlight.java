package piano;

import java.io.Serializable;

/**
 * State of a single colored key on the piano; kept in the view's colored-key
 * map and saved together with the view state.
 */
public final class KeyHighlight implements Serializable {
    public int position;
    /**
     * Not final: showAnswer recolors an existing entry in place instead of replacing it.
     */
    public int color;
    public String label;
    public int index;
}
