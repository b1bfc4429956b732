/*
 * Exposes ByteArrayOutputStream's internal array directly; it may be longer than what was written.
 */
package app.buffer

import java.io.ByteArrayOutputStream

class ExposedByteArrayStream(size: Int) : ByteArrayOutputStream(size) {

    val buffer: ByteArray
        get() = buf
}
