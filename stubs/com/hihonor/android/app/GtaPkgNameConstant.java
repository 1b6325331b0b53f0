/*
 * Stand-in for the device framework's com.hihonor.android.app.GtaPkgNameConstant (not served anywhere).
 */
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
}
