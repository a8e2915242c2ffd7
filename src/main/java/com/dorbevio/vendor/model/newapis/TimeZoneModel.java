/*
 * Message model that holds a single time zone name through a plain getter and setter.
 */
package com.dorbevio.vendor.model.newapis;

public class TimeZoneModel extends MessageModel {

    private static final long serialVersionUID = 4962033438662303672L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
