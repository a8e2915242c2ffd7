/*
 * Response wrapper whose payload is a SyncMasterDataModel. The payload is kept in this subclass's
 * own field and reached through the overridden accessors.
 */
package com.dorbevio.vendor.model.newapis;

public class SyncMasterDataModelResponse extends ResponseMessageModel<SyncMasterDataModel>{

    private static final long serialVersionUID = -2924276700383026473L;
    private SyncMasterDataModel message;

    @Override
    public SyncMasterDataModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(SyncMasterDataModel message) {
        this.message = message;
    }
    
}
