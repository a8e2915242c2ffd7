/*
 * Response wrapper holding one PurchaseLogModel, imported from the parent model package, in its
 * own message field to satisfy the abstract accessors of ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

import com.dorbevio.vendor.model.PurchaseLogModel;

public class PurchaseLogModelResponse extends ResponseMessageModel<PurchaseLogModel> {

    private static final long serialVersionUID = 1711256252776167734L;
    private PurchaseLogModel message;

    public PurchaseLogModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(PurchaseLogModel message) {
        this.message = message;

    }
}
