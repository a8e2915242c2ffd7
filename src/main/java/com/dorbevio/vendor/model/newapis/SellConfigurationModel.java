/*
 * Data holder for a sell setup: campaign and product identifiers, a sell type, a predicate string,
 * and lists of plan guids, campaign filters and purchase plan models. All of these are set and
 * read through plain accessors with no checks. Field declarations are scattered between the
 * accessors.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class SellConfigurationModel extends MessageModel {

    private String campaignGuid;
    private String productName;
    private String productGuid;
    private String sellType;

    public String getSellType() {
        return sellType;
    }

    public void setSellType(String sellType) {
        this.sellType = sellType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(String productGuid) {
        this.productGuid = productGuid;
    }

    public String getCampaignGuid() {
        return campaignGuid;
    }

    public void setCampaignGuid(String campaignGuid) {
        this.campaignGuid = campaignGuid;
    }

    public List<String> getPlanGuid() {
        return planGuid;
    }

    public void setPlanGuid(List<String> planGuid) {
        this.planGuid = planGuid;
    }

    public List<CampaignFilterModel> getFilters() {
        return filters;
    }

    public void setFilters(List<CampaignFilterModel> filters) {
        this.filters = filters;
    }

    /**
     * planGuid and planModels are separate lists; nothing here keeps the guids in step with the
     * plan objects.
     */
    private List<String> planGuid;
    private List<CampaignFilterModel> filters;

    public List<PurchasePlanModel> getPlanModels() {
        return planModels;
    }

    public void setPlanModels(List<PurchasePlanModel> planModels) {
        this.planModels = planModels;
    }

    private List<PurchasePlanModel> planModels;

    public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String predicate) {
        this.predicate = predicate;
    }

    /**
     * The predicate is stored as a plain string; this class does not parse or evaluate it.
     */
    private String predicate;

}
