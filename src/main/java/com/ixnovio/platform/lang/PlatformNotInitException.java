/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.ixnovio.platform.lang;

/**
 * Thrown when a platform call needs init or login first.
 */
public class PlatformNotInitException extends RuntimeException {
	public PlatformNotInitException(String message) {
		super(message);
	}
}
