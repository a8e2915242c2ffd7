/*
 * Holds a name and an icon code for a product or service type; only getters exist, so nothing in
 * this class sets either field.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;

public class ProductServiceTypeModel extends MessageModel {

    private static final long serialVersionUID = 2453133135879246740L;

    private String name;
    private String iconCode;

    public String getName() {
        return name;
    }

    public String getIconCode() {
        return iconCode;
    }
}
