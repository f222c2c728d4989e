package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the product list. getPath() is the preference key of the cached answer.
 */
public class ProductRequestModel extends BaseRequestModel {
	public String getPath() {
		return Constants.PRODUCT_LIST_PATH + Constants.GET_PRODUCT_LIST_METHOD;
	}
}
