/*
 * Message payload that carries two lists of master data entries, product subcategories and
 * manufacturers. Each list is stored and returned as the same reference it was given.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class SyncMasterDataModel extends MessageModel{

    private static final long serialVersionUID = -5665540438427034028L;

    private List<MasterDataModel> ProductSubCategory; 
    private List<MasterDataModel> manufacturer;

    public List<MasterDataModel> getProductSubCategory() {
        return ProductSubCategory;
    }

    public void setProductSubCategory(List<MasterDataModel> productSubCategory) {
        // The setter needs no "this." because the field starts with a capital P and the parameter
        // does not. Giving both the same name would make this line a self-assignment.
        ProductSubCategory = productSubCategory;
    }

    public List<MasterDataModel> getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(List<MasterDataModel> manufacturer) {
        this.manufacturer = manufacturer;
    }

}
