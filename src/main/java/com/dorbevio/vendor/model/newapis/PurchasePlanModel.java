/*
 * Describes one purchasable item: its name, model, type codes, price, description, image and
 * document links, a nested DocumentModel, category, manufacturer and partner details, and a list
 * of PurchaseSlabModel entries. Every accessor only reads or writes its own field; no value is
 * checked or derived.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class PurchasePlanModel extends MessageModel {

    private static final long serialVersionUID = 3178991042346081948L;

    private String name;
    private String model;
    /**
     * type is an Integer code, while purchaseType and purchaseTypeAlias are Strings; the class
     * keeps all three independently and does not map one to another.
     */
    private Integer type;
    private String purchaseType;
    private String purchaseTypeAlias;
    /**
     * Price as a Double with no currency field in this class, so the currency has to be known from
     * context.
     */
    private Double price;
    private String description;
    private String imageUrl;
    private String documentUrl;
    /**
     * Nested document held by reference alongside documentUrl; nothing ties the URL to this
     * object's path.
     */
    private DocumentModel documentModel;
    private Integer accessoryType;
    private String psc;
    private String productSubCategory;
    private String manufacturer;
    private String partnerName;
    /**
     * Named with capitals as given; any rename must keep the field and its accessors getDXCardGuid
     * and setDXCardGuid in step.
     */
    private String DXCardGuid;
    /**
     * Slab entries held by reference; the setter stores the caller's list, so later changes to it
     * show here, and null is kept as null.
     */
    private List<PurchaseSlabModel> purchaseSlabModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getPurchaseTypeAlias() {
        return purchaseTypeAlias;
    }

    public void setPurchaseTypeAlias(String purchaseTypeAlias) {
        this.purchaseTypeAlias = purchaseTypeAlias;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public void setDocumentModel(DocumentModel documentModel) {
        this.documentModel = documentModel;
    }

    public Integer getAccessoryType() {
        return accessoryType;
    }

    public void setAccessoryType(Integer accessoryType) {
        this.accessoryType = accessoryType;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getProductSubCategory() {
        return productSubCategory;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getDXCardGuid() {
        return DXCardGuid;
    }

    public void setDXCardGuid(String DXCardGuid) {
        this.DXCardGuid = DXCardGuid;
    }

    public List<PurchaseSlabModel> getPurchaseSlabModels() {
        return purchaseSlabModels;
    }

    public void setPurchaseSlabModels(List<PurchaseSlabModel> purchaseSlabModels) {
        this.purchaseSlabModels = purchaseSlabModels;
    }
}
