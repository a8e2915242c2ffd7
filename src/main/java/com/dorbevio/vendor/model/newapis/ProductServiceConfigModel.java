/*
 * Data holder for one service configuration attached to a product, with identifiers, a type name,
 * an amount, a code and an index. Equality and hashing rest on the service type name alone.
 */
package com.dorbevio.vendor.model.newapis;

public class ProductServiceConfigModel extends MessageModel {

    private static final long serialVersionUID = -3218271610434106560L;

    private String productGuid;
    private String serviceTypeGuid;
    private String serviceTypeName;
    private Double amount;
    private String code;
    private Integer index;

    public String getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(String productGuid) {
        this.productGuid = productGuid;
    }

    public String getServiceTypeGuid() {
        return serviceTypeGuid;
    }

    public void setServiceTypeGuid(String serviceTypeGuid) {
        this.serviceTypeGuid = serviceTypeGuid;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }



    /**
     * Two configs are equal when their service type names match, whatever their amounts, codes or
     * guids; for example, two entries with the same name and amounts 10.0 and 25.0 compare equal,
     * so a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ProductServiceConfigModel) {

            return (this.getServiceTypeName().equals(((ProductServiceConfigModel) object).getServiceTypeName()));

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the service type name
        return serviceTypeName != null ? serviceTypeName.hashCode() : 0;
    }

}
