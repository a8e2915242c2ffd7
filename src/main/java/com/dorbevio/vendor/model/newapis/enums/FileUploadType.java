package com.dorbevio.vendor.model.newapis.enums;

/**
 * How a document reached the app: a file it uploads, an invoice it generated, or a link.
 */
public enum FileUploadType {
    FILEUPLOAD(1, "File Upload"),
    GENERATE_INVOICE(2, "Generate Invoice"),
    URL(3, "URL");

    private Integer code;
    private String text;

    FileUploadType(Integer code, String text) {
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
