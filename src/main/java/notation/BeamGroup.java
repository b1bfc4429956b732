package notation;

import app.notation.element.Note;

import java.io.Serializable;
import java.util.ArrayList;

import arrays.ArrayUtils;

/**
 * Holds one BeamFlags per beam level. Levels 0 to 2 test duration types 7, 8 and 9, and each level
 * has one flag per note.
 */
public final class BeamGroup implements Serializable
{
    public final ArrayList<Note> notes;
    public final BeamFlags[] beams = new BeamFlags[3];

    public BeamGroup(ArrayList notes)
    {
        // The list is copied because Measure clears and reuses the list it passes in.
        this.notes = new ArrayList<Note>(notes);

        int[] flagTypes = {7, 8, 9};
        for (int i = 0; i < 3; i++)
        {
            BeamFlags flags = new BeamFlags();
            this.beams[i] = flags;
            int type = flagTypes[i];
            flags.flags = new int[notes.size()];
            for (int j = 0; j < notes.size(); j++)
            {
                Note note = (Note) notes.get(j);
                Note next = j == notes.size() - 1 ? null : (Note) notes.get(j + 1);
                Note prev = j == 0 ? null : (Note) notes.get(j - 1);

                // The code defaults to 1. It is 4 when this note and the next both reach the
                // level, and 3 when only this note does and it is first. It is 2 when the previous
                // note ranks lower than this level.
                flags.flags[j] = 1;
                if (ArrayUtils.rank(note.noteData.duration.type) >= ArrayUtils.rank(type))
                {
                    if (next != null && ArrayUtils.rank(next.noteData.duration.type) >= ArrayUtils.rank(type))
                    {
                        flags.flags[j] = 4;
                    }
                    else if (j == 0)
                    {
                        flags.flags[j] = 3;
                    }
                    else if (prev!=null && ArrayUtils.rank(prev.noteData.duration.type) <
                            ArrayUtils.rank(type))
                    {
                        flags.flags[j] = 2;
                    }
                }
            }
        }
    }
}
