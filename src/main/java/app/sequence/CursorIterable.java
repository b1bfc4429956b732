/*
 * Wraps a cursor as an Iterable, giving a new CursorIterator over the same cursor for each
 * iterator() call.
 */
package app.sequence;

import java.util.Iterator;

import app.cursor.Cursor;
import app.cursor.CursorIterator;
import app.markers.MappedMarker;

public final class CursorIterable implements Iterable, MappedMarker {
    public final Cursor source;

    public CursorIterable(Cursor source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new CursorIterator(this.source);
    }
}
