/*
 * Data holder for one offered service, pairing a name with a type string through plain accessors;
 * both stay null until set and are not checked.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceOfferedModel extends MessageModel {
    private static final long serialVersionUID = 7927137366271816841L;


    private String serviceOfferedName;

    private String serviceOfferedType;

    public String getServiceOfferedName() {
        return serviceOfferedName;
    }

    public void setServiceOfferedName(String serviceOfferedName) {
        this.serviceOfferedName = serviceOfferedName;
    }

    public String getServiceOfferedType() {
        return serviceOfferedType;
    }

    public void setServiceOfferedType(String serviceOfferedType) {
        this.serviceOfferedType = serviceOfferedType;
    }


}
