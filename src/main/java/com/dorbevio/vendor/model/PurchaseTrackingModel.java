/*
 * Holds one status step in a purchase's history: a status text, a message and its creation time,
 * each null until set.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;

public class PurchaseTrackingModel extends MessageModel {

    private static final long serialVersionUID = 4128573123784472103L;

    private String responseStatus;
    private String responseMessage;
    /**
     * A Long, so unboxing it for sorting or date formatting throws when no time was ever set.
     */
    private Long createdTime;

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }
}
