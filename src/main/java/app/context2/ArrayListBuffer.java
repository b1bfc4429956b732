/*
 * Buffer whose item list starts as a fresh, empty ArrayList.
 */
package app.context2;

import buffer.BufferBase;

import java.util.ArrayList;

public final class ArrayListBuffer extends BufferBase {

    public ArrayListBuffer(Object anchor) {
        items = new ArrayList<>();
    }
}
