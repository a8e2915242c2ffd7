/*
 * Maps one product category and sub-category to its manufacturer names; all three fields have
 * getters only, and the list is returned as stored, possibly null.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class PcPscMappingModel extends MessageModel {

    private static final long serialVersionUID = 1428761441612620459L;

    private String productCategory;
    private String productSubCategory;
    private List<String> manufacturers;

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductSubCategory() {
        return productSubCategory;
    }

    public List<String> getManufacturers() {
        return manufacturers;
    }
}
