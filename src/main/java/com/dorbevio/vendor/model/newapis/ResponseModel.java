package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

/**
 * Base of every backend answer: the status that tells success from failure.
 */
public abstract class ResponseModel implements Serializable {

    private static final long serialVersionUID = -6211867069187364517L;

    private ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }
}
