/*
 * Holds one quotation for a purchase: a year and month, a price, a description, and image and
 * document links. Year and month are separate boxed Integers with no range check, so any value,
 * including null, is stored as given; the price is a Double with no currency here.
 */
package com.dorbevio.vendor.model.newapis;

public class PurchaseQuotationModel extends MessageModel {

    private static final long serialVersionUID = 5153924389290981505L;

    private Integer year;
    private Integer month;
    private Double price;
    private String description;
    private String imageUrl;
    private String documentUrl;

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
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
}
