/*
 * Holds one filter condition as three Strings: a filter name, a value and an operator, each with a
 * getter and a setter.
 */
package com.dorbevio.vendor.model.newapis;

public class CampaignFilterModel extends MessageModel {

    private static final long serialVersionUID = 2055383143926573925L;

    private String filterName;
    private String filterValue;
    /**
     * A free String, so no set of allowed operators is enforced here, and the value is never
     * parsed.
     */
    private String operator;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
