/*
 * Maps label codes to English display texts for product, service request, report and field labels.
 * Each constant holds a code and a text, and for every entry the code equals the constant's own
 * name. When the enum class is initialised, a static block copies each constant into a HashMap
 * from code to text. getMandatoryAttribute answers lookups from that map and returns an empty
 * string when a code is unknown or null.
 */
package com.dorbevio.vendor.app;

import java.util.HashMap;
import java.util.Map;

public enum ViewDKDetailsLabelEnum {
    /**
     * The first argument becomes the map key and must stay unique; the second is the text returned
     * for that key.
     */
    LABEL_PH_PRODUCTDETAILS("LABEL_PH_PRODUCTDETAILS", "Product Details"),
    LABEL_PH_SERVICECHARGE("LABEL_PH_SERVICECHARGE", "Service Charge"),
    LABEL_PH_SERVICEREQUEST("LABEL_PH_SERVICEREQUEST", "Service Request"),
    LABEL_PH_SERVICEREQUESTSUMMARY("LABEL_PH_SERVICEREQUESTSUMMARY", "Service Request Summary"),
    LABEL_PH_SERVICEREQUESTSTATISTICS("LABEL_PH_SERVICEREQUESTSTATISTICS", "Service Request Statistics"),

    /* ----------------------------------------    Reports ---------------------------------------  */
    LABEL_RH_DIGITALKITISSUED("LABEL_RH_DIGITALKITISSUED", "Digital Kits Issued"),
    LABEL_RH_DIGITALKITINVOICE("LABEL_RH_DIGITALKITINVOICE", "Digital Kit Invoice"),
    LABEL_RH_DIGITALKITEVENTREPORT("LABEL_RH_DIGITALKITEVENTREPORT", "Digital Kit Events Report"),

    LABEL_RH_SERVICEREQUESTREPORT("LABEL_RH_SERVICEREQUESTREPORT", "Service Request Report"),
    LABEL_RH_SERVICEREQUESTDETAILREPORT("LABEL_RH_SERVICEREQUESTDETAILREPORT", "Service Request  Details Report"),
    LABEL_RH_SPAREPARTSCONSUMPTIONREPORT("LABEL_RH_SPAREPARTSCONSUMPTIONREPORT", "Spare Parts Consumption Report"),

    LABEL_RH_PURCHASERENEWALSREPORT("LABEL_RH_PURCHASERENEWALSREPORT", "Purchase Renewals Report"),
    LABEL_RH_PURCHASEACCESSORIESREPORT("LABEL_RH_PURCHASEACCESSORIESREPORT", "Purchase Accessories Report"),
    LABEL_RH_INVENTORYREPORT("LABEL_RH_INVENTORYREPORT","Inventory Report - Spare Parts And Accessories"),
    LABEL_RH_PURCHASEREPORT("LABEL_RH_PURCHASEREPORT", "Purchase Report - Others"),

    LABEL_RH_CAMPAIGNREPORT("LABEL_RH_CAMPAIGNREPORT", "Campaign Report"),
    LABEL_RH_CAMPAIGNSTATISTICSREPORT("LABEL_RH_CAMPAIGNSTATISTICSREPORT", "Campaign Statistics Report"),

    /* ----------------------------------------    Field Labels ---------------------------------------  */

    LABEL_FL_PRODUCTCATEGORY("LABEL_FL_PRODUCTCATEGORY", "Product Category"),
    /**
     * LABEL_FL_PRODUCTDETAILS shares its text with LABEL_PH_PRODUCTDETAILS; both entries stay in
     * the map because it is keyed by code, not by text.
     */
    LABEL_FL_PRODUCTSUBCATEGORY("LABEL_FL_PRODUCTSUBCATEGORY", "Product Subcategory"),
    LABEL_FL_PRODUCTMANUFACTURER("LABEL_FL_PRODUCTMANUFACTURER", "Product Manufacturer"),
    LABEL_FL_MODELNUMBER("LABEL_FL_MODELNUMBER", "Model Number"),
    LABEL_FL_WARRANTYPERIOD("LABEL_FL_WARRANTYPERIOD", "Warranty Period"),
    LABEL_FL_PRODUCTIMAGE("LABEL_FL_PRODUCTIMAGE", "Product Image"),
    LABEL_FL_ISDISCOVERABLE("LABEL_FL_ISDISCOVERABLE", "Is discoverable"),
    LABEL_FL_SERVICETYPE("LABEL_FL_SERVICETYPE", "Service Type"),
    LABEL_FL_SLNUMBER("LABEL_FL_SLNUMBER", "Serial Number"),
    LABEL_FL_PURCHASEDATE("LABEL_FL_PURCHASEDATE", "Purchased Date"),
    LABEL_FL_SERVICEREQUEST("LABEL_FL_SERVICEREQUEST", "Service Request"),
    LABEL_FL_REQUESTID("LABEL_FL_REQUESTID", "Request Id"),
    LABEL_FL_REQUESTTYPE("LABEL_FL_REQUESTTYPE", "Type"),
    LABEL_FL_ASSIGNSERVICEENGG("LABEL_FL_ASSIGNSERVICEENGG", "Assign service engineer"),
    LABEL_FL_SERVICEREQUESTED("LABEL_FL_SERVICEREQUESTED", "Service Requested"),
    LABEL_FL_SERVICEPROCESSED("LABEL_FL_SERVICEPROCESSED", "Service Processed"),
    LABEL_FL_PRODUCTDETAILS("LABEL_FL_PRODUCTDETAILS", "Product Details"),
    LABEL_FL_WARRANTYEXPIRYDATE("LABEL_FL_WARRANTYEXPIRYDATE", "Warrnty Expires On"),
    LABEL_FL_WARRANTYEXPIRESIN("LABEL_FL_WARRANTYEXPIRESIN", "Warranty Expires In"),
    LABEL_FL_WARRANTYEXPIRED("LABEL_FL_WARRANTYEXPIRED", "Warranty Expired");


    /**
     * Set only by the constructor; no method here changes them afterwards.
     */
    private String code;
    private String text;
    private ViewDKDetailsLabelEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * The enum constants are built before this field is initialised, so their constructors cannot
     * fill it; the static block below does so once both exist.
     */
    private static Map<String, String> MandatoryAttributeMap = new HashMap<>();

    static {
        // Runs in declaration order, so if two entries ever shared a code, the later text would
        // replace the earlier one.
        for (ViewDKDetailsLabelEnum vdkdle : ViewDKDetailsLabelEnum.values()) {
            MandatoryAttributeMap.put(vdkdle.getCode(), vdkdle.getText());
        }
    }

    /**
     * Returns the map itself, not a copy, so an entry a caller puts or removes changes later
     * getMandatoryAttribute results.
     */
    public static Map<String, String> getMandatoryAttributeMap() {
        return MandatoryAttributeMap;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public static String getMandatoryAttribute(String enumCode) {

        // Example: LABEL_FL_SLNUMBER gives Serial Number, while an unknown code or null misses the
        // map and falls through to the empty string.
        if(MandatoryAttributeMap.get(enumCode) != null){
            return MandatoryAttributeMap.get(enumCode);
        }else{
            return "";
        }
    }
}
