/*
 * A plain holder of a billing product's fields as strings, filled through setters; only the id,
 * price and currency code have getters.
 */
package com.ixnovio.platform.iab.v3;

/**
 * A store product's details from the billing service.
 */
public class ProductDetail {
	private String productId;
	private String price;
	/**
	 * The price in millionths of the currency unit, kept as the service's text rather than as a
	 * number.
	 */
	private String price_amount_micros;
	private String price_currency_code;
	private String title;
	private String description;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice_amount_micros(String price_amount_micros) {
		this.price_amount_micros = price_amount_micros;
	}

	public String getPrice_currency_code() {
		return price_currency_code;
	}

	public void setPrice_currency_code(String price_currency_code) {
		this.price_currency_code = price_currency_code;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
