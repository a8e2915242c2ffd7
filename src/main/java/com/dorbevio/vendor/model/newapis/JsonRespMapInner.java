/*
 * Holds one nullable Integer, legend_size; unlike its neighbours here it has no superclass and no
 * serialVersionUID.
 */
package com.dorbevio.vendor.model.newapis;

public class JsonRespMapInner {
/*
 * Json Response Map Inner object
 */
	private Integer legend_size;

	public Integer getLegend_size() {
		return legend_size;
	}

	public void setLegend_size(Integer legend_size) {
		this.legend_size = legend_size;
	}
	
}
