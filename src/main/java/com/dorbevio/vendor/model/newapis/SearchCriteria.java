package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

/**
 * One condition of a search: the value is a String, or a list of values to match any of.
 */
public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = 8543297705831592052L;

    private String propertyName;
    private Object propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }
}
