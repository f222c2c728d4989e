package com.ixnovio.platform.api.transaction;

import com.ixnovio.platform.api.Error;

/**
 * Spends platform coins on a game item.
 */
public class Transaction {

	public interface ApplyTransacationListener {
		void onComplete(String transactionId);

		void onError(Error error);

		void onCancel();
	}

	public static void purchaseItem(BillingItem item, ApplyTransacationListener listener) {
	}
}
