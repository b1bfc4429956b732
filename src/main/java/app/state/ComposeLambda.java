/*
 * Turns a stored ComposeBlock call into a FoldOperation. The constructor captures the block, two
 * arguments and a flag value, and invoke forwards them to compose along with the receiver, cast to
 * ItemSource, and then returns the unit value.
 */
package app.state;

import common.UnitValue;
import function.FoldOperation;

import runtime.FlagUtils;
import runtime.ItemSource;

public final class ComposeLambda implements FoldOperation {
  public final ComposeBlock block;
  public final Object firstArg;
  public final Object secondArg;
  public final int flags;

  public ComposeLambda(ComposeBlock block, Object firstArg, Object secondArg, int flags) {
    this.block = block;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object receiver, Object flagBits) {
    ItemSource source = (ItemSource) receiver;
    ((Integer) flagBits).intValue();

    // The lowest bit is always set on top of the converted flags, whatever this.flags holds; for
    // example, a converted value of 4 becomes 5.
    int changed = FlagUtils.toBits(this.flags) | 1;
    this.block.compose(this.firstArg, this.secondArg, source, changed);
    return UnitValue.VALUE;
  }
}
