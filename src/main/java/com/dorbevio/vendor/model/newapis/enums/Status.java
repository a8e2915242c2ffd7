package com.dorbevio.vendor.model.newapis.enums;

/**
 * Status codes of entities (digital kits, campaigns, documents, notifications, users), shared
 * with the backend. The texts are the ones shown and matched in the status filters.
 */
public enum Status {
    NEW(1, "New"),
    ACTIVE(2, "Active"),
    INACTIVE(3, "Inactive"),
    DELETED(4, "Deleted"),
    UPDATED(5, "Updated"),
    GENERATED(6, "Generated"),
    DOWNLOADED(7, "Downloaded"),
    PENDING(8, "Pending"),
    REJECTED(9, "Rejected"),
    READ(10, "Read"),
    UNREAD(11, "Unread");

    private Integer code;
    private String text;

    Status(Integer code, String text) {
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
