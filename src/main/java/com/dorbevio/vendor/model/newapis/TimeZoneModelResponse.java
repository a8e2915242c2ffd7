/*
 * Response wrapper whose payload is a single TimeZoneModel. The payload is held in this subclass's
 * own field and reached through the overridden accessors.
 */
package com.dorbevio.vendor.model.newapis;

public class TimeZoneModelResponse extends
        ResponseMessageModel<TimeZoneModel> {
    private static final long serialVersionUID = -7995837752021710288L;
    private TimeZoneModel message;

    @Override
    public TimeZoneModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(TimeZoneModel message) {
        this.message = message;
    }

}
