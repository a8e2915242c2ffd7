/*
 * Adds nothing to MessageModel but its own fixed serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class MasterDataModel extends MessageModel {

    private static final long serialVersionUID = 6752931919669648153L;
}
