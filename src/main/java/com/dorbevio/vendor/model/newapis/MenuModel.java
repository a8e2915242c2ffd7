/*
 * Adds nothing to MessageModel except its own fixed serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class MenuModel extends MessageModel {

    private static final long serialVersionUID = 1621285952041401224L;
}
