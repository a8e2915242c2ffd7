package com.dorbevio.vendor.model;

import java.util.List;

/**
 * A brand and the ids of the product categories it makes.
 */
public class Manufacturer {

    private Long manufacturerId;
    private String manufacturerName;
    private List<Long> prodCatId;

    public Long getManufacturerId() {
        return manufacturerId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public List<Long> getProdCatId() {
        return prodCatId;
    }
}
