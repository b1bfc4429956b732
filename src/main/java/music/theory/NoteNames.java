package music.theory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The letter names of the seven notes, index 0 = C.
 */
public final class NoteNames implements Serializable
{
    public static final NoteNames CDEFGAB = new NoteNames("C", "D", "E", "F", "G", "A", "B");
    /**
     * German names: B is called H.
     */
    public static final NoteNames CDEFGAH = new NoteNames("C", "D", "E", "F", "G", "A", "H");

    public final List<String> names;

    private NoteNames(String... names)
    {
        this.names = Collections.unmodifiableList(Arrays.asList(names));
    }
}
