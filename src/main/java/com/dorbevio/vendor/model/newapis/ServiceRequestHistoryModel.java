/*
 * One entry in a service request's history: who created it with their name and image, a message, a
 * status code and attached documents. Fields have getters only; the documents list is returned as
 * stored, possibly null.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class ServiceRequestHistoryModel extends MessageModel {

    private static final long serialVersionUID = 1050582592769738499L;

    private String createdBy;
    private String createdByName;
    private String createdByImage;
    private String message;
    private Integer srhStatus;
    private List<DocumentModel> documents;

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedByImage() {
        return createdByImage;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSrhStatus() {
        return srhStatus;
    }

    public List<DocumentModel> getDocuments() {
        return documents;
    }
}
