// Stand-in for the Facebook Android SDK's login result.
package com.facebook.login;

/**
 * Empty here; the SDK's LoginResult carries the new access token and the granted permissions.
 */
public class LoginResult {
}
