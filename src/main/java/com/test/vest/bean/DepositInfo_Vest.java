/*
 * Holds one deposit option: an id, a name, list and discounted prices as strings, a first-activity
 * text and whether it is selected. It is Serializable, so it can be passed through Android intents
 * and bundles.
 */
package com.test.vest.bean;

import java.io.Serializable;

public class DepositInfo_Vest implements Serializable{

	private String priceId;
	private String specName;
	private String specPrice;
	private String discountPrice;
	private boolean selected;
	private String firstActivity;
	
	public DepositInfo_Vest() {
		super();
	}

	/**
	 * The arguments take firstActivity before selected, which is not the order the fields are
	 * declared in, so callers must follow this parameter list.
	 */
	public DepositInfo_Vest(String priceId, String specName, String specPrice,
			String discountPrice, String firstActivity, boolean selected) {
		super();
		this.priceId = priceId;
		this.specName = specName;
		this.specPrice = specPrice;
		this.discountPrice = discountPrice;
		this.firstActivity = firstActivity;
		this.selected = selected;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getSpecPrice() {
		return specPrice;
	}

	public void setSpecPrice(String specPrice) {
		this.specPrice = specPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Nothing here clears the other options when one is selected; that is left to the caller.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFirstActivity() {
		return firstActivity;
	}

	public void setFirstActivity(String firstActivity) {
		this.firstActivity = firstActivity;
	}
	
}
