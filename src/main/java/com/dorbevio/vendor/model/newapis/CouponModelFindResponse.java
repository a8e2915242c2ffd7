/*
 * Find result typed to CouponModel entries, adding only a serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class CouponModelFindResponse extends FindResultModel<CouponModel>{


  private static final long serialVersionUID = -4964229811406954937L;
}
