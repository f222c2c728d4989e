/*
 * Plain bean for an item bought with coins. TransactionModel reads it to build the apply request,
 * and Transaction reads its product name for the confirm text.
 */
package com.ixnovio.platform.api.transaction;

/**
 * An item bought with platform coins.
 */
public class BillingItem {
	private String thirdBillingId;
	private String productId;
	private String productName;
	private String description;
	/**
	 * Price and quantity are longs sent as decimal digits. They start at 0, and nothing here
	 * rejects zero or negative values.
	 */
	private long unitPrice;
	private long quantity;

	public String getThirdBillingId() {
		return thirdBillingId;
	}

	public void setThirdBillingId(String thirdBillingId) {
		this.thirdBillingId = thirdBillingId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(long unitPrice) {
		this.unitPrice = unitPrice;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}
}
