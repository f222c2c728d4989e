/*
 * An unchecked exception carrying only its message, so callers need not declare or catch it.
 */
package com.ixnovio.platform.lang;

/**
 * Thrown when the platform has no root activity to work with.
 */
public class PlatformRootActivityNotSetException extends RuntimeException {
	public PlatformRootActivityNotSetException(String message) {
		super(message);
	}
}
