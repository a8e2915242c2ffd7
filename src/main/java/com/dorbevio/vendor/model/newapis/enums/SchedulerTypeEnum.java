/*
 * Names when a scheduled job runs, each option with an integer code and display text, and builds a
 * static code-to-text map once at class load for lookups by string code.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum SchedulerTypeEnum {

    NOW(1, "Now"),
    SPECIFIC_TIME(2, "Specific Time"),
    PERIODIC(3,"Periodic");

    //Adding Enum to map

    private static  Map<Integer,String> SchedulerTypeMap = new HashMap<Integer, String>();

    static
    {
        for(SchedulerTypeEnum ste :SchedulerTypeEnum.values())
        {
            SchedulerTypeMap.put(ste.getCode(),ste.getText());
        }
    }

    private Integer code;
    private String text;

    SchedulerTypeEnum(Integer code, String text)
    {
        this.code = code;
        this.text = text;
    }

    public static Map<Integer, String> getSchedulerTypeMap()
    {
        return SchedulerTypeMap;
    }

    public Integer getCode()
    {
        return code;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Parses first so malformed or null input gives "" instead of an exception; "3" gives
     * "Periodic", "abc" gives "", and "4" parses but finds no entry, so it also gives "".
     */
    public static String getSchedulerTypeMap(String code)
    {

        Integer key;
        try
        {
            key = Integer.valueOf(code);
        }
        catch (NumberFormatException e)
        {
            return "";
        }
        return SchedulerTypeMap.get(key) != null ? SchedulerTypeMap.get(key) : "";
    }
}
