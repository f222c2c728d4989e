/*
 * A plain holder. Both fields start null and nothing here checks them, so callers must set both
 * before use.
 */
package com.ixnovio.platform.api.charge;

/**
 * A game-coin charge: the game's order id and the store product id.
 */
public class ChargeItem {
	private String orderId;
	private String productId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
