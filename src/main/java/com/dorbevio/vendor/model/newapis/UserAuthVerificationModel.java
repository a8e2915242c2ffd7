/*
 * Message model with no fields of its own besides its serial version.
 */
package com.dorbevio.vendor.model.newapis;

public class UserAuthVerificationModel extends MessageModel {

    private static final long serialVersionUID = 5217786621577791106L;
}
