package com.ixnovio.platform.helper;

import com.ixnovio.platform.login.KNPlatformLoginDialog;

import java.util.Stack;

/**
 * The login dialog's page history. peek() on an empty stack gives null.
 */
public class PageStack extends Stack<KNPlatformLoginDialog.PAGE> {

	@Override
	public synchronized KNPlatformLoginDialog.PAGE peek() {
		return isEmpty() ? null : super.peek();
	}
}
