/*
 * Describes one file attached to a kit or product: a numeric document type, a file type string,
 * the file data as a string, a local path and an upload flag.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.app.ApplicationConstants;

public class Document {
	private int documentType;
	private String fileType;
	private String fileData;
	private String  localFilePath;

	/**
	 * Every new Document starts with the upload flag set to
	 * ApplicationConstants.IS_FILE_UPLOAD_YES until setIsFileUpload changes it.
	 */
	private Integer isFileUpload = ApplicationConstants.IS_FILE_UPLOAD_YES;


	public int getDocumentType() {
		return documentType;
	}
	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileData() {
		return fileData;
	}
	public void setFileData(String fileData) {
		this.fileData = fileData;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public Integer getIsFileUpload() {
		return isFileUpload;
	}
	public void setIsFileUpload(Integer isFileUpload) {
		this.isFileUpload = isFileUpload;
	}

	/**
	 * Prints the type, the file type and the full fileData string, but leaves out localFilePath
	 * and isFileUpload.
	 */
	@Override
	public String toString() {
		return "Document{" +
				"documentType=" + documentType +
				", fileType='" + fileType + '\'' +
				", fileData='" + fileData + '\'' +
				'}';
	}
}
