/*
 * Represents a value range from minValue to maxValue together with its PurchaseQuotationModel
 * entries, and acts as a parent row for the expandable RecyclerView library. That library's
 * adapter reads the children through getChildList and the starting state through
 * isInitiallyExpanded. Equality and hashing use only the two bounds.
 */
package com.dorbevio.vendor.model.newapis;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PurchaseSlabModel extends MessageModel implements Parent<PurchaseQuotationModel> {

    private static final long serialVersionUID = 5764549518841390002L;

    public PurchaseSlabModel() {
    }

    public PurchaseSlabModel(Long minValue, Long maxValue, List<PurchaseQuotationModel> purchaseQuotationModels) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.purchaseQuotationModels = purchaseQuotationModels;
    }

    private Long minValue;
    private Long maxValue;
    private List<PurchaseQuotationModel> purchaseQuotationModels;

    public Long getMinValue() {
        return minValue;
    }

    public void setMinValue(Long minValue) {
        this.minValue = minValue;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }

    public List<PurchaseQuotationModel> getPurchaseQuotationModels() {
        return purchaseQuotationModels;
    }

    public void setPurchaseQuotationModels(List<PurchaseQuotationModel> purchaseQuotationModels) {
        this.purchaseQuotationModels = purchaseQuotationModels;
    }

    /**
     * Creates and stores an empty list on the first call when none was set, so the adapter never
     * receives null; later calls return that same list.
     */
    @Override
    public List<PurchaseQuotationModel> getChildList() {
        if (purchaseQuotationModels == null) {
            purchaseQuotationModels = new ArrayList<>();
        }
        return purchaseQuotationModels;
    }


    /**
     * Slabs with the same bounds are equal even when their quotation lists differ, for example two
     * 1 to 10 slabs with different quotations; Objects.equals also lets two null bounds match.
     */
    @Override
    public boolean equals(Object object) {
        boolean response = false;
        if (object != null && object instanceof PurchaseSlabModel) {
            response = Objects.equals(minValue, ((PurchaseSlabModel) object).minValue) && Objects.equals(maxValue, ((PurchaseSlabModel) object).maxValue);
        }

        return response;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minValue, maxValue);
    }


    /**
     * Always true, so every slab starts with its quotations shown.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
