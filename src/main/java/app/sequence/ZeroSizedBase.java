/*
 * Base class whose subclasses always pass zero to the PurchaseUtils constructor.
 */
package app.sequence;

import purchase.PurchaseUtils;

public abstract class ZeroSizedBase extends PurchaseUtils {
    protected ZeroSizedBase() {
        super(0);
    }
}
