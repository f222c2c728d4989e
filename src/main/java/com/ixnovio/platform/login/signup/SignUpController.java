package com.ixnovio.platform.login.signup;

/**
 * Sign-up requests of the login dialog.
 */
public class SignUpController {
	private static SignUpController instance;

	private SignUpController() {
	}

	public static synchronized SignUpController getInstance() {
		if (instance == null) {
			instance = new SignUpController();
		}
		return instance;
	}
}
