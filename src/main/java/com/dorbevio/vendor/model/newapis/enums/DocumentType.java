package com.dorbevio.vendor.model.newapis.enums;

import com.dorbevio.vendor.model.enums.DocumentTypeEnum;

/**
 * Document type codes, shared with the backend. The types that DocumentTypeEnum also names keep
 * its codes and texts; DOCUMENTS is the kit form's warranty slot, so it has WARRANTY's code, which
 * the kit details screen looks for.
 */
public enum DocumentType {
    PRODUCT(DocumentTypeEnum.PRODUCT.getCode(), DocumentTypeEnum.PRODUCT.getText()),
    INVOICE(DocumentTypeEnum.INVOICE.getCode(), DocumentTypeEnum.INVOICE.getText()),
    DK_TEMP_INVOICE(DocumentTypeEnum.DK_TEMP_INVOICE.getCode(),
            DocumentTypeEnum.DK_TEMP_INVOICE.getText()),
    CUSTOMER_LOGO(5, "CustomerLogo"),
    USER_PROFILE(6, "UserProfile"),
    ESTABLISHMENT_IMAGE(7, "EstablishmentImage"),
    ACCESSORY_IMAGE(8, "AccessoryImage"),
    INVOICE_SAMPLE(9, "InvoiceSample"),
    NOTIFICATION(10, "Notification"),
    DOCUMENTS(DocumentTypeEnum.WARRANTY.getCode(), "Documents");

    private Integer code;
    private String text;

    DocumentType(Integer code, String text) {
        this.code = code;
        this.text = text;
    }

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
