/*
 * Pairs a reflected Method with the arguments to pass when it is invoked.
 */
package com.ixnovio.platform.cocos2dx;

import java.lang.reflect.Method;

/**
 * A call posted to the helper's handler: the helper method to invoke and its arguments.
 */
public class KNPlatformCocos2dxMessage {
	public Method methodToCall;
	public Object[] methodParams;
}
