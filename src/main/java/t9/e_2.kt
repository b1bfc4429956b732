/*
 * Pairs a descriptor with a d_2 whose result is stored in b.
 */
package t9

class e_2(descriptor: p9.d_2) {
    @JvmField
    var b = false
    @JvmField
    val a = r9.d_2(descriptor, d_2(2, this, e_2::class.java, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z", 0, 0))
}
