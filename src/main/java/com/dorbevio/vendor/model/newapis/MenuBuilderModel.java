/*
 * Groups menus under a customer and product category: single GUID and name fields, a list of
 * category GUIDs, a list of MenuModel and a String-to-String map. The three collections start
 * empty, not null.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuBuilderModel extends MessageModel {

	private static final long serialVersionUID = -5839279423462771984L;

	public interface ValidateCustomerGuid {

	}

	private String customerGuid;
	private String prodCatGuid;
	/**
	 * No setter exists for prodCatGuids or menuMap, so callers fill them through the references
	 * their getters return.
	 */
	private List<String> prodCatGuids = new ArrayList<String>();
	private String prodCatName;
	private List<MenuModel> menus = new ArrayList<MenuModel>();

	private Map<String, String> menuMap = new HashMap<String, String>();

	public String getCustomerGuid() {
		return customerGuid;
	}

	public void setCustomerGuid(String customerGuid) {
		this.customerGuid = customerGuid;
	}

	public String getProdCatGuid() {
		return prodCatGuid;
	}

	public void setProdCatGuid(String prodCatGuid) {
		this.prodCatGuid = prodCatGuid;
	}

	public List<String> getProdCatGuids() {
		return prodCatGuids;
	}

	public String getProdCatName() {
		return prodCatName;
	}

	public void setProdCatName(String prodCatName) {
		this.prodCatName = prodCatName;
	}

	public List<MenuModel> getMenus() {
		return menus;
	}

	/**
	 * Replaces the list outright; passing null here makes getMenus return null despite the empty
	 * default.
	 */
	public void setMenus(List<MenuModel> menus) {
		this.menus = menus;
	}

	public Map<String, String> getMenuMap() {
		return menuMap;
	}

}
