/*
 * Always reports TYPE_GENERAL, so adapters switching on getType() give it the content layout; the
 * product stays null until setProductReport is called.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.ProductModel;

/**
 * General row of a date-grouped list, holding one ProductModel.
 */
public class ProductGroupDataGeneralItem extends GroupDataListItem {

    private ProductModel productReport;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public ProductModel getProductReport() {
        return productReport;
    }

    public void setProductReport(ProductModel productReport) {
        this.productReport = productReport;
    }
}
