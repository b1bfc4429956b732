/*
 * Holds long keys kept in ascending order, with a matching values array, as a sorted pair of
 * parallel arrays. indexOfKey binary-searches the keys. put never changes this instance: it builds
 * a new one with the key slotted in order and drops entries whose value is null.
 */
package app.state;

public final class LongSparseArray {
  public final int size;
  public final long[] keys;
  public final Object[] values;

  public LongSparseArray(int size, long[] keys, Object[] values) {
    this.size = size;
    this.keys = keys;
    this.values = values;
  }

  /**
   * Returns the key's index, or -(insertion point + 1) when the key is absent; for keys [10,20,30]
   * and key 25 the search ends with lo = 2 and returns -3.
   */
  public final int indexOfKey(long key) {
    int hi = size - 1;
    if (hi == -1) return -1;

    long[] ks = keys;

    // For a single key, -1 means the insertion point is 0 (before it) and -2 means it is 1 (after
    // it), which matches the general formula.
    if (hi == 0) {
      long foundKey = ks[0];
      if (foundKey == key) return 0;
      return foundKey > key ? -1 : -2;
    }

    int lo = 0;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      long diff = ks[mid] - key;
      if (diff < 0L) {
        lo = mid + 1;
      } else if (diff <= 0L) {
        return mid;
      } else {
        hi = mid - 1;
      }
    }
    return -(lo + 1);
  }

  public final LongSparseArray put(long key, Object value) {
    Object[] vals = values;

    // Count non-null entries (have values)
    int count = 0;
    for (Object v : vals) {
      if (v != null) count++;
    }

    // One slot more than the surviving entries makes room for the new pair.
    int newSize = count + 1;
    long[] newKeys = new long[newSize];
    Object[] newValues = new Object[newSize];

    // With no non-null values to keep, the result holds only the new pair.
    if (newSize > 1) {
      int k = 0;
      int destIdx = 0;
      long[] oldKeys = keys;
      int oldSize = size;
      while (destIdx < newSize && k < oldSize) {
        long oldKey = oldKeys[k];
        Object oldVal = vals[k];
        // The first old key greater than the new one marks its slot; k stays on that key so the
        // second loop copies it. An equal existing key is copied first, so the new pair lands
        // after it rather than replacing it.
        if (oldKey > key) {
          newKeys[destIdx] = key;
          newValues[destIdx] = value;
          destIdx++;
          break;
        }
        if (oldVal != null) {
          newKeys[destIdx] = oldKey;
          newValues[destIdx] = oldVal;
          destIdx++;
        }
        k++;
      }

      // If no greater key was found, the new pair goes last at position count. For keys [10,30]
      // and key 20, the first loop writes 10 and then 20, and the second loop writes 30 at index
      // 2.
      if (k == oldSize) {
        newKeys[count] = key;
        newValues[count] = value;
      } else {
        int dest = destIdx;
        while (dest < newSize) {
          long oldKey = oldKeys[k];
          Object oldVal = vals[k];
          if (oldVal != null) {
            newKeys[dest] = oldKey;
            newValues[dest] = oldVal;
            dest++;
          }
          k++;
        }
      }
    } else {
      newKeys[0] = key;
      newValues[0] = value;
    }
    return new LongSparseArray(newSize, newKeys, newValues);
  }
}
