/*
 * Mutable data holder describing one product: manufacturer and category identifiers with display
 * names, model, warranty, flags stored as Integer, document and additional-info lists, an image
 * URL, and schedule and service configuration lists. Every member is a plain field with a getter
 * and setter and no checks, so any value, including null, can be stored. Field declarations are
 * split, with the schedule and service fields placed after the earlier accessors.
 */
package com.dorbevio.vendor.model.newapis;

import com.dorbevio.vendor.model.ProductScheduleConfigModel;

import java.util.List;

public class ProductModel extends MessageModel {
    private static final long serialVersionUID = 1L;
    /**
     * Each Guid field and its matching Name field are set independently; nothing here keeps a
     * display name in step with its identifier.
     */
    private String manufacturerGuid;
    private String manufacturerName;
    private String model;
    private String productCatGuid;
    private String productSubCatGuid;
    private String productSubCatName;
    /**
     * Held as Integer with no unit set by this class; null means the value was not provided.
     */
    private Integer warrantyPeriod;
    /**
     * List setters keep the caller's list reference rather than copying it, so later changes to
     * that list show through the getter, and a list that was never set reads as null, not empty.
     */
    private List<DocumentModel> documents;
    private List<ProductAdditionalInfoModel> productAdditionalInfos;
    /**
     * These flags use Integer rather than boolean, so they can hold null or any number; this class
     * gives no meaning to particular values.
     */
    private Integer eligibleForTestdrive;
    private Integer isPortable;
    private String description;
    /**
     * The image URL is kept as a plain string; no format check is made.
     */
    private String productImageUrl;
    private Integer productDiscoverable;
    private Integer productStatus;


    private String productCategory;

    private String productCatName;

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductCatName() {
        return productCatName;
    }

    public void setProductCatName(String productCatName) {
        this.productCatName = productCatName;
    }

    public String getProductSubCatName() {
        return productSubCatName;
    }

    public void setProductSubCatName(String productSubCatName) {
        this.productSubCatName = productSubCatName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }



    /**
     * Explicit no-arg constructor that leaves every field at its default, which is null for all of
     * them since none is primitive.
     */
    public ProductModel() {
    }

    public List<DocumentModel> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentModel> documents) {
        this.documents = documents;
    }

    public List<ProductAdditionalInfoModel> getProductAdditionalInfos() {
        return productAdditionalInfos;
    }

    public void setProductAdditionalInfos(List<ProductAdditionalInfoModel> productAdditionalInfos) {
        this.productAdditionalInfos = productAdditionalInfos;
    }

    public Integer getEligibleForTestdrive() {
        return eligibleForTestdrive;
    }

    public void setEligibleForTestdrive(Integer eligibleForTestdrive) {
        this.eligibleForTestdrive = eligibleForTestdrive;
    }

    public Integer getIsPortable() {
        return isPortable;
    }

    public void setIsPortable(Integer isPortable) {
        this.isPortable = isPortable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getProductDiscoverable() {
        return productDiscoverable;
    }

    public void setProductDiscoverable(Integer productDiscoverable) {
        this.productDiscoverable = productDiscoverable;
    }

    public String getProductCatGuid() {
        return productCatGuid;
    }

    public void setProductCatGuid(String productCatGuid) {
        this.productCatGuid = productCatGuid;
    }

    public String getProductSubCatGuid() {
        return productSubCatGuid;
    }

    public void setProductSubCatGuid(String productSubCatGuid) {
        this.productSubCatGuid = productSubCatGuid;
    }

    public String getManufacturerGuid() {
        return manufacturerGuid;
    }

    public void setManufacturerGuid(String manufacturerGuid) {
        this.manufacturerGuid = manufacturerGuid;
    }

    public Integer getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(Integer productStatus) {
        this.productStatus = productStatus;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getWarrantyPeriod() {
        return warrantyPeriod;
    }

    public void setWarrantyPeriod(Integer warrantyPeriod) {
        this.warrantyPeriod = warrantyPeriod;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }


    /**
     * Schedule fields are stored as plain strings; the run time and time zone are not parsed or
     * validated here.
     */
    private String scheduleNotifyTitle;
    private String scheduleNotifyRunsAt;
    private String scheduleTimeZone;
    /**
     * Uses ProductScheduleConfigModel from the parent model package, unlike serviceConfigs below,
     * which uses a type from this package.
     */
    private List<ProductScheduleConfigModel> scheduleConfigs;

    public String getScheduleNotifyTitle() {
        return scheduleNotifyTitle;
    }

    public void setScheduleNotifyTitle(String scheduleNotifyTitle) {
        this.scheduleNotifyTitle = scheduleNotifyTitle;
    }

    public String getScheduleNotifyRunsAt() {
        return scheduleNotifyRunsAt;
    }

    public void setScheduleNotifyRunsAt(String scheduleNotifyRunsAt) {
        this.scheduleNotifyRunsAt = scheduleNotifyRunsAt;
    }

    public String getScheduleTimeZone() {
        return scheduleTimeZone;
    }

    public void setScheduleTimeZone(String scheduleTimeZone) {
        this.scheduleTimeZone = scheduleTimeZone;
    }

    public List<ProductScheduleConfigModel> getScheduleConfigs() {
        return scheduleConfigs;
    }

    public void setScheduleConfigs(List<ProductScheduleConfigModel> scheduleConfigs) {
        this.scheduleConfigs = scheduleConfigs;
    }

    /**
     * ProductServiceConfigModel compares equal by service type name only, so list operations such
     * as contains or remove on this list match entries by that name.
     */
    private List<ProductServiceConfigModel> serviceConfigs;

    public List<ProductServiceConfigModel> getServiceConfigs() {
        return serviceConfigs;
    }

    public void setServiceConfigs(List<ProductServiceConfigModel> serviceConfigs) {
        this.serviceConfigs = serviceConfigs;
    }



}
