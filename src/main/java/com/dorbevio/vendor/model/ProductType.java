/*
 * Models a product type by id and name, with a nested list of categories, each category an id and
 * a name.
 */
package com.dorbevio.vendor.model;

import java.util.List;

/**
 * A product type and the product categories under it.
 */
public class ProductType {

    private Long productTypeId;
    private String productType;
    /**
     * Nothing here creates the list, so it stays null until filled from outside and callers must
     * check before iterating.
     */
    private List<ProductCategoryDTO> productCatagoryDTOs;

    public Long getProductTypeId() {
        return productTypeId;
    }

    public String getProductType() {
        return productType;
    }

    public List<ProductCategoryDTO> getProductCatagoryDTOs() {
        return productCatagoryDTOs;
    }

    public static class ProductCategoryDTO {

        private Long productCategoryId;
        private String productCategory;

        public Long getProductCategoryId() {
            return productCategoryId;
        }

        public String getProductCategory() {
            return productCategory;
        }
    }
}
