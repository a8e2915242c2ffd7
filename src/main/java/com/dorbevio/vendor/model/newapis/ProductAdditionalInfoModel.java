/*
 * Adds nothing to MessageModel apart from a fixed serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class ProductAdditionalInfoModel extends MessageModel {

    private static final long serialVersionUID = 3496489072218911041L;
}
