/*
 * Defines reference types as constants of a plain class with integer codes and display text. Each
 * constructor call registers its code in a shared static map and rejects a code that is already
 * there. getTypeByCode reads that map.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public class ReferenceTypeEnum
{

	/**
	 * Declared before the constants so it exists when their constructors run; moving it below them
	 * would make the first put throw NullPointerException.
	 */
	private static Map<Integer,String> referenceTypeMap= new HashMap<Integer, String>();
	
	public static final ReferenceTypeEnum CUSTOMER = new ReferenceTypeEnum(1, "Customer");
	public static final ReferenceTypeEnum PARTNER = new ReferenceTypeEnum(2, "Partner");
	public static final ReferenceTypeEnum USER = new ReferenceTypeEnum(3, "User");
	public static final ReferenceTypeEnum DK = new ReferenceTypeEnum(4, "Digital Kit");
	public static final ReferenceTypeEnum PRODUCT = new ReferenceTypeEnum(5, "Product");
	public static final ReferenceTypeEnum PURCHASE = new ReferenceTypeEnum(6, "Purchase");
	public static final ReferenceTypeEnum SERVICEREQUEST = new ReferenceTypeEnum(7, "Service Request");
	public static final ReferenceTypeEnum BILLING = new ReferenceTypeEnum(8, "Billing");
	public static final ReferenceTypeEnum CAMPAIGN = new ReferenceTypeEnum(9, "Campaign");
	public static final ReferenceTypeEnum MASTERDATA = new ReferenceTypeEnum(10, "Master Data");
	
	
	public static Map<Integer, String> getReferenceTypeMap() {
		return referenceTypeMap;
	}
	
	private Integer code;
	private String text;
	
	public ReferenceTypeEnum(Integer code, String text) 
	{
		this.code = code;
		this.text = text;
		// put returns the previous text for the code, so a non-null result means the code was
		// taken, and the new text is already stored when the exception is raised.
		String oldType = referenceTypeMap.put(code, text);
		if(oldType != null)
			throw new IllegalArgumentException("The code " + code + " already exists in ReferenceTypeEEnum");
			
	}

	public Integer getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	/**
	 * Re-puts every constant directly, without the constructor's duplicate check, and returns the
	 * same map.
	 */
	private static Map<Integer, String> initializeMapping(){
		
		referenceTypeMap.put(CUSTOMER.getCode(), CUSTOMER.getText());
		referenceTypeMap.put(PARTNER.getCode(), PARTNER.getText());
		referenceTypeMap.put(USER.getCode(), USER.getText());
		referenceTypeMap.put(DK.getCode(), DK.getText());
		referenceTypeMap.put(PRODUCT.getCode(), PRODUCT.getText());
		referenceTypeMap.put(PURCHASE.getCode(), PURCHASE.getText());
		referenceTypeMap.put(SERVICEREQUEST.getCode(), SERVICEREQUEST.getText());
		referenceTypeMap.put(BILLING.getCode(), BILLING.getText());
		referenceTypeMap.put(CAMPAIGN.getCode(), CAMPAIGN.getText());
		referenceTypeMap.put(MASTERDATA.getCode(), MASTERDATA.getText());
		
		return referenceTypeMap;
	}
	
	/**
	 * The int argument is boxed for containsKey, so 7 gives "Service Request" and 0 gives "".
	 */
	public static String getTypeByCode(int code){
		if(referenceTypeMap == null){
			initializeMapping();
		}
		if(referenceTypeMap.containsKey(code))
			return referenceTypeMap.get(code);
		else
			return "";
	}
	
	
}
