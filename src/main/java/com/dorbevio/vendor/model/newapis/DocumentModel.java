/*
 * Describes one document or file attached to a record: its id, name, extension, path or inline
 * data, type, status and upload details. Every accessor is a plain field read or write except
 * getDocumentTypes, which turns a lone documentType into a one-element list the first time it is
 * read, so callers can treat the list form as the one source of types.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentModel extends MessageModel {

    private static final long serialVersionUID = 6415593122400136469L;

    private Long documentId;
    private String documentName;
    private String documentExtention;
    private String documentPath;
    /**
     * Inline document content as a String, kept alongside documentPath; nothing here requires one
     * or the other.
     */
    private String documentData;
    private List<Integer> documentTypes;
    /**
     * Single type; it only feeds getDocumentTypes and has no getter of its own.
     */
    private Integer documentType;
    private Integer documentStatus;
    private Integer documentUploadedByType;
    private Integer fileUploadType;
    private String filePath;
    private String uniqueId;

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentExtention() {
        return documentExtention;
    }

    public void setDocumentExtention(String documentExtention) {
        this.documentExtention = documentExtention;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public String getDocumentData() {
        return documentData;
    }

    public void setDocumentData(String documentData) {
        this.documentData = documentData;
    }

    /** The types; a document read back from the local store has only its one documentType. */
    public List<Integer> getDocumentTypes() {
        // Builds the list only when no list was set and a single type exists: documentType 3 with
        // documentTypes null yields [3]. If both are null, null is returned. Once built, the list
        // is cached in the field, so a later setDocumentType no longer changes the result.
        if (documentTypes == null && documentType != null) {
            // Wrapped in an ArrayList because Collections.singletonList is immutable; the copy
            // lets callers add or remove types on the returned list.
            documentTypes = new ArrayList<>(Collections.singletonList(documentType));
        }
        return documentTypes;
    }

    public void setDocumentTypes(List<Integer> documentTypes) {
        this.documentTypes = documentTypes;
    }

    public void setDocumentType(Integer documentType) {
        this.documentType = documentType;
    }

    public Integer getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(Integer documentStatus) {
        this.documentStatus = documentStatus;
    }

    public Integer getDocumentUploadedByType() {
        return documentUploadedByType;
    }

    public void setDocumentUploadedByType(Integer documentUploadedByType) {
        this.documentUploadedByType = documentUploadedByType;
    }

    public Integer getFileUploadType() {
        return fileUploadType;
    }

    public void setFileUploadType(Integer fileUploadType) {
        this.fileUploadType = fileUploadType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
