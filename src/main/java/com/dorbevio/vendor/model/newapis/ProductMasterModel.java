/*
 * Holds one product category with lists of its sub-categories and manufacturers, all set through
 * setters. The lists are stored by reference, so later changes the caller makes to them show here.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class ProductMasterModel extends MessageModel {

    private static final long serialVersionUID = 6827547128435059359L;

    private String productCategory;
    private List<String> productSubCategories;
    private List<String> manufacturers;

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductSubCategories(List<String> productSubCategories) {
        this.productSubCategories = productSubCategories;
    }

    public void setManufacturers(List<String> manufacturers) {
        this.manufacturers = manufacturers;
    }
}
