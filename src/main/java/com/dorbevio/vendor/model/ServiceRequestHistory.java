/*
 * Holds one history entry of a service request, with its author details and the metadata of any
 * attached document, through plain getters and setters. Unlike the models that extend
 * MessageModel, it extends no other class and does not implement Serializable, so it cannot go
 * where a Serializable is required.
 */
package com.dorbevio.vendor.model;

import java.util.Date;

/**
 * One entry of a service request's conversation as the track screen shows it: the message, who
 * wrote it, and its attached document.
 */
public class ServiceRequestHistory {

    private String serviceRequestNumber;
    /**
     * An Integer, so it reads null until setStage is called, and no range of stages is checked
     * here.
     */
    private Integer stage;
    private String message;
    private String createdBy;
    private String createdByName;
    private String createdByImage;
    /**
     * A mutable java.util.Date rather than a Long. The getter hands out the stored object itself,
     * so a caller that changes it changes this entry too.
     */
    private Date createdDate;
    private String serviceEngineerPic;
    /**
     * The attached document is described by several independent fields: a guid, an id, a location,
     * a path to store, and a file name and format. Nothing here checks that they all describe the
     * same file, so a maintainer setting one must set the others consistently.
     */
    private String documentGuid;
    private Long documentId;
    private String documentLocation;
    private String documentFilePathToStore;
    /**
     * attachedDocument is read through its getter but never assigned within this class, so it is
     * null unless something outside fills the field.
     */
    private String attachedDocument;
    private String attachedDocumentFileName;
    /**
     * A free String, so no list of allowed formats is enforced here.
     */
    private String attachedDocumentFormat;

    public void setServiceRequestNumber(String serviceRequestNumber) {
        this.serviceRequestNumber = serviceRequestNumber;
    }

    public void setStage(Integer stage) {
        this.stage = stage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedByImage() {
        return createdByImage;
    }

    public void setCreatedByImage(String createdByImage) {
        this.createdByImage = createdByImage;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getServiceEngineerPic() {
        return serviceEngineerPic;
    }

    public void setServiceEngineerPic(String serviceEngineerPic) {
        this.serviceEngineerPic = serviceEngineerPic;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public String getDocumentLocation() {
        return documentLocation;
    }

    public void setDocumentLocation(String documentLocation) {
        this.documentLocation = documentLocation;
    }

    public String getDocumentFilePathToStore() {
        return documentFilePathToStore;
    }

    public void setDocumentFilePathToStore(String documentFilePathToStore) {
        this.documentFilePathToStore = documentFilePathToStore;
    }

    public String getAttachedDocument() {
        return attachedDocument;
    }

    public String getAttachedDocumentFileName() {
        return attachedDocumentFileName;
    }

    public void setAttachedDocumentFileName(String attachedDocumentFileName) {
        this.attachedDocumentFileName = attachedDocumentFileName;
    }

    public String getAttachedDocumentFormat() {
        return attachedDocumentFormat;
    }

    public void setAttachedDocumentFormat(String attachedDocumentFormat) {
        this.attachedDocumentFormat = attachedDocumentFormat;
    }
}
