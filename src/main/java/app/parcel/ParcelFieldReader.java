/*
 * Reads and writes keyed fields in a Parcel, each starting with a size int and a key int, where
 * the size counts from the start of that header. beginField writes a header and later patches its
 * size, and skipToKey hops from header to header until it reaches or passes a key. copy opens a
 * nested reader at the parcel's current position, with a prefix built from this one and shared
 * maps.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import app.allevik.theory.MusicUtils;

import collection.CompactMap;

public final class ParcelFieldReader extends ParcelBase {
    public int currentKey = -1;
    public final int endPos;
    public int lastValue = -1;
    public final Parcel parcel;
    public final SparseIntArray offsets = new SparseIntArray();
    public final String prefix;
    public final int startPos;
    public int readPos;

    public ParcelFieldReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CompactMap(0), new CompactMap(0), new CompactMap(0));
    }

    public ParcelFieldReader(Parcel parcel, int startPos, int endPos, String prefix, CompactMap nameMap, CompactMap valueMap, CompactMap typeMap) {
        super(nameMap, valueMap, typeMap);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.readPos = startPos;
        this.prefix = prefix;
    }

    @Override
    public final ParcelFieldReader copy() {
        Parcel parcel = this.parcel;
        int pos = parcel.dataPosition();
        // Before any skip the child may read up to this reader's end; after a skip it stops where
        // the next unread field begins.
        int end = this.readPos == this.startPos ? this.endPos : this.readPos;

        StringBuilder sb = new StringBuilder();
        String newPrefix = MusicUtils.concat(this.prefix, "  ", sb);

        CompactMap valueMap = this.valueMap;
        CompactMap typeMap = this.typeMap;

        return new ParcelFieldReader(parcel, pos, end, newPrefix, nameMap, valueMap, typeMap);
    }

    @Override
    public final boolean skipToKey(int key) {
        while (this.readPos < this.endPos) {
            int currentKey = this.lastValue;
            if (currentKey == key) {
                return true;
            }
            // keys are compared as strings; stop once past the requested one
            String currentStr = String.valueOf(currentKey);
            String keyStr = String.valueOf(key);
            if (currentStr.compareTo(keyStr) > 0) {
                return false;
            }

            Parcel parcel = this.parcel;
            parcel.setDataPosition(this.readPos);
            int fieldSize = parcel.readInt();
            int fieldKey = parcel.readInt();

            this.lastValue = fieldKey;
            // The stored size covers header and payload, so adding it lands on the next header.
            this.readPos += fieldSize;
        }
        return this.lastValue == key;
    }

    @Override
    public final void beginField(int key) {
        // Nothing is patched on the first call, since currentKey starts at -1. A field begun at
        // offset 100 and closed at 140 gets size 40.
        if (this.currentKey >= 0) {
            // patch the size of the previous field
            int prevOffset = this.offsets.get(this.currentKey);
            Parcel parcel = this.parcel;
            int currentPos = parcel.dataPosition();
            parcel.setDataPosition(prevOffset);
            parcel.writeInt(currentPos - prevOffset);
            parcel.setDataPosition(currentPos);
        }

        this.currentKey = key;
        this.offsets.put(key, this.parcel.dataPosition());

        // Zero holds the size's place until the next beginField overwrites it.
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }
}
