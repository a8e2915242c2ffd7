/*
 * Find result typed to AddressModel entries, adding only a serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class AddressModelFindResponse extends FindResultModel<AddressModel>{

  private static final long serialVersionUID = -7928314526316122325L;
}
