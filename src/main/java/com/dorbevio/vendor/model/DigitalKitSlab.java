/*
 * Describes one pricing slab for digital kits: a slab id, a unit count, a discount percentage, a
 * slab identifier and a price per unit, with a toString for logging. It extends BaseModel, but it
 * calculates nothing from these values.
 */
package com.dorbevio.vendor.model;

public class DigitalKitSlab  extends BaseModel {
	
	private Integer dkSlabId;
	private Integer units;
	/**
	 * Stored as given; nothing in this class applies it to pricePerUnit.
	 */
	private Double percDiscount;
	private Integer slabIdentifier;
	private Double  pricePerUnit;
	
	
	
	public Integer getDkSlabId() {
		return dkSlabId;
	}
	public Integer getUnits() {
		return units;
	}
	public Double getPercDiscount() {
		return percDiscount;
	}
	public void setDkSlabId(Integer dkSlabId) {
		this.dkSlabId = dkSlabId;
	}
	public void setUnits(Integer units) {
		this.units = units;
	}
	public void setPercDiscount(Double percDiscount) {
		this.percDiscount = percDiscount;
	}
	
	public Integer getSlabIdentifier() {
		return slabIdentifier;
	}
	public void setSlabIdentifier(Integer slabIdentifier) {
		this.slabIdentifier = slabIdentifier;
	}
	public Double getPricePerUnit() {
		return pricePerUnit;
	}
	public void setPricePerUnit(Double pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}
	
	/**
	 * Prints only the five slab fields; none of the inherited BaseModel values appear in it.
	 */
	@Override
	public String toString() {
		return "DigitalKitSlab{" +
				"dkSlabId=" + dkSlabId +
				", units=" + units +
				", percDiscount=" + percDiscount +
				", slabIdentifier=" + slabIdentifier +
				", pricePerUnit=" + pricePerUnit +
				'}';
	}
}
