package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

/**
 * The payload of an access token: sub is the signed-in user's guid.
 */
public class AccessTokenModel implements Serializable {

    private static final long serialVersionUID = 6910818171939763221L;

    private String sub;

    public String getSub() {
        return sub;
    }
}
