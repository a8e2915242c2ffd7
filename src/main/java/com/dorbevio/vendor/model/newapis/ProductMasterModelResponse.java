/*
 * Response wrapper that stores one ProductMasterModel in its own message field, satisfying the
 * abstract getter and setter declared by ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class ProductMasterModelResponse extends ResponseMessageModel<ProductMasterModel> {
    private static final long serialVersionUID = -507048661720796905L;
    private ProductMasterModel message;

    @Override
    public ProductMasterModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ProductMasterModel message) {
        this.message = message;

    }
}
