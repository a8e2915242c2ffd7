/*
 * Defines two click action kinds, each with a code and a label, and builds a static code-to-label
 * map.
 */
package com.dorbevio.vendor.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum  OnClickActionTypeEnum
{

	NAVIGATE_TO_APP_SCREEN(1, "Navigate To App Screen"), NAVIGATE_TO_URL(2, "Navigate To Url");

	private static Map<Integer, String> OnClickActionTypeMap = new HashMap<>();

	/**
	 * This block runs after the enum constants are built, so values() is complete; the constructor
	 * could not fill the map, because the map is still null at that point.
	 */
	static
	{
		for (OnClickActionTypeEnum ocate: OnClickActionTypeEnum.values())
		{
			OnClickActionTypeMap.put((ocate.getCode()), ocate.getText());
		}
	}

	private Integer code;
	private String text;

	OnClickActionTypeEnum(Integer code, String name)
	{
		this.code = code;
		this.text = name;

	}

	public static Map<Integer, String> getOnClickActionTypeMap()
	{
		return OnClickActionTypeMap;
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
	 * Finds the constant whose name matches exactly and returns its label from the map, so
	 * NAVIGATE_TO_URL gives Navigate To Url and an unknown or null name gives "".
	 */
	public static String getOnClickActionTypeMap(String name)
	{
		for (OnClickActionTypeEnum ocate: OnClickActionTypeEnum.values())
		{
			if (ocate.name().equals(name))
			{
				return OnClickActionTypeMap.get(ocate.getCode());
			}
		}
		return "";
	}

}
