package function;

import core.FunctionDelegate;

public interface QuadFunction extends FunctionDelegate {

    /**
     * Untyped four-argument call; callers cast the result themselves.
     */
    Object apply(Object p1, Object p2, Object p3, Object p4);
}
