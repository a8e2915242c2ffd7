/*
 * Names FindResultModel of UserAuthVerificationModel as its own type and adds only a serialization
 * version.
 */
package com.dorbevio.vendor.model.newapis;

public class UserAuthVerificationModelFindResponse extends
        FindResultModel<UserAuthVerificationModel> {
    private static final long serialVersionUID = -4238390343328127282L;
}
