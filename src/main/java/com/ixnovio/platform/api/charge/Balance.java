package com.ixnovio.platform.api.charge;

import com.ixnovio.platform.api.Error;

/**
 * The logged-in user's platform coin balance.
 */
public class Balance {

	public interface GetBalanceListener {
		void onComplete(long balance);

		void onError(Error error);
	}

	public static void getBalance(GetBalanceListener listener) {
	}
}
