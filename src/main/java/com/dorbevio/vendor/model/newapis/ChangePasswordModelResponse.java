/*
 * Narrows ResponseMessageModel to a ChangePasswordModel payload, which it keeps in its own message
 * field behind the overridden getter and setter.
 */
package com.dorbevio.vendor.model.newapis;

public class ChangePasswordModelResponse extends ResponseMessageModel<ChangePasswordModel> {

    private static final long serialVersionUID = 6093402216870911235L;

    private ChangePasswordModel message;

    @Override
    public ChangePasswordModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ChangePasswordModel message) {
        this.message = message;
    }
}
