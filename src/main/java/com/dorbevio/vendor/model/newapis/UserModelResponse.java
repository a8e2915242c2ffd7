/*
 * Response wrapper whose payload is a single UserModel. The payload is kept in this subclass's own
 * field and exposed through the overridden accessors.
 */
package com.dorbevio.vendor.model.newapis;

public class UserModelResponse extends
        ResponseMessageModel<UserModel> {
    private static final long serialVersionUID = -7995837752021710288L;
    private UserModel message;

    @Override
    public UserModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(UserModel message) {
        this.message = message;
    }

}
