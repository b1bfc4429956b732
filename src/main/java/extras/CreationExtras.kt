/*
 * Keeps extras in an insertion-ordered map; equality, hash and text derive from its entries only,
 * so subclasses with equal entries compare equal.
 */
package extras

import androidx.lifecycle.viewmodel.CreationExtras.Key

abstract class CreationExtras {
    val map: MutableMap<Key<*>, Any?> = LinkedHashMap<Key<*>, Any?>()

    override fun equals(o: Any?): Boolean {
        return (o is CreationExtras
                && map == o.map)
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "CreationExtras(extras=$map)"
    }
}
