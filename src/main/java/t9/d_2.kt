/*
 * Implements a two-argument function reference whose field a picks which of two bodies invoke
 * runs. When a is 0, invoke checks an index of a p9.d_2 descriptor and stores the Boolean result
 * in the receiving e_2's b field. For any other value, invoke compares a flag between two m_2
 * states for a t_2 receiver. On a change it notifies listener M, updates the q0() target and sends
 * paired a0 events to L.
 */
package t9

import app.context.h0_2
import e1.m_2
import e1.n_2
import e8.o_2
import kotlin.jvm.internal.x_2
import y.t_2

class d_2 : kotlin.jvm.internal.j_2, r8.e_2<Any?, Any?, Any?> {

    // selects which referenced function this instance invokes
    @JvmField
    val a: Int

    constructor(arity: Int, receiver: Any, owner: Class<*>, name: String, signature: String, flags: Int, a: Int) : super(arity, receiver, owner, name, signature, flags) {
        this.a = a
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        when (this.a) {
            0 -> {
                val descriptor = first as p9.d_2
                val index = (second as Number).toInt()
                val tracker = this.receiver as e_2
                // The result is true only when j(index) is false and c() on i(index) is true; it
                // is both stored and returned.
                val absent = !descriptor.j(index) && descriptor.i(index).c()
                tracker.b = absent
                return absent
            }
            else -> {
                val previousState = first as m_2
                val currentState = second as m_2
                val node = this.receiver as t_2
                if (node.I) {
                    val focused = (currentState as n_2).a()
                    // Nothing happens unless node.I is set and the flag returned by a() differs
                    // between the two states.
                    if (focused != (previousState as n_2).a()) {
                        val listener = node.M
                        if (listener != null) {
                            listener.invoke(focused)
                        }
                        if (focused) {
                            h0_2.v(node.a0(), null, p1.t_2(node, null, 3), 3)
                            val ref = x_2<Any?>()
                            v1.f_2.q(node, c4.a_2(11, ref, node))
                            if (ref.a != null) {
                                throw ClassCastException()
                            }
                            // O is handed to the q0() target only when O's y0().I is set; a false
                            // flag always clears the target with null.
                            val trackedNode = node.O
                            if (trackedNode != null && trackedNode.y0().I) {
                                val target = node.q0()
                                if (target != null) {
                                    target.m0(node.O)
                                }
                            }
                        } else {
                            val target = node.q0()
                            if (target != null) {
                                target.m0(null)
                            }
                        }
                        v1.f_2.m(node)
                        val source = node.L
                        if (source != null) {
                            if (focused) {
                                // N holds at most one outstanding a0.d_2 event: each one is closed
                                // with an a0.e_2 through p0 and cleared before a replacement is
                                // stored.
                                val previousEvent = node.N
                                if (previousEvent != null) {
                                    node.p0(source, a0.e_2(previousEvent))
                                    node.N = null
                                }
                                val focusEvent = a0.d_2()
                                node.p0(source, focusEvent)
                                node.N = focusEvent
                            } else {
                                val previousEvent = node.N
                                if (previousEvent != null) {
                                    node.p0(source, a0.e_2(previousEvent))
                                    node.N = null
                                }
                            }
                        }
                    }
                }
                return o_2.a
            }
        }
    }

}
