package com.dorbevio.vendor.model;

import java.io.Serializable;

/**
 * Root of the old-API request models. It holds no state: no request body is encrypted.
 */
public abstract class EncryptedModel implements Serializable {

    private static final long serialVersionUID = -3120564789471326120L;

}
