/*
 * Response wrapper whose payload is a single UserAuthVerificationModel. The payload is held in
 * this subclass's own field and exposed through the overridden getMessage and setMessage.
 */
package com.dorbevio.vendor.model.newapis;

public class UserAuthVerificationModelResponse extends
        ResponseMessageModel<UserAuthVerificationModel> {
    private static final long serialVersionUID = 8630461577246795378L;
    private UserAuthVerificationModel message;

    @Override
    public UserAuthVerificationModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(UserAuthVerificationModel message) {
        this.message = message;
    }

}
