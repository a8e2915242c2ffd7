package com.dorbevio.vendor.model.newapis;

/**
 * Response wrapper whose payload is a UserAuthModel. The payload is kept in this subclass's own
 * field, and the overridden accessors read and write it.
 */
public class UserAuthResponse extends
        ResponseMessageModel<UserAuthModel> {
    private static final long serialVersionUID = 8831337324059974578L;
    private UserAuthModel message;

    @Override
    public UserAuthModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(UserAuthModel message) {
        this.message = message;
    }

}
