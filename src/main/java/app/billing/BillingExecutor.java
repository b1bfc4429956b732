/*
 * Shares one single-thread executor, so background tasks submitted to it run one at a time, in
 * order.
 */
package app.billing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handle the background executor
 */

public abstract class BillingExecutor {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
