package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;
import java.util.List;

/**
 * The status every backend answer carries: 0 success, 1 failure with its error messages, 2 force
 * update.
 */
public class ResponseStatus implements Serializable {

    private static final long serialVersionUID = 7639274323063445597L;

    private Integer statusCode;
    private List<ErrorMessage> errorMessages;

    public Integer getStatusCode() {
        return statusCode;
    }

    public List<ErrorMessage> getErrorMessages() {
        return errorMessages;
    }
}
