package app.billing;

import java.util.Arrays;

/**
 * Handles the different in app product ids
 */
public abstract class ProductTypes {

    public final static String[] inAppProducts = {"pro"};
    public final static String[] subsProducts = {"premium_monthly_2_49", "premium_yearly_17_00", "premium_yearly_10_00"};

    /**
     * Gets the product type for a specified product Id.
     *
     * @param productId the product id to look up
     * @return Either "subs" or "inapp" depending on the product type
     * @throws IllegalArgumentException if the product id is unknown
     */
    public static String getProductType(String productId) {
        if (Arrays.asList(inAppProducts).contains(productId)) {
            return "inapp";
        }
        else if (Arrays.asList(subsProducts).contains(productId)) {
            return "subs";
        }
        else {
            throw new IllegalArgumentException("Unknown product: " + productId);
        }
    }
}
