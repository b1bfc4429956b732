/*
 * A Kotlin Function that takes four untyped arguments and returns an untyped result.
 */
package function;

import kotlin.Function;

public interface QuadFunction extends Function {

    Object apply(Object p1, Object p2, Object p3, Object p4);
}
