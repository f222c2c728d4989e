package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;

/**
 * Request for the product list. getPath() is the preference key of the cached answer.
 */
public class ProductRequestModel {
	public String getPath() {
		return Constants.PRODUCT_LIST_PATH + Constants.GET_PRODUCT_LIST_METHOD;
	}
}
