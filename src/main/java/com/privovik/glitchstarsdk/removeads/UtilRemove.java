/*
 * Returns the fixed license key and product id strings that the billing code passes to
 * BillingProcessor.
 */
package com.privovik.glitchstarsdk.removeads;

public class UtilRemove {
    public static String getLicenseKey(){
        return "YOUR_LICENSE_KEY";
    }

    public static String getProductID(){
        return "android.test.purchased";
    }
}
