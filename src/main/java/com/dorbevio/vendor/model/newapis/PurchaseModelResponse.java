/*
 * Response wrapper carrying one PurchasePlanModel in its own message field, implementing the
 * abstract getter and setter from ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class PurchaseModelResponse extends ResponseMessageModel<PurchasePlanModel> {

    private static final long serialVersionUID = -2526580227347406858L;
    private PurchasePlanModel message;

    public PurchasePlanModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(PurchasePlanModel message) {
        this.message = message;

    }
}
