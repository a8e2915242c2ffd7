/*
 * Message model of a login result: access and refresh tokens, login principal and first name. The
 * class has getters but no setters, so no method here assigns these fields.
 */
package com.dorbevio.vendor.model.newapis;

public class UserAuthModel extends MessageModel {

    private static final long serialVersionUID = 5593266936124374463L;

    private String access_token;
    private String refresh_token;
    private String loginPrincipal;
    private String firstName;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getLoginPrincipal() {
        return loginPrincipal;
    }

    public String getFirstName() {
        return firstName;
    }
}
