/*
 * Builds the charge server URL for one step of a coin transaction. The same model serves both
 * steps: with an item set it carries the purchase fields, and with a transaction id set it carries
 * the id and the cancel flag. Transaction sets one or the other. toUrl signs with the method and
 * token and always ends with uid and token.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of a coin transaction: applies one for a billing item, or confirms (or, with
 * cancel set, cancels) the applied transaction.
 */
public class TransactionModel extends BaseRequestModel {
	private String method;
	private BillingItem item;
	private String transactionId;
	private boolean cancel;
	private String uid;
	private String token;

	/** Constants.APPLY_TRANSACTION_METHOD or Constants.COMFIRM_TRANSACTION_METHOD. */
	public TransactionModel(String method) {
		this.method = method;
	}

	public void setItem(BillingItem item) {
		this.item = item;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String toUrl() {
		calcSig(method, token);
		StringBuilder sb = new StringBuilder(Constants.CHARGE_DOMAIN).append(Constants.TRANSACTION_PATH)
				.append(method).append(pack());
		// Unit price and quantity are longs appended as decimal digits without encoding; only the
		// string fields go through encode.
		if (item != null) {
			sb.append("/thirdbillingid/").append(encode(item.getThirdBillingId()))
					.append("/productid/").append(encode(item.getProductId()))
					.append("/productname/").append(encode(item.getProductName()))
					.append("/description/").append(encode(item.getDescription()))
					.append("/unitprice/").append(item.getUnitPrice())
					.append("/quantity/").append(item.getQuantity());
		}
		if (transactionId != null) {
			// cancel is sent as 1 or 0, and only when a transaction id is set.
			sb.append("/transactionid/").append(encode(transactionId)).append("/cancel/").append(cancel ? 1 : 0);
		}
		return sb.append("/uid/").append(encode(uid)).append("/token/").append(encode(token)).toString();
	}
}
