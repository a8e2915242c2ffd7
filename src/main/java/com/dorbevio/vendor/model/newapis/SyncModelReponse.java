package com.dorbevio.vendor.model.newapis;

/**
 * Response wrapper whose payload is a SyncModel. The payload is kept in this subclass's own field,
 * and the overridden accessors expose it with that concrete type.
 */
public class SyncModelReponse extends ResponseMessageModel<SyncModel> {
    private static final long serialVersionUID = 1L;
    private SyncModel message;

    @Override
    public SyncModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(SyncModel message) {
        this.message = message;
    }

}
