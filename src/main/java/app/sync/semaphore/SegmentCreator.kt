/*
 * Provides a two-argument function object that creates a SemaphoreSegment from a long id and a
 * previous segment, which may be null. Its superclass constructor records reflective metadata that
 * names SemaphoreKt.createSegment and its JVM signature.
 */
package app.sync.semaphore

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.sync.SemaphoreKt
import kotlinx.coroutines.sync.SemaphoreSegment

object SegmentCreator: FunctionReferenceImpl(
    2,
    SemaphoreKt::class.java,
    "createSegment",
    "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
    1
), Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(p1: Long, p2: SemaphoreSegment?): SemaphoreSegment {
        // Reads a SemaphoreKt constant so the class is initialized first
        SemaphoreKt.a
        // The third constructor argument is always 0.
        return SemaphoreSegment(p1, p2, 0)
    }
}
