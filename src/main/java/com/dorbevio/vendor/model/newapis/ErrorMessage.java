package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

/**
 * One error of a backend answer; an OAuth error body carries its text in error_description.
 */
public class ErrorMessage implements Serializable {

    private static final long serialVersionUID = 5036338276719753237L;

    private String errorCode;
    private String messageDescription;
    private String error_description;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    public String getError_description() {
        return error_description;
    }
}
