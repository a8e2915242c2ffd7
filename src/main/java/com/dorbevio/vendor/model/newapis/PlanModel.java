/*
 * Mutable data holder for one plan: identity (id, code, name), price amounts, trial and billing
 * date values, type codes, interval settings and a selection flag, all set and read through plain
 * getters and setters with no checks. Every field except the selection flag is a boxed type, so a
 * field that was never set reads as null rather than zero. The nested interface adds no behaviour
 * to the plan itself.
 */
package com.dorbevio.vendor.model.newapis;

public class PlanModel extends MessageModel {

    private static final long serialVersionUID = -6028578552797488294L;
    private Long planId;
    private String planCode;
    private String planName;
    private Integer planType;
    private String integrationId;
    /**
     * Price amounts are Double, so they carry binary floating-point rounding; for example, summing
     * 0.1 and 0.2 directly gives 0.30000000000000004, which callers must round themselves if they
     * total prices.
     */
    private Double price;
    private Integer noOfFreeUser;
    private Double perUserPrice;
    private Double platformUsageFee;
    private Integer trialPeriod;
    /**
     * Date values are held as Long with no unit fixed by this class; the code that sets them
     * decides the unit, and null means no value.
     */
    private Long lastBillingDate;
    private Long nextBillingDate;
    /**
     * trailDaysLeft is stored as given and is not derived here from trialExpiryDate or
     * trialPeriod, so callers must keep these values consistent.
     */
    private Long trailDaysLeft;
    private Long custOnBoardedDate;
    private Long trialExpiryDate;
    private Integer billingType;

    private Integer dkType;
    /**
     * interval and intervalUnit are free strings kept separately; nothing in this class checks
     * that they form a valid pair.
     */
    private String  interval;
    private String  intervalUnit;

    /**
     * Primitive boolean, so it defaults to false and can never be null; because the accessors are
     * isSelected and setSelected, bean-style tools see a property named selected while field-based
     * serializers see isSelected.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }



    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public Integer getNoOfFreeUser() {
        return noOfFreeUser;
    }

    public void setNoOfFreeUser(Integer noOfFreeUser) {
        this.noOfFreeUser = noOfFreeUser;
    }

    public Double getPerUserPrice() {
        return perUserPrice;
    }

    public void setPerUserPrice(Double perUserPrice) {
        this.perUserPrice = perUserPrice;
    }

    public Integer getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(Integer trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }

    public Integer getBillingType() {
        return billingType;
    }

    public void setBillingType(Integer billingType) {
        this.billingType = billingType;
    }

    public Long getTrialExpiryDate() {
        return trialExpiryDate;
    }

    public void setTrialExpiryDate(Long trialExpiryDate) {
        this.trialExpiryDate = trialExpiryDate;
    }

    public Long getLastBillingDate() {
        return lastBillingDate;
    }

    public void setLastBillingDate(Long lastBillingDate) {
        this.lastBillingDate = lastBillingDate;
    }
    public Long getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(Long nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public Long getTrailDaysLeft() {
        return trailDaysLeft;
    }

    public void setTrailDaysLeft(Long trailDaysLeft) {
        this.trailDaysLeft = trailDaysLeft;
    }

    public Long getCustOnBoardedDate() { return custOnBoardedDate; }

    public void setCustOnBoardedDate(Long custOnBoardedDate) {this.custOnBoardedDate = custOnBoardedDate;}

    public Integer getDkType() {
        return dkType;
    }

    public void setDkType(Integer dkType) {
        this.dkType = dkType;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
    }



    public Double getPlatformUsageFee() {
        return platformUsageFee;
    }

    public void setPlatformUsageFee(Double platformUsageFee) {
        this.platformUsageFee = platformUsageFee;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }




    /**
     * Empty nested interface with no members; it exists only as a type that other code can name.
     */
    public interface ValidateCreatePlan {
    }
}
