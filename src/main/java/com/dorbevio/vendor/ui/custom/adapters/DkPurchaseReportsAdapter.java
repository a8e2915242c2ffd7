/*
 * Declares an empty public adapter class that has no fields or methods.
 */
package com.dorbevio.vendor.ui.custom.adapters;

public class DkPurchaseReportsAdapter {
}
