package app.state;

import common.FunctionDelegate;
import function.FoldOperation;
import function.QuadFunction;
import function.TripleFunction;

/**
 * Combines four function interfaces into one type; it declares no members itself.
 */
public interface CompositeCallback extends FoldOperation, TripleFunction, QuadFunction, FunctionDelegate {}
