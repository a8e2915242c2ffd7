/*
 * Names the stages of a service request with integer codes and display text, and fills a static
 * code-to-text map at class load so stored stage codes can be shown as text.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum ServiceRequestStageEnum {
    /**
     * Codes are not in declaration order and skip 3, so ordinal() does not match getCode(), and
     * lookups must go through the code.
     */
    NEW(1, "Request Lodged"),
    UNDERPROGRESS(2, "Under Progress"),
    RESOLVED(4, "Resolved"),
	CLOSED(6, "Closed"),
	REOPEN(5, "Reopen");

    //Map initialize
    private static Map<Integer,String> stageMap= new HashMap<Integer, String>();


    static{
        for(ServiceRequestStageEnum srse : ServiceRequestStageEnum.values()){
            stageMap.put(srse.getCode(),srse.getText());
        }
    }

    private Integer code;
    private String text;

    ServiceRequestStageEnum(Integer code,String text){
        this.code = code;
        this.text= text;
    }

    public static Map<Integer, String> getStageMap() {
        return stageMap;
    }

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns "" for unknown or null codes; for example 6 gives "Closed" and 3 gives "".
     */
    public static String getStageType(Integer code){
        if(stageMap.get(code) != null){
            return stageMap.get(code);
        }
        return "";
    }
}
