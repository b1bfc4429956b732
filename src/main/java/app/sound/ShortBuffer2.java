/*
 * Reusable short array that reallocates only when too small, with size set to the requested
 * length.
 */
package app.sound;

public final class ShortBuffer2 {
    public short[] buffer;
    public int size;

    public final void ensureCapacity(int i) {
        short[] sArr = this.buffer;
        if (sArr == null || sArr.length < i) {
            this.buffer = new short[i];
        }
        this.size = i;
    }
}
