/*
 * Find result typed to ChangePasswordModel entries, adding only a serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class ChangePasswordModelFindResponse extends FindResultModel<ChangePasswordModel>{

  private static final long serialVersionUID = -8139635778442053329L;
}
