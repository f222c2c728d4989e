/*
 * Builds the signed URL that applies a direct charge order on the charge server. The setters fill
 * the fields, then toUrl signs with the fixed charge method and the token and appends the
 * parameters as path segments.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that applies a direct game-coin charge order on the charge server. The store's
 * order and product ids are sent only when set.
 */
public class ApplyDirectChargeModel extends BaseRequestModel {
	private String thirdOrderId;
	private String productId;
	private String uid;
	private String token;
	private int type;

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return Constants.CHARGE_DIRECT_PATH + Constants.CHARGE_DIRECT_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.CHARGE_DIRECT_METHOD, token);
		StringBuilder sb = new StringBuilder(Constants.CHARGE_DOMAIN).append(getPath()).append(pack());
		// A null order id or product id leaves its segment out entirely, so the server sees each
		// one only when it is set.
		if (thirdOrderId != null) {
			sb.append("/thirdorderid/").append(encode(thirdOrderId));
		}
		if (productId != null) {
			sb.append("/productid/").append(encode(productId));
		}
		// uid, token and type always come last. type is an int appended without encoding, and it
		// is 0 when never set.
		return sb.append("/uid/").append(encode(uid))
				.append("/token/").append(encode(token))
				.append("/type/").append(type).toString();
	}
}
