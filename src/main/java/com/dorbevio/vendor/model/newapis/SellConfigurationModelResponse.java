/*
 * Response wrapper holding one SellConfigurationModel in its own message field, implementing the
 * abstract accessors of ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class SellConfigurationModelResponse extends ResponseMessageModel<SellConfigurationModel> {


    private SellConfigurationModel message;

    public SellConfigurationModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(SellConfigurationModel message) {
        this.message = message;

    }
}
