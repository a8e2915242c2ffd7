/*
 * Declares a serializable type with no fields beyond its serial version id.
 */
package com.dorbevio.vendor.model;

import java.io.Serializable;

public class SellerDKTopupHistory implements Serializable {

    private static final long serialVersionUID = 6023749645512046470L;
}
