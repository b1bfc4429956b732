/*
 * Marker type that joins Function2, Function3 and QuadFunction into one interface declaring no
 * members of its own.
 */
package app.state;

import function.QuadFunction;
import kotlin.Function;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface CompositeCallback extends Function2, Function3, QuadFunction, Function {}
